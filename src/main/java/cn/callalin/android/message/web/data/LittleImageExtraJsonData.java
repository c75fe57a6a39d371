package cn.callalin.android.message.web.data;

/**
 * Page data of a small-image message: the same fields as a large-image message's.
 */
public class LittleImageExtraJsonData extends LargeImageExtraJsonData {
}
