package cn.callalin.android.share.refactor.exceptions;

/**
 * ShareManager 还没有 init 就开始分享。
 */
public class InitException extends RuntimeException {

    public InitException(String message) {
        super(message);
    }
}
