package cn.solnetro.branch.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A broker registration form, posted field by field to /api/open/broker-register/create.htm.
 */
public class BrokerRegisterEntity implements Serializable {
    private String fullName;
    private String sex;
    private String idNo;
    private String accountNumber;
    private String bankName;
    private String ownerName;
    private String cityCode;
    private String address;
    private String phone;
    private String code;
    private String inviteCode;
    private String requestId;
    private String mainType;
    private String email;
    private List<String> carPaperImage;
    private List<String> idCardImage;

    /** The fields that are set, by their parameter names, in form order. */
    public Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<>();
        put(params, "fullName", fullName);
        put(params, "sex", sex);
        put(params, "idNo", idNo);
        put(params, "accountNumber", accountNumber);
        put(params, "bankName", bankName);
        put(params, "ownerName", ownerName);
        put(params, "cityCode", cityCode);
        put(params, "address", address);
        put(params, "phone", phone);
        put(params, "code", code);
        put(params, "inviteCode", inviteCode);
        put(params, "requestId", requestId);
        put(params, "mainType", mainType);
        put(params, "email", email);
        put(params, "carPaperImage", join(carPaperImage));
        put(params, "idCardImage", join(idCardImage));
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static String join(List<String> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getCarPaperImage() {
        return carPaperImage;
    }

    public void setCarPaperImage(List<String> carPaperImage) {
        this.carPaperImage = carPaperImage;
    }

    public List<String> getIdCardImage() {
        return idCardImage;
    }

    public void setIdCardImage(List<String> idCardImage) {
        this.idCardImage = idCardImage;
    }
}
