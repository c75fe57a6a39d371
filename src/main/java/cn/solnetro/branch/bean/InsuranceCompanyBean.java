package cn.solnetro.branch.bean;

import java.io.Serializable;

/**
 * An insurance company of /api/open/insurance-rebate/insurance-list.htm.
 */
public class InsuranceCompanyBean implements Serializable {
    private Long id;
    private String insuranceName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }
}
