/*
 * Reads broker account figures with one GET per call through the inherited ApiClient helpers. Each
 * call returns either a mapped bean or list, or a single "value" field taken from the response
 * data. The calls share no state and need no particular order.
 */
package cn.solnetro.branch.pay.account;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.common.bean.MainHomeData;
import cn.solnetro.branch.pay.bean.AccountRecord;

import java.util.List;

public class AccountApi extends ApiClient {
    public AccountApi() {
        super();
    }

    //获取流水信息   page:页数     limit:每页限制数
    public List<AccountRecord> listAccountRecords(int page) {
        // Page size is fixed at 10 in the URL, so the caller only advances the page number; page 2
        // requests page=2&limit=10.
        String url = String.format("/api/open/account/waters.htm?page=%s&limit=10", page);
        return httpGet(url).getDataArray(AccountRecord.class);
    }

    //返点汇总
    public String getCashBackTotal() throws InternalException{
        return httpGet("/api/open/broker/stat-cash-back-total.htm").getData().getString("value");
    }

    //是否已设置支付密码
    public Boolean hasPayPassword() throws InternalException{
        return httpGet("/api/open/account/has-pay-password.htm").getData().getBoolean("value");
    }

    //经纪人月度数据
    public MainHomeData getMonthTotal() throws InternalException{
        return httpGet("/api/open/broker/stat-month-total.htm").getData(MainHomeData.class);
    }
}
