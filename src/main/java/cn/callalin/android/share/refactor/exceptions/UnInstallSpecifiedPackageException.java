package cn.callalin.android.share.refactor.exceptions;

/**
 * 分享渠道需要的客户端（微信、QQ）没有安装。
 */
public class UnInstallSpecifiedPackageException extends Exception {

    public UnInstallSpecifiedPackageException(String message) {
        super(message);
    }

    public UnInstallSpecifiedPackageException(Throwable cause) {
        super(cause);
    }
}
