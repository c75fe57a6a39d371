/*
 * Builds and posts two kinds of enquiry forms, insurance and used car, each from a form object
 * turned into name-value pairs. Both calls map the returned data to EnquiryEntity. Lists are sent
 * as JSON strings, and numbers, dates and booleans are turned into text first.
 */
package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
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
		List<NameValuePair> params = new ArrayList<>();
		// The type is fixed here and is not taken from the form object.
		params.add(new NameValuePair("type", "保险"));
		params.add(new NameValuePair("carNo", enquiryData.getCarNo()));
		// The image list goes out as one JSON string, so a list of "a.jpg" and "b.jpg" is sent as
		// the text ["a.jpg","b.jpg"].
		params.add(new NameValuePair("imageList", JSON.toJSONString(enquiryData.getImageList())));
		params.add(new NameValuePair("intention", enquiryData.getIntention()));
		// The primitive flag is sent as the text "true" or "false".
		params.add(new NameValuePair("renewal", Boolean.valueOf(enquiryData.isRenewal()).toString()));
		params.add(new NameValuePair("originCompany", enquiryData.getOriginCompany()));
		params.add(new NameValuePair("intentCompany", enquiryData.getIntentCompany()));
		params.add(new NameValuePair("customerType", enquiryData.getCustomerType()));
		params.add(new NameValuePair("content", enquiryData.getContent()));
		// The pay password travels in the same form as the enquiry fields.
		params.add(new NameValuePair("payPassword", enquiryData.getPayPassword()));
		params.add(new NameValuePair("vinNo", enquiryData.getVinNo()));
        return httpPost("/api/open/enquiry/create-insurance.htm", params).getData(EnquiryEntity.class);
	}

  /**
   * No type parameter is added here, unlike the insurance form. A different endpoint is used
   * instead.
   */
  public EnquiryEntity createUsedCarEnquiry(UsedCarEnquiryForm enquiryData) throws ApiException, HttpException, InternalException {
    List<NameValuePair> params = new ArrayList<>();
    params.add(new NameValuePair("carNo", enquiryData.getCarNo()));
    params.add(new NameValuePair("content", enquiryData.getContent()));
    // Ids and dates are turned into text with toString(), so each of them must be non-null, or the
    // call throws NullPointerException before any request is sent.
    params.add(new NameValuePair("brandId", enquiryData.getBrandId().toString()));
    params.add(new NameValuePair("brand", enquiryData.getBrand()));
    params.add(new NameValuePair("seriesId", enquiryData.getSeriesId().toString()));
    params.add(new NameValuePair("series", enquiryData.getSeries()));
    params.add(new NameValuePair("modelId", enquiryData.getModelId().toString()));
    params.add(new NameValuePair("model", enquiryData.getModel()));
    params.add(new NameValuePair("logoUrl", enquiryData.getLogoUrl()));
    params.add(new NameValuePair("boardDate", enquiryData.getBoardDate().toString()));
    // Appending "" converts the value to text, so a mileage of 12000 is sent as "12000".
    params.add(new NameValuePair("mileage", enquiryData.getMileage() + ""));
    // Both image lists are serialized to JSON strings, like the insurance form's image list.
    params.add(new NameValuePair("looksImageList", JSON.toJSONString(enquiryData.getLooksImageList())));
    params.add(new NameValuePair("consoleImageList", JSON.toJSONString(enquiryData.getConsoleImageList())));
    params.add(new NameValuePair("transferCount", enquiryData.getTransferCount() + ""));
    params.add(new NameValuePair("attribute", enquiryData.getAttribute() + ""));
    params.add(new NameValuePair("useType", enquiryData.getUseType()));
    params.add(new NameValuePair("insuranceExpiredDate", enquiryData.getInsuranceExpiredDate().toString()));
    params.add(new NameValuePair("annualExpiredDate", enquiryData.getAnnualExpiredDate().toString()));
    params.add(new NameValuePair("ownerType", enquiryData.getOwnerType()));
    params.add(new NameValuePair("cityCode", enquiryData.getCityCode()));
    params.add(new NameValuePair("payPassword", enquiryData.getPayPassword()));
    return httpPost("/api/open/enquiry/createUsedCar.htm", params).getData(EnquiryEntity.class);
  }
}
