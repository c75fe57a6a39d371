/*
 * Turns one order-flow record into a row view: it picks a build method from the record's status
 * code and configures an OrderFlowItemBuilder. buildView first parses the record's JSON extra
 * content into an OrderFlowExtraContent and stores it on the model, so the build methods can read
 * getExtraContent$() directly. It also stores the highlighted flag in a field that the icon, color
 * and getColorHex choices read. Several rows read the shared OrderFlowInfo for order, quote and
 * appointment data and attach click handlers that open detail activities or start a phone call.
 */
package cn.solnetro.base.order.flow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.base.Constants;
import cn.solnetro.base.common.bean.StaffEntity;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.enquiry.activity.EnquiryDetailActivity;
import cn.solnetro.base.order.activity.OrderFlowInfoActivity;
import cn.solnetro.base.order.activity.StaffInfoActivity;
import cn.solnetro.base.order.bean.OrderFlowExtraContent;
import cn.solnetro.base.order.bean.OrderFlowInfo;
import cn.solnetro.base.order.bean.OrderFlowModel;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.base.quote.QuoteDetailActivity;

import com.alibaba.fastjson.JSON;
import com.sawa.module.R;

import java.util.ArrayList;
import java.util.List;

public class OrderFlowViewFactory {
    /**
     * The constructor is protected, so this is the public way to create a factory; the build
     * methods are protected and a subclass can override them.
     */
    public static OrderFlowViewFactory create(OrderFlowInfo orderFlowInfo) {
        return new OrderFlowViewFactory(orderFlowInfo);
    }

    /**
     * Read by the quote, enquiry and appointment rows. The quote and enquiry rows read it inside
     * click handlers, so what counts is its state at click time, not at build time.
     */
    protected OrderFlowInfo orderFlowInfo;
    /**
     * Overwritten by each buildView call and read by every build method and by getColorHex, so it
     * always reflects the most recent buildView call.
     */
    protected boolean highlighted;

    protected OrderFlowViewFactory(OrderFlowInfo orderFlowInfo) {
        this.orderFlowInfo = orderFlowInfo;
    }

    public View buildView(OrderFlowModel orderFlowModel, boolean highlighted) {
        // Set before dispatch because every build method chooses icons and colors from this field.
        this.highlighted = highlighted;
        int status = orderFlowModel.getStatus();
        String extraContent = orderFlowModel.getExtraContent();
        // Non-empty extra content is parsed from JSON; empty content gets a fresh empty object, so
        // build methods can call getDesc() or getPhone() on it. Either way, any earlier extra
        // object on the model is replaced, so building the same model twice parses it again.
        if (MaskUtils.isNotEmpty(extraContent)) {
            OrderFlowExtraContent extraContent$ = JSON.parseObject(extraContent, OrderFlowExtraContent.class);
            orderFlowModel.setExtraContent$(extraContent$);
        } else {
            orderFlowModel.setExtraContent$(new OrderFlowExtraContent());
        }
        // The chained conditionals compare the status with each OrderStatus value in turn, and the
        // first match wins. SERVICE_FINISHED and STAFF_VERIFY_CAR both go to buildServiceView,
        // which tells them apart itself. CANCEL and -110 both go to buildCancelView. Any status
        // that matches nothing falls back to buildUpdatedView. Example: a status equal to PAID's
        // value skips the thirteen earlier tests and returns buildPaidView.
        return (Constants.OrderStatus.ORDER_UPDATE.getValue() == status) ? buildUpdatedView(orderFlowModel) :
                (Constants.OrderStatus.STAFF_RETURN_ORDER.getValue() == status) ? buildReturnView(orderFlowModel) :
                        (Constants.OrderStatus.ENQUIRY.getValue() == status) ? buildEnquiryView(orderFlowModel) :
                                (Constants.OrderStatus.QUOTE.getValue() == status) ? buildQuoteView(orderFlowModel) :
                                        (Constants.OrderStatus.NEW.getValue() == status) ? buildAppointmentView(orderFlowModel) :
                                                (Constants.OrderStatus.ASSIGN_PICK_CAR_STAFF.getValue() == status) ? buildAssignStaffView(orderFlowModel) :
                                                        (Constants.OrderStatus.PICK_CAR_TIME_CONFIRM.getValue() == status) ? buildPickCarConfirmView(orderFlowModel) :
                                                                (Constants.OrderStatus.STAFF_PICKED_CAR.getValue() == status) ? buildStaffPickedCarView(orderFlowModel) :
                                                                        (Constants.OrderStatus.ARRIVE_MAINTAIN.getValue() == status) ? buildMaintainSiteView(orderFlowModel) :
                                                                                (Constants.OrderStatus.SERVICE_FINISHED.getValue() == status) ? buildServiceView(orderFlowModel) :
                                                                                        (Constants.OrderStatus.STAFF_VERIFY_CAR.getValue() == status) ? buildServiceView(orderFlowModel) :
                                                                                                (Constants.OrderStatus.STAFF_BACKED_CAR.getValue() == status) ? buildDeliverCarView(orderFlowModel) :
                                                                                                        (Constants.OrderStatus.PAID.getValue() == status) ? buildPaidView(orderFlowModel) :
                                                                                                                (Constants.OrderStatus.CANCEL.getValue() == status || -110 == status) ? buildCancelView(orderFlowModel) :
                                                                                                                        (Constants.OrderStatus.FINISH.getValue() == status) ? buildFinishView(orderFlowModel) :
                                                                                                                                buildUpdatedView(orderFlowModel);
    }

