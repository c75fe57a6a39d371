/*
 * Declares the same fields as DetectionOrder except amount, with primitive evaluate, paid and
 * grabMainId, so those read false or 0 rather than null. It has no methods, so its private fields
 * can only be reached through reflection.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 待接取订单
 */
public class PendingTestOrder implements BaseModel {

    private String adcode;

    private String address;

    private Long appointTime;

    private String cancelType;

    private int carNum;

    private String cityName;

    private String code;

    private long createTime;

    private boolean evaluate;

    private long grabMainId;

    private String grabMainName;

    private String grabMainType;

    private long id;

    private double latitude;

    private double longitude;

    private String orderType;

    private boolean paid;

    private String provinceName;

    private int status;

    private long userId;
}
