/*
 * Holds the data shown in a test report: plate, car type, VIN and insurance fields as strings,
 * plus a list of question beans and two lists of photo strings. Every value is stored and returned
 * exactly as given. Dates such as insuranceOver are plain strings, so no parsing or validation
 * happens here.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * ReportData
 */
public class TestReportData implements BaseModel {

    private String plate;

    private String carType;

    /**
     * The field name already starts with get, so its accessors come out as getGetPlateTime and
     * setGetPlateTime; renaming the field changes those method names for every caller.
     */
    private String getPlateTime;

    private String vin;

    private String kli;

    private String insuranceCompany;

    private String insuranceOver;

    private List<QuestionBean> questions;

    /**
     * Lists are kept by reference, and a list that was never set stays null rather than becoming
     * empty.
     */
    private List<String> carAndePeople;

    private List<String> carInPhotos;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getGetPlateTime() {
        return getPlateTime;
    }

    public void setGetPlateTime(String getPlateTime) {
        this.getPlateTime = getPlateTime;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getKli() {
        return kli;
    }

    public void setKli(String kli) {
        this.kli = kli;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public String getInsuranceOver() {
        return insuranceOver;
    }

    public void setInsuranceOver(String insuranceOver) {
        this.insuranceOver = insuranceOver;
    }

    public List<QuestionBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionBean> questions) {
        this.questions = questions;
    }

    public List<String> getCarAndePeople() {
        return carAndePeople;
    }

    public void setCarAndePeople(List<String> carAndePeople) {
        this.carAndePeople = carAndePeople;
    }

    public List<String> getCarInPhotos() {
        return carInPhotos;
    }

    public void setCarInPhotos(List<String> carInPhotos) {
        this.carInPhotos = carInPhotos;
    }
}
