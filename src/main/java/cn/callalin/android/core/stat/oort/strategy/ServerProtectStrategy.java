package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.config.RemoteConfig;

/**
 * 服务器保护策略。
 */
public enum ServerProtectStrategy {

    /** 无策略。 */
    NONE {
        @Override
        public boolean couldUpload() {
            return true;
        }
    },

    /** 根据客户端配置决定。 */
    BY_CLIENT_CONFIG {
        @Override
        public boolean couldUpload() {
            return true;
        }
    },

    /** 根据远端配置控制。 */
    BY_REMOTE_CONFIG {
        @Override
        public boolean couldUpload() {
            // Uploading pauses while the remote config reports the oort server as protected.
            return !RemoteConfig.getInstance().isOortProtected();
        }
    };

    /**
     * True means uploading may proceed. NONE and BY_CLIENT_CONFIG always allow it.
     */
    public abstract boolean couldUpload();
}
