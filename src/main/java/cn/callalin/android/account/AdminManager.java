package cn.callalin.android.account;

import cn.callalin.android.account.callback.SmsCallback;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 管理员管理类
 */
public class AdminManager {

    private final Set<WeakReference<SmsCallback>> listeners = new HashSet<>();
    private String adminId;

    private AdminManager() {
    }

    public static AdminManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setAdminId(String newAdminId) {
        if (StringUtils.isEmpty(adminId) && !StringUtils.isEmpty(newAdminId)) {
            // 登录
            adminId = newAdminId;
            notifyListeners(adminId, ActionType.LOGIN_SUCCEED);
        } else if (!StringUtils.isEmpty(adminId) && StringUtils.isEmpty(newAdminId)) {
            // 注销
            adminId = null;
            notifyListeners(adminId, ActionType.LOGOUT);
        } else if (!StringUtils.isEmpty(adminId) && !StringUtils.isEmpty(newAdminId) && !adminId.equals(newAdminId)) {
            // 变更
            adminId = newAdminId;
            notifyListeners(adminId, ActionType.CHANGED);
        }
    }

    private void notifyListeners(final String adminId, final ActionType actionType) {
        synchronized (listeners) {
            Iterator<WeakReference<SmsCallback>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final SmsCallback listener = iterator.next().get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    if (ToastUtils.isMainThread()) {
                        dispatchToListener(listener, adminId, actionType);
                    } else {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchToListener(listener, adminId, actionType);
                            }
                        });
                    }
                }
            }
        }
    }

    private void dispatchToListener(SmsCallback listener, String adminId, ActionType actionType) {
        switch (actionType) {
            case LOGIN_SUCCEED:
                listener.onSmsSent(adminId);
                break;
            case LOGOUT:
                listener.onCancel();
                break;
            case CHANGED:
                listener.onSmsFailed(adminId);
                break;
        }
    }

    private static class InstanceHolder {
        static final AdminManager instance = new AdminManager();
    }

    private enum ActionType {
        LOGIN_SUCCEED,
        LOGOUT,
        CHANGED
    }
}
