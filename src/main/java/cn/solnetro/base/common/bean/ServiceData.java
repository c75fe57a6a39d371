package cn.solnetro.base.common.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One service picked for an enquiry (sent as the JSON array serviceContent): its id, name and how
 * many.
 */
public class ServiceData implements BaseModel {

    private Long id;
    private String name;
    private Integer num;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * One line of a quote's content: the service, how many, its price and a note; isCommercial
     * marks the commercial insurance lines, beChecked the lines the broker ticked.
     */
    public static class QuoteServiceData extends ServiceData {

        private String price;
        private String desc;
        private boolean isCommercial;
        private transient boolean beChecked;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean getIsCommercial() {
            return isCommercial;
        }

        public void setIsCommercial(boolean isCommercial) {
            this.isCommercial = isCommercial;
        }

        public boolean isBeChecked() {
            return beChecked;
        }

        public void setBeChecked(boolean beChecked) {
            this.beChecked = beChecked;
        }
    }
}
