/*
 * Fetches service-content lists from a single GET endpoint; the three methods differ only in the
 * category query value. Each returns the ServiceContentEntity list parsed by httpGetDataList, with
 * the category text written straight into the path string.
 */
package cn.solnetro.branch.enquiry.api;

import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;

import java.util.List;

/**
 * 服务项Api
 *
 */
public class ServiceContentApi extends ApiClient {

    /**
     * 获取维保服务项
     */
    public List<ServiceContentEntity> fetchMaintainServices() {
        return httpGetDataList("/api/open/service-content/show.htm?category=维保", ServiceContentEntity.class);
    }

    public List<ServiceContentEntity> fetchSprayServices() {
        return httpGetDataList("/api/open/service-content/show.htm?category=钣喷", ServiceContentEntity.class);
    }

    public List<ServiceContentEntity> fetchTireServices() {
        return httpGetDataList("/api/open/service-content/show.htm?category=轮胎", ServiceContentEntity.class);
    }
}
