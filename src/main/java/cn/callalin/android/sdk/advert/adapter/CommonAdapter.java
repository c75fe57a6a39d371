/*
 * Abstract BaseAdapter generic over a data type and a View subtype, with a private enum naming
 * header, footer, interval and data-list item kinds.
 */
package cn.callalin.android.sdk.advert.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class CommonAdapter<DataType, ViewType extends View> extends BaseAdapter {

    private enum ItemType {
        TYPE_HEADER,
        TYPE_FOOTER,
        TYPE_INTERVAL,
        TYPE_DATA_LIST
    }


}
