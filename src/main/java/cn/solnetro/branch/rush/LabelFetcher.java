package cn.solnetro.branch.rush;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.rush.bean.PreviewReportBean;
import cn.solnetro.branch.rush.bean.TestLabel;

import java.util.List;

/**
 * Server calls of the older detection-report screens (question labels, new-test items, report
 * preview, report submit).
 */
public class LabelFetcher extends ApiClient {

    /** Question types with their labels, for the question editor. */
    public List<TestLabel> fetchLabels() {
        return new RushApi().listTestLabels();
    }

    /** Names of the new-test (检测服务) items offered on the new-test screen. */
    public List<String> requestLabels() {
        return httpGetDataList("/api/open/c-detection-report/list-service-label.htm", String.class);
    }

    /** The saved report with car, issues and services, for the preview screen. */
    public PreviewReportBean requestPreviewReport(String reportId) throws InternalException {
        return httpGet("/api/open/c-detection-report/view.htm?id=" + reportId).getData(PreviewReportBean.class);
    }

    /** Sends the report JSON; the same call as RushApi.createReport. */
    public Boolean submitDetectionReport(String reportJson) throws ApiException, HttpException, InternalException {
        return new RushApi().createReport(reportJson);
    }
}
