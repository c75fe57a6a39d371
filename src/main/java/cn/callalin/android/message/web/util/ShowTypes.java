package cn.callalin.android.message.web.util;

import cn.callalin.android.message.api.data.item.ItemData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Show types the message centre page can display (the ItemData constants, and 100 for chat
 * groups).
 */
public class ShowTypes {
    private static final Set<Integer> SHOW_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ItemData.SHOW_TYPE_SATURN, ItemData.SHOW_TYPE_WEIXIN_TEXT, ItemData.SHOW_TYPE_WEIXIN_SMALL_IMAGE,
            ItemData.SHOW_TYPE_WEIXIN_BIG_IMAGE, ItemData.SHOW_TYPE_WZ_MISHU, ItemData.SHOW_TYPE_CAMPAIGN,
            ItemData.SHOW_TYPE_MULTI_MESSAGE, ItemData.SHOW_TYPE_CHAT, 100)));

    public static Set<Integer> getShowTypes() {
        return SHOW_TYPES;
    }
}
