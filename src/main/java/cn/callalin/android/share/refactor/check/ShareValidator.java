/*
 * Static guards that a share passes through before it reaches a platform. Each check throws one of
 * the module's exceptions instead of returning a flag, so callers wrap the calls in try/catch.
 * DefaultShareExecutor.shareWithListener calls checkInitialized, then checkParams, then, for some
 * channels, ensurePackageInstalled.
 */
package cn.callalin.android.share.refactor.check;

import android.content.Intent;
import android.text.TextUtils;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.exceptions.InitException;
import cn.callalin.android.share.refactor.exceptions.UnInstallSpecifiedPackageException;

public class ShareValidator {

    public static void ensurePackageInstalled(String packageName)
            throws UnInstallSpecifiedPackageException {
        try {
            // getLaunchIntentForPackage yields null when the package has no launchable activity,
            // and that is treated as not installed. Any exception during the lookup is rewrapped
            // as the same exception type.
            Intent ai = AppConfig.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (ai == null) {
                throw new UnInstallSpecifiedPackageException(packageName + " 程序没有安装");
            }
        } catch (Exception e) {
            throw new UnInstallSpecifiedPackageException(e);
        }
    }

    public static void checkParams(ShareManager.Params params) {
        // TextUtils.isEmpty treats null and "" alike, so both count as a missing key. A null
        // params object fails here with a NullPointerException instead.
        if (TextUtils.isEmpty(params.getKey())) {
            throw new IllegalParamsException("分享位(PlaceKey)为空,请向服务器申请分享位.服务器同事:王明");
        }
        if (params.getShareType() == null) {
            throw new IllegalParamsException("分享类型(ShareType)不能为空,请设置分享类型");
        }
    }

    public static void checkInitialized() {
        if (!ShareManager.getInstance().isReady()) {
            throw new InitException("请在主进程中调用ShareManager的init之后再进行分享");
        }
    }

}
