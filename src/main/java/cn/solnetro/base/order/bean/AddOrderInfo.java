package cn.solnetro.base.order.bean;

/**
 * There are only setters. Values are read back only through toString.
 */
public class AddOrderInfo {
    private String productName;
    private Long orderId;
    private Integer quantity;
    private String vendorPrice;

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
        // quantity as num. Unset fields print as "null".
        return "AddOrderInfo{" +
                "id=" + orderId +
                ", name='" + productName + '\'' +
                ", num=" + quantity +
                ", vendorPrice='" + vendorPrice + '\'' +
                '}';
    }
}
