package cn.callalin.android.share.refactor.exceptions;

/**
 * 分享参数不合法（缺少分享位、分享类型或渠道）。
 */
public class IllegalParamsException extends RuntimeException {

    public IllegalParamsException(String message) {
        super(message);
    }
}
