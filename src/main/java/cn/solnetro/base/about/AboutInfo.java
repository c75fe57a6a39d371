package cn.solnetro.base.about;

import java.io.Serializable;

/**
 * What the about page shows: logo, app name and version, and the ways to reach the company.
 */
public class AboutInfo implements Serializable {

    private int logo;
    private String appName;
    private String version;
    private String wxPublic;
    private String tell;
    private String email;
    private String web;

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWxPublic() {
        return wxPublic;
    }

    public void setWxPublic(String wxPublic) {
        this.wxPublic = wxPublic;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }
}
