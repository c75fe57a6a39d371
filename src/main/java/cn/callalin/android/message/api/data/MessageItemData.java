package cn.callalin.android.message.api.data;

import java.util.Map;

/**
 * One message item as the server sends it; extraData holds the fields of its show type.
 */
public class MessageItemData extends cn.callalin.android.message.api.data.item.ItemData {
    private Map<String, Object> extraData;

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

}
