/*
 * Plain data holder for an order-creation request: the vendor and quote ids, order, claim and
 * transport types, an invoice, appointment details, an optional boutique item and the order
 * content. OrderContent carries the car number, VIN, insurer, a text description and images in two
 * forms, as a flat list of strings and as a list of group/URL pairs in ImageIntroByGroup. Every
 * class here implements BaseModel and exposes only getters and setters, with no validation, so any
 * field may be left null.
 */
package cn.solnetro.branch.quote.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.branch.goodssell.bean.Boutique;
import cn.solnetro.base.order.refactor.OrderAppointEntity;

import java.util.List;

/**
 * Fields start as null and are filled through setters; the Long ids are boxed, so an unset id
 * reads as null rather than 0.
 */
public class CreateOrderForm implements BaseModel {

    private Boutique boutique;
    private InvoiceEntity invoice;
    private String transportType;
    private Long vendorId;
    private String orderType;
    /**
     * Holds the vehicle and description details as one nested object instead of top-level fields.
     */
    private OrderContent orderContent;
    private Long quoteId;
    private OrderAppointEntity appointInfo;
    private String claimType;

    public static class OrderContent implements BaseModel {
        /**
         * Images as plain strings with no grouping; the setter keeps the caller's list reference,
         * so later changes to that list show through.
         */
        private List<String> imgIntro;
        private String carNo;
        private String vinNo;
        private String insuranceCompany;
        private String textIntro;
        /**
         * Grouped form of the images, where each entry pairs a group label with one image URL.
         */
        private List<ImageIntroByGroup> imgIntroList;

        public String getVinNo() {
            return vinNo;
        }

        public void setVinNo(String vinNo) {
            this.vinNo = vinNo;
        }

        public List<ImageIntroByGroup> getImgIntroList() {
            return imgIntroList;
        }

        public void setImgIntroList(List<ImageIntroByGroup> imgIntroList) {
            this.imgIntroList = imgIntroList;
        }

        public String getInsuranceCompany() {
            return insuranceCompany;
        }

        public void setInsuranceCompany(String insuranceCompany) {
            this.insuranceCompany = insuranceCompany;
        }

        public String getTextIntro() {
            return textIntro;
        }

        public void setTextIntro(String textIntro) {
            this.textIntro = textIntro;
        }

        public List<String> getImgIntro() {
            return imgIntro;
        }

        public void setImgIntro(List<String> imgIntro) {
            this.imgIntro = imgIntro;
        }

        public String getCarNo() {
            return carNo;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        /**
         * One image tagged with the group it belongs to; several entries may share the same group
         * value.
         */
        public static class ImageIntroByGroup implements BaseModel {
            private String group;
            private String imageUrl;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getGroup() {
                return group;
            }

            public void setGroup(String group) {
                this.group = group;
            }
        }
    }

    public Boutique getBoutique() {
        return boutique;
    }

    public void setBoutique(Boutique boutique) {
        this.boutique = boutique;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public Long getVendorId() {
        return vendorId;
    }

    public void setVendorId(Long vendorId) {
        this.vendorId = vendorId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public OrderContent getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(OrderContent orderContent) {
        this.orderContent = orderContent;
    }

    public Long getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(Long quoteId) {
        this.quoteId = quoteId;
    }

    public OrderAppointEntity getAppointInfo() {
        return appointInfo;
    }

    public void setAppointInfo(OrderAppointEntity appointInfo) {
        this.appointInfo = appointInfo;
    }

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    /**
     * Invoice type and content, both free-form strings with no checks on their values.
     */
    public static class InvoiceEntity implements BaseModel {

        private String type;
        private String content;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
