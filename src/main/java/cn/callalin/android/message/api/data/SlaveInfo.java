package cn.callalin.android.message.api.data;

/**
 * Answer of the master host: the message host to use.
 */
public class SlaveInfo implements java.io.Serializable {
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
