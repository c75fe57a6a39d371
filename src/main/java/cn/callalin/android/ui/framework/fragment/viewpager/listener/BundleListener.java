/*
 * Contract for objects that accept a Bundle through handleBundle.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.listener;

import android.os.Bundle;

public interface BundleListener {

    void handleBundle(Bundle bundle);
}
