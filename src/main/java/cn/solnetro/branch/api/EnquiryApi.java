package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.d;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.base.enquiry.bean.UsedCarEnquiryForm;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class EnquiryApi extends ApiClient {
	/**
	 * 创建保险询价单
	 */
	public EnquiryEntity createInsuranceEnquiry(InsuranceEnquiryData enquiryData) throws ApiException, HttpException, InternalException {
		// The type is fixed to "保险", and the image list is sent as a JSON array string.
		List<d> params = new ArrayList<>();
		params.add(new d("type", "保险"));
		params.add(new d("carNo", enquiryData.getCarNo()));
		params.add(new d("imageList", JSON.toJSONString(enquiryData.getImageList())));
		params.add(new d("intention", enquiryData.getIntention()));
		// Sent as the text "true" or "false".
		params.add(new d("renewal", Boolean.valueOf(enquiryData.isRenewal()).toString()));
		params.add(new d("originCompany", enquiryData.getOriginCompany()));
		params.add(new d("intentCompany", enquiryData.getIntentCompany()));
		params.add(new d("customerType", enquiryData.getCustomerType()));
		params.add(new d("content", enquiryData.getContent()));
		params.add(new d("payPassword", enquiryData.getPayPassword()));
		params.add(new d("vinNo", enquiryData.getVinNo()));
        return httpPost("/api/open/enquiry/create-insurance.htm", params).getData(EnquiryEntity.class);
	}

  /**
   * No "type" parameter is sent here. Fields converted with toString() must be non-null, or the
   * call throws NullPointerException. Fields joined with "" become the text "null" instead of
   * throwing.
   */
  public EnquiryEntity createUsedCarEnquiry(UsedCarEnquiryForm enquiryData) throws ApiException, HttpException, InternalException {
    List<d> params = new ArrayList<>();
    params.add(new d("carNo", enquiryData.getCarNo()));
    params.add(new d("content", enquiryData.getContent()));
    params.add(new d("brandId", enquiryData.getBrandId().toString()));
    params.add(new d("brand", enquiryData.getBrand()));
    params.add(new d("seriesId", enquiryData.getSeriesId().toString()));
    params.add(new d("series", enquiryData.getSeries()));
    params.add(new d("modelId", enquiryData.getModelId().toString()));
    params.add(new d("model", enquiryData.getModel()));
    params.add(new d("logoUrl", enquiryData.getLogoUrl()));
    params.add(new d("boardDate", enquiryData.getBoardDate().toString()));
    params.add(new d("mileage", enquiryData.getMileage() + ""));
    // Each image list is sent as a JSON array string, for example ["a.jpg","b.jpg"].
    params.add(new d("looksImageList", JSON.toJSONString(enquiryData.getLooksImageList())));
    params.add(new d("consoleImageList", JSON.toJSONString(enquiryData.getConsoleImageList())));
    params.add(new d("transferCount", enquiryData.getTransferCount() + ""));
    params.add(new d("attribute", enquiryData.getAttribute() + ""));
    params.add(new d("useType", enquiryData.getUseType()));
    params.add(new d("insuranceExpiredDate", enquiryData.getInsuranceExpiredDate().toString()));
    params.add(new d("annualExpiredDate", enquiryData.getAnnualExpiredDate().toString()));
    params.add(new d("ownerType", enquiryData.getOwnerType()));
    params.add(new d("cityCode", enquiryData.getCityCode()));
    params.add(new d("payPassword", enquiryData.getPayPassword()));
    return httpPost("/api/open/enquiry/createUsedCar.htm", params).getData(EnquiryEntity.class);
  }
}
