package cn.solnetro.branch.login.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

import cn.callalin.android.core.utils.PreferenceUtils;

/**
 * The signed-in session as /api/open/login/login.htm returns it: token, push tags and the broker
 * (or branch) with its user and bank contract. One copy is kept in memory and, as JSON, in the
 * "Login" preferences under "LoginInfo" (where PayPasswordApi reads it), so it outlives a restart.
 */
public class JavaLoginInfo implements Serializable {

    private static final String PREF_NAME = "Login";
    private static final String PREF_KEY = "LoginInfo";

    private static JavaLoginInfo current;

    private String token;
    private List<String> tags;
    private BrokerBean broker;
    private BranchBean branch;
    private UserBean user;
    private ContractBean contract;

    /** The stored session, or null when nobody is signed in. */
    public static synchronized JavaLoginInfo get() {
        if (current == null) {
            String json = PreferenceUtils.getString(PREF_NAME, PREF_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    current = JSON.parseObject(json, JavaLoginInfo.class);
                } catch (RuntimeException e) {
                    current = null;
                }
            }
        }
        return current;
    }

    public static synchronized void set(JavaLoginInfo info) {
        current = info;
        PreferenceUtils.putString(PREF_NAME, PREF_KEY, info == null ? "" : JSON.toJSONString(info));
    }

    public static synchronized void clear() {
        current = null;
        PreferenceUtils.putString(PREF_NAME, PREF_KEY, "");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public BrokerBean getBroker() {
        return broker;
    }

    public void setBroker(BrokerBean broker) {
        this.broker = broker;
    }

    public BranchBean getBranch() {
        return branch;
    }

    public void setBranch(BranchBean branch) {
        this.branch = branch;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public ContractBean getContract() {
        return contract;
    }

    public void setContract(ContractBean contract) {
        this.contract = contract;
    }

    /** The broker: also what /api/open/broker/view.htm answers. */
    public static class BrokerBean implements Serializable {
        private long id;
        private String name;
        private String mainType;
        private boolean grabOrder;
        private String cityCode;
        private String pushId;
        private String idNo;
        private String inviteCode;
        private String accountNumber;
        private String bankName;
        private String ownerName;
        private Long vendorId;
        private String vendorName;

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

        public String getMainType() {
            return mainType;
        }

        public void setMainType(String mainType) {
            this.mainType = mainType;
        }

        /** Whether the broker takes detection orders (technician), not only enquiries. */
        public boolean isGrabOrder() {
            return grabOrder;
        }

        public void setGrabOrder(boolean grabOrder) {
            this.grabOrder = grabOrder;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getPushId() {
            return pushId;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public String getIdNo() {
            return idNo;
        }

        public void setIdNo(String idNo) {
            this.idNo = idNo;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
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

        public Long getVendorId() {
            return vendorId;
        }

        public void setVendorId(Long vendorId) {
            this.vendorId = vendorId;
        }

        public String getVendorName() {
            return vendorName;
        }

        public void setVendorName(String vendorName) {
            this.vendorName = vendorName;
        }
    }

    /** The branch (shop) when a branch account signed in. */
    public static class BranchBean implements Serializable {
        private long id;
        private String name;
        private String cityCode;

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

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }
    }

    /** The person behind the account. */
    public static class UserBean implements Serializable {
        private long id;
        private String fullName;
        private String phone;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /** The signed contract's bank account; it takes precedence over the broker's own. */
    public static class ContractBean implements Serializable {
        private String accountNumber;
        private String bankName;
        private String ownerName;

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
    }
}
