package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * The broker as /api/open/broker/personal-view.htm shows him: name, head image and whether he is
 * listening for orders.
 */
public class BrokerEntity implements BaseModel {
    private long id;
    private String name;
    private String headImage;
    private String grabOrderStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getGrabOrderStatus() {
        return grabOrderStatus;
    }

    public void setGrabOrderStatus(String grabOrderStatus) {
        this.grabOrderStatus = grabOrderStatus;
    }
}
