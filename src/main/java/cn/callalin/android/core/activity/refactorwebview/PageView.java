/*
 * Declares what a web page screen offers its helpers: progress and title display, loading, going
 * back, reloading and running script in the page, closing, and starting activities for a result
 * through its host Activity.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.app.Activity;
import android.content.Intent;

public interface PageView {

    void setProgress(int progress);

    void setTitle(CharSequence title);

    void loadUrl(String url);

    void goBack();

    void runScript(String js);

    void reload();

    void close();

    Activity getHostActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
