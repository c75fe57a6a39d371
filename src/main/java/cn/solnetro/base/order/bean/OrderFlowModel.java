package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One entry of an order's log (orderLog/list.htm): what happened (type, status), when and by whom.
 * extraContent is JSON; the flow view parses it once into extraContent$.
 */
public class OrderFlowModel implements BaseModel {

    private Long id;
    private int status;
    private String type;
    private Long createTime;
    private String operatorName;
    private String extraContent;
    private transient OrderFlowExtraContent extraContent$;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public OrderFlowExtraContent getExtraContent$() {
        return extraContent$;
    }

    public void setExtraContent$(OrderFlowExtraContent extraContent$) {
        this.extraContent$ = extraContent$;
    }
}
