/*
 * Holds the update-check result that VersionApi.checkVersion maps from the version endpoint
 * through getData(UpDataBean.class). It records whether the upgrade is forced, whether to prompt
 * for it, the package download address and the prompt text, each exposed by a plain getter and
 * setter.
 */
package cn.solnetro.base.login;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class UpDataBean implements BaseModel{
    /**
     * 是否强制升级
     */
    private boolean force;
    /**
     * 是否提示升级
     */
    private boolean remind;
    /**
     * 安装包地址
     */
    private String packageUrl;
    /**
     * 提示内容
     */
    private String content;



    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
