/*
 * Plain holder for one order item: an order id, a product name, a quantity and a vendor price.
 * Each field is nullable and is set one at a time through its setter. The price is kept as text,
 * so nothing here parses or checks it.
 */
package cn.solnetro.base.order.bean;

/**
 * One service item added to an order; sent as JSON (fastjson reads the getters).
 */
public class AddOrderInfo {
    private String productName;
    private Long orderId;
    private Integer quantity;
    private String vendorPrice;

    public String getProductName() {
        return productName;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getVendorPrice() {
        return vendorPrice;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setVendorPrice(String vendorPrice) {
        this.vendorPrice = vendorPrice;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: orderId prints as id, productName as name and
        // quantity as num, and any unset field prints as null.
        return "AddOrderInfo{" +
                "id=" + orderId +
                ", name='" + productName + '\'' +
                ", num=" + quantity +
                ", vendorPrice='" + vendorPrice + '\'' +
                '}';
    }
}
