/*
 * Pairs one order's details with its list of flow entries for Java serialization, which also needs
 * OrderDetails and each OrderFlowModel to be serializable. getOrderFlowModel returns null when
 * unset, with no empty-list default.
 */
package cn.solnetro.base.order.bean;

import cn.solnetro.base.order.refactor.OrderDetails;

import java.io.Serializable;
import java.util.List;

public class OrderFlowInfo implements Serializable {
    private OrderDetails order;
    private List<OrderFlowModel> orderFlowModel;

    public OrderDetails getOrder() {
        return order;
    }

    public void setOrder(OrderDetails order) {
        this.order = order;
    }

    public List<OrderFlowModel> getOrderFlowModel() {
        return orderFlowModel;
    }

    public void setOrderFlowModel(List<OrderFlowModel> orderFlowModel) {
        this.orderFlowModel = orderFlowModel;
    }
}