    /**
     * Produces a "#rrggbb" string for HTML font tags. When highlighted is set, colorId is ignored
     * and the primary color is used instead.
     */
    protected String getColorHex(int colorId) {
        String colorHex;
        if (highlighted) {
            colorHex = Integer.toHexString(AppConfig.getApplication().getResources().getColor(R.color.colorPrimary));
        } else {
            colorHex = Integer.toHexString(AppConfig.getApplication().getResources().getColor(colorId));
        }
        // keep only the RGB part, dropping the alpha channel
        if (colorHex.length() > 6) {
            // Example: an opaque color 0xFF336699 gives the hex string "ff336699", eight
            // characters, so substring(2, 8) keeps "336699" and the method returns "#336699".
            colorHex = colorHex.substring(colorHex.length() - 6, colorHex.length());
        }
        return "#" + colorHex;
    }

    /**
     * The fallback row: name, relative time, and the extra description as the no-action hint,
     * which is hidden when empty. The action and staff sections are hidden.
     */
    protected View buildUpdatedView(OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Configured exactly like the updated row: description only, with no action link or staff
     * sections.
     */
    protected View buildPaidView(OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Shows a link to the quote details instead of a description, so the no-action section is
     * hidden explicitly.
     */
    protected View buildQuoteView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHintVisible(false)
                .setActionHint("查看报价详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The quote id is looked up through the order's quote chain when the link
                        // is clicked, not when the row is built.
                        QuoteDetailActivity.launch(orderFlowInfo.getOrder().getQuote().getMain().getId());
                    }
                })
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Same layout as the updated row, but the highlighted state uses a different status icon.
     */
    protected View buildReturnView(OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_huangdeng : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Same description-only layout, with its own icon when highlighted.
     */
    protected View buildCancelView(OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_hongcha : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    protected View buildFinishView(OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Shows the description plus a link that opens an info page with the creation time and the
     * address, remark and image list from the extra content.
     */
    protected View buildDeliverCarView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHint("查看送车信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderFlowExtraContent extra = orderFlowModel.getExtraContent$();
                        // buildView always sets the extra object, so this fallback matters only if
                        // the model's extra content is cleared after the row is built.
                        if (null == extra) {
                            extra = new OrderFlowExtraContent();
                        }
                        OrderFlowInfoActivity.start("送车信息", orderFlowModel.getCreateTime(), extra.getAddress(), extra.getRemark(), extra.getImageList());
                    }
                })
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Serves both SERVICE_FINISHED and STAFF_VERIFY_CAR, which are told apart by reading the
     * status again here.
     */
    protected View buildServiceView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        int status = orderFlowModel.getStatus();
        builder.setFlowName(orderFlowModel.getType());
        builder.setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()));

        // Only the verify-car status gets the description and the link to the inspection info
        // page; a finished service sets only name and time.
        if (status == Constants.OrderStatus.STAFF_VERIFY_CAR.getValue()) {
            builder.setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                    .setActionHint("查看维修质量", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderFlowExtraContent extra = orderFlowModel.getExtraContent$();
                            if (null == extra) {
                                extra = new OrderFlowExtraContent();
                            }
                            OrderFlowInfoActivity.start("验车信息", orderFlowModel.getCreateTime(), extra.getAddress(), extra.getRemark(), extra.getImageList());
                        }
                    });
        }
        // Runs after the branch for both statuses, so the no-action section always ends up hidden,
        // including the description set above for verify-car.
        builder.setNoActionHintVisible(false);
        builder.setStaffDetailVisible(false);
        builder.setStaffHintVisible(false);
        builder.setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Shows only a link to the repair-site info page. The extra content's address, remark and
     * images are read when it is clicked.
     */
    protected View buildMaintainSiteView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setActionHint("查看维修现场", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderFlowExtraContent extra = orderFlowModel.getExtraContent$();
                        if (null == extra) {
                            extra = new OrderFlowExtraContent();
                        }
                        OrderFlowInfoActivity.start("维修现场", orderFlowModel.getCreateTime(), extra.getAddress(), extra.getRemark(), extra.getImageList());
                    }
                })
                .setNoActionHintVisible(false)
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Shows a link to the pick-up info page built from the extra content, with the no-action
     * section hidden.
     */
    protected View buildStaffPickedCarView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHintVisible(false)
                .setActionHint("查看接车信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderFlowExtraContent extra = orderFlowModel.getExtraContent$();
                        if (null == extra) {
                            extra = new OrderFlowExtraContent();
                        }
                        OrderFlowInfoActivity.start("接车信息", orderFlowModel.getCreateTime(), extra.getAddress(), extra.getRemark(), extra.getImageList());
                    }
                })
                .setStaffDetailVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * The one row that shows both the description and the staff section: operator name, a phone
     * number with a confirm-then-call handler, and a staff detail link. The staff detail and staff
     * hint colors switch with highlighted.
     */
    protected View buildPickCarConfirmView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(orderFlowModel.getExtraContent$().getDesc())
                .setActionHintVisible(false)
                .setStaffName(orderFlowModel.getOperatorName())
                .setStaffPhone(orderFlowModel.getExtraContent$().getPhone(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity comes from the clicked view, not from
                        // AppConfig.getActivity() as in the builder's own call handler, so the
                        // dialog and the call start from the activity hosting this row.
                        final Activity activity = cn.callalin.android.core.utils.ActivityUtils.getActivityFromView(view);
                        // The phone number is read from the extra content again at click time and
                        // at confirm time, so it reflects the model at that moment.
                        DialogHelper.showConfirm(activity, "将拨打电话：" + orderFlowModel.getExtraContent$().getPhone(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + orderFlowModel.getExtraContent$().getPhone()));
                                activity.startActivity(intent);
                            }
                        });
                    }
                })
                .setStaffDetailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The parsed staff entity is changed in place: its name is replaced with
                        // the operator name before the staff info screen starts.
                        StaffEntity staffEntity = orderFlowModel.getExtraContent$().getStaffEntity();
                        staffEntity.setName(orderFlowModel.getOperatorName());
                        StaffInfoActivity.start(staffEntity);
                    }
                })
                .setStaffDetailColor(highlighted ? R.color.colorPrimary : R.color.hintPrimary)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian)
                .setStaffHintColor(highlighted ? R.color.red_ff6b6b : R.color.hintPrimary);
        return builder.getView();
    }

    /**
     * Shows the staff name, phone and detail link, with every hint section hidden.
     */
    protected View buildAssignStaffView(final OrderFlowModel orderFlowModel) {
        // Read once at build time; both the dialog text and the call use this captured value,
        // unlike the pick-up confirmation row.
        final String phone = orderFlowModel.getExtraContent$().getPhone();
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setStaffName(orderFlowModel.getOperatorName())
                .setStaffPhone(phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Activity activity = cn.callalin.android.core.utils.ActivityUtils.getActivityFromView(view);
                        DialogHelper.showConfirm(activity, "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                activity.startActivity(intent);
                            }
                        });
                    }
                })
                .setStaffDetailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StaffEntity staffEntity = orderFlowModel.getExtraContent$().getStaffEntity();
                        staffEntity.setName(orderFlowModel.getOperatorName());
                        StaffInfoActivity.start(staffEntity);
                    }
                })
                .setStaffDetailColor(highlighted ? R.color.colorPrimary : R.color.hintPrimary)
                .setNoActionHintVisible(false)
                .setActionHintVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * The row for a new order: it builds an HTML contact block from the order's appointment info
     * and shows it as the no-action hint.
     */
    protected View buildAppointmentView(final OrderFlowModel orderFlowModel) {
        // Order types in this list get the order-time and delivery-location wording; the list is
        // rebuilt on each call.
        final List<String> speOrderTypes = new ArrayList<>();
        speOrderTypes.add("精品");
        speOrderTypes.add("活动");

        OrderAppointEntity appointInfo = orderFlowInfo.getOrder().getAppointInfo();
        OrderEntity order = orderFlowInfo.getOrder().getOrder();
        String contact;
        // Branch order: a non-empty email wins, then a listed order type, then the default.
        // Example: with an empty email and an order type in the list, the second branch is used,
        // showing the order's creation time and the appointment location.
        if (MaskUtils.isNotEmpty(appointInfo.getEmail())) {
            // Each %s pair takes a color from getColorHex, which becomes the primary color when
            // highlighted, followed by its value; the closing customer-service line always uses a
            // fixed color.
            contact = String.format("<p>联系电话：<font color='%s'>%s</font></p>" +
                    "<p>邮箱地址：<font color='%s'>%s</font></p>" +
                    "如有变更，请提前联系客服人员<font color='#0894ec'>  13000000000</font>", getColorHex(R.color.hintPrimary), appointInfo.getPhone(), getColorHex(R.color.hintPrimary), appointInfo.getEmail());
        } else if (speOrderTypes.contains(order.getOrderType())) {
            contact = String.format("<p>下单时间：<font color='%s'>%s</font></p>" +
                    "<p>送达地点：<font color='%s'>%s</font></p>" +
                    "如有变更，请提前联系客服人员<font color='#0894ec'>  13000000000</font>", getColorHex(R.color.hintPrimary), DateUtils.formatDateTime(order.getCreateTime()), getColorHex(R.color.hintPrimary), appointInfo.getLocation());
        } else {
            // getAppointTime() is unboxed with longValue(), so a null appointment time throws a
            // NullPointerException here.
            contact = String.format("<p>预约时间：<font color='%s'>%s</font></p>" +
                    "<p>预约地点：<font color='%s'>%s</font></p>" +
                    "如有变更，请提前联系客服人员<font color='#0894ec'>  13000000000</font>", getColorHex(R.color.hintPrimary), DateUtils.formatDateTime(appointInfo.getAppointTime().longValue()), getColorHex(R.color.hintPrimary), appointInfo.getLocation());
        }
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setNoActionHint(contact)
                .setStaffDetailVisible(false)
                .setActionHintVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }

    /**
     * Shows a link to the enquiry details, with the description and staff sections hidden.
     */
    protected View buildEnquiryView(final OrderFlowModel orderFlowModel) {
        OrderFlowItemBuilder builder = new OrderFlowItemBuilder();
        builder.setFlowName(orderFlowModel.getType())
                .setFlowTime(DateUtils.formatRelativeTime(orderFlowModel.getCreateTime()))
                .setActionHint("查看询价详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The enquiry id is taken from the quote's main record at click time,
                        // through the same chain the quote row uses.
                        EnquiryDetailActivity.start(orderFlowInfo.getOrder().getQuote().getMain().getEnquiryId());
                    }
                })
                .setStaffDetailVisible(false)
                .setNoActionHintVisible(false)
                .setStaffHintVisible(false)
                .setStatusIcon(highlighted ? R.mipmap.dh__ic_zhuangtai_duihao : R.mipmap.dh__ic_zhuangtai_huidian);
        return builder.getView();
    }
}
