/*
 * Fetches insurance company lists. One list is mapped to InsuranceCompanyBean objects, and the
 * other two are returned as the raw "itemList" JSON arrays.
 */
package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.bean.InsuranceCompanyBean;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class InsuranceApi extends ApiClient {
	/**
	 * 获取保险公司
	 */
	public List<InsuranceCompanyBean> listInsuranceCompanies() {
		return httpGet("/api/open/insurance-rebate/insurance-list.htm")
				.getDataArray(InsuranceCompanyBean.class);
	}
	public JSONArray listAllInsuranceCompanies()throws InternalException {
		// Returns only the "itemList" array from the data object, so other fields in the reply are
		// dropped.
		return  httpGet("/api/open/insurance-rebate/all-Insurance-company.htm")
				.getData().getJSONArray("itemList");
	}
	public JSONArray listCompensationCompanies(String claimType) throws InternalException {
		// claimType is appended as is, so "car" gives "?claimType=car" and null gives
		// "claimType=null".
		return httpGet("/api/open/vendor-insurance-compensation/get-insurance-company.htm?claimType="+claimType)
				.getData().getJSONArray("itemList");
	}
}
