package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 提交的诊断报告: 订单, 车辆, 里程, 结论, 问题与照片
 */
public class ReportBean implements BaseModel {

    private long detectionOrderId;
    private long detectionReportId;
    private String carNo;
    private String vinNo;
    private long brandId;
    private String brandName;
    private long seriesId;
    private String seriesName;
    private long modelId;
    private String modelName;
    private String logo;
    private long leaveFactoryTime;
    private String mileage;
    private int predictMinDay;
    private int predictMaxDay;
    private String status;
    private String expertSuggest;
    private java.util.List<QuestionBean> questions;
    private java.util.List<DetectionService> detectionServiceList;
    private java.util.List<DetectionIssueSchema> detectionIssueList;
    private java.util.List<String> mancarImages;
    private java.util.List<String> inVehicleImages;

    public long getDetectionOrderId() {
        return detectionOrderId;
    }

    public void setDetectionOrderId(long detectionOrderId) {
        this.detectionOrderId = detectionOrderId;
    }

    public long getDetectionReportId() {
        return detectionReportId;
    }

    public void setDetectionReportId(long detectionReportId) {
        this.detectionReportId = detectionReportId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getVinNo() {
        return vinNo;
    }

    public void setVinNo(String vinNo) {
        this.vinNo = vinNo;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getLeaveFactoryTime() {
        return leaveFactoryTime;
    }

    public void setLeaveFactoryTime(long leaveFactoryTime) {
        this.leaveFactoryTime = leaveFactoryTime;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public int getPredictMinDay() {
        return predictMinDay;
    }

    public void setPredictMinDay(int predictMinDay) {
        this.predictMinDay = predictMinDay;
    }

    public int getPredictMaxDay() {
        return predictMaxDay;
    }

    public void setPredictMaxDay(int predictMaxDay) {
        this.predictMaxDay = predictMaxDay;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpertSuggest() {
        return expertSuggest;
    }

    public void setExpertSuggest(String expertSuggest) {
        this.expertSuggest = expertSuggest;
    }

    public java.util.List<QuestionBean> getQuestions() {
        return questions;
    }

    public void setQuestions(java.util.List<QuestionBean> questions) {
        this.questions = questions;
    }

    public java.util.List<DetectionService> getDetectionServiceList() {
        return detectionServiceList;
    }

    public void setDetectionServiceList(java.util.List<DetectionService> detectionServiceList) {
        this.detectionServiceList = detectionServiceList;
    }

    public java.util.List<DetectionIssueSchema> getDetectionIssueList() {
        return detectionIssueList;
    }

    public void setDetectionIssueList(java.util.List<DetectionIssueSchema> detectionIssueList) {
        this.detectionIssueList = detectionIssueList;
    }

    public java.util.List<String> getMancarImages() {
        return mancarImages;
    }

    public void setMancarImages(java.util.List<String> mancarImages) {
        this.mancarImages = mancarImages;
    }

    public java.util.List<String> getInVehicleImages() {
        return inVehicleImages;
    }

    public void setInVehicleImages(java.util.List<String> inVehicleImages) {
        this.inVehicleImages = inVehicleImages;
    }

    /**
     * Fills the report from the new report screens: the order, the car, the mileage, the result
     * (正常/异常 wording of the screen), the questions, the expert's advice and the uploaded photos.
     */
    public void setData(String detectionOrderId, TestReportCarInfo carInfo, String mileage, String status,
                        java.util.List<QuestionBean> questions, String expertSuggest,
                        java.util.List<String> mancarImages, java.util.List<String> inVehicleImages) {
        this.detectionOrderId = Long.parseLong(detectionOrderId);
        if (carInfo != null) {
            carNo = carInfo.getCarNo();
            vinNo = carInfo.getVinNo();
            brandId = carInfo.getBrandId();
            brandName = carInfo.getBrandName();
            seriesId = carInfo.getSeriesId();
            seriesName = carInfo.getSeriesName();
            modelId = carInfo.getModelId();
            modelName = carInfo.getModelName();
            logo = carInfo.getLogo();
        }
        this.mileage = mileage;
        this.status = status;
        this.questions = questions;
        this.expertSuggest = expertSuggest;
        this.mancarImages = mancarImages;
        this.inVehicleImages = inVehicleImages;
    }
}
