package cn.callalin.android.message.web.data;

import java.util.List;

/**
 * Page data of a multi-part message: a large-image message's data with its parts.
 */
public class MultiImageExtraJsonData extends LargeImageExtraJsonData {
    private List<MultiImageSubItemJsonData> iconTextList;

    public List<MultiImageSubItemJsonData> getIconTextList() {
        return iconTextList;
    }

    public void setIconTextList(List<MultiImageSubItemJsonData> iconTextList) {
        this.iconTextList = iconTextList;
    }
}
