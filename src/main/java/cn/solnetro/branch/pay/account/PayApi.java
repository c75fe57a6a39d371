/*
 * Wraps the payment endpoints. Each method builds its form parameters as a NameValuePair list,
 * sends one request through the inherited ApiClient helpers, and pulls either a single field or a
 * mapped bean out of the response data. The class keeps no state of its own. Only
 * payOrderWithPassword reads shared state: it takes the logged-in branch or broker from
 * JavaLoginInfo to build the password hash.
 */
package cn.solnetro.branch.pay.account;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.bean.MineCenterBean;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.pay.bean.PayToAccountBean;
import cn.solnetro.branch.pay.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

public class PayApi extends ApiClient {

    public PayApi() {
        super();
    }

    //创建帐单
    public PayToAccountBean createPayBill(String money, String payType) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("amount", String.valueOf(money)));
        params.add(new NameValuePair("payType", payType));
        return httpPost("/api/open/pay/bill.htm", params).getData(PayToAccountBean.class);
    }

    //充值
    public PayToAccountBean createRecharge(String money, String payType) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("amount", String.valueOf(money)));
        params.add(new NameValuePair("payType", payType));
        return httpPost("/api/open/pay/recharge.htm", params).getData(PayToAccountBean.class);
    }

    //创建提现记录
    public Boolean createTransferRecord(String amount) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("amount", amount));
        // Success is judged only by whether the response data carries a non-empty "code"; an empty
        // or absent code yields false rather than an exception.
        String code = httpPost("/api/open/transferRecord/create.htm", params).getData().getString("code");
        return StringUtils.isNotEmpty(code);
    }

    //获取临时账户总额
    public String getTempAccountTotal() throws InternalException {
        // The total is returned as the raw "totalAmount" text, with no numeric parsing.
        return httpGet("/api/open/temp-account/total-amount.htm").getData().getString("totalAmount");

    }

    //获取总的余额信息
    public MineCenterBean getBalance() throws InternalException {
        return httpGet("/api/open/account/balance.htm").getData(MineCenterBean.class);
    }

    //支付订单
    public String payOrder(String orderId, String payType) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("orderId", orderId));
        params.add(new NameValuePair("payType", payType));
        // Uses the same endpoint as payOrderWithPassword, but this variant returns the "content"
        // field instead of "status".
        return httpPost("/api/open/pay/pay.htm", params).getData().getString("content");
    }

    //支付订单，密码不为空时附带加密后的支付密码
    public String payOrderWithPassword(String orderId, String payType, String password) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("orderId", orderId));
        params.add(new NameValuePair("payType", payType));
        // Without a password the request carries only orderId and payType, the same parameters
        // payOrder sends.
        if (!StringUtils.isEmpty(password)) {
            // The id used in the hash prefers the branch id over the broker id and stays 0 when
            // neither is present.
            long id = 0L;
            JavaLoginInfo.BrokerBean brokerBean =  JavaLoginInfo.get().getBroker();
            JavaLoginInfo.BranchBean branchBean = JavaLoginInfo.get().getBranch();
            if (branchBean != null) {
                id = branchBean.getId();
            } else if (brokerBean != null) {
                id = brokerBean.getId();
            }
            // The hash input is the password, the id and the fixed suffix joined as text. For
            // example, password 1234 with branch id 15 gives "123415" followed by the suffix. The
            // MD5 hex result is lowercased before it is sent.
            params.add(new NameValuePair("payPassword", com.blankj.utilcode.utils.EncryptUtils.encryptMD5ToString(password + id + "经纪人").toLowerCase()));
        }
        return httpPost("/api/open/pay/pay.htm", params).getData().getString("status");
    }

    //充值押金
    public PayToAccountBean depositRecharge(String payType) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("payType", payType));
        // Only payType is sent; the client supplies no amount for the deposit.
        return httpPost("/api/open/broker/deposit-recharge.htm", params).getData(PayToAccountBean.class);
    }

    //提现押金
    public Boolean depositWithdraw() throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("amount", "xxx"));
        String code = httpPost("/api/open/transferRecord/depost-withdraw.htm", params).getData().getString("code");
        // Applies the same non-empty "code" test as createTransferRecord.
        return StringUtils.isNotEmpty(code);
    }

    //获取支持的支付类型
    public List<TypeBean> getSupportPayTypes(String orderId) {
        // orderId is appended to the query string as given, and httpGetDataList maps the response
        // to a list of TypeBean items.
        String url = "/api/open/pay/support-pay-type.htm?orderId=" + orderId;
        return httpGetDataList(url, TypeBean.class);
    }

}
