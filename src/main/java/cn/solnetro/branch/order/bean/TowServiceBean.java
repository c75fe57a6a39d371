/*
 * Groups the four pricing variants (one-way, round-trip, self and staff) as nested beans in one
 * object. Each reference is stored and returned as is and may be null when unset. toString joins
 * the nested beans' own toString output, and string concatenation prints any null one as null, so
 * a partly filled object still logs without error.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class TowServiceBean implements BaseModel {

    private OneWayInfoBean oneWayInfo;
    private RoundTripInfoBean roundTripInfo;
    private SelfInfoBean selfInfo;
    private StaffInfoBean staffInfo;

    @Override
    public String toString() {
        return "TowServiceBean{" +
                "oneWayInfo=" + oneWayInfo +
                ", roundTripInfo=" + roundTripInfo +
                ", selfInfo=" + selfInfo +
                ", staffInfo=" + staffInfo +
                '}';
    }

    public OneWayInfoBean getOneWayInfo() {
        return oneWayInfo;
    }

    public void setOneWayInfo(OneWayInfoBean oneWayInfo) {
        this.oneWayInfo = oneWayInfo;
    }

    public RoundTripInfoBean getRoundTripInfo() {
        return roundTripInfo;
    }

    public void setRoundTripInfo(RoundTripInfoBean roundTripInfo) {
        this.roundTripInfo = roundTripInfo;
    }

    public SelfInfoBean getSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(SelfInfoBean selfInfo) {
        this.selfInfo = selfInfo;
    }

    public StaffInfoBean getStaffInfo() {
        return staffInfo;
    }

    public void setStaffInfo(StaffInfoBean staffInfo) {
        this.staffInfo = staffInfo;
    }
}
