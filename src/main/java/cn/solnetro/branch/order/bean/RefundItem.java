package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 退款详情
 */
public class RefundItem implements BaseModel {
}
