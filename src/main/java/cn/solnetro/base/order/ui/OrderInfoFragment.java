/*
 * Renders an order's details into a form page: appointment time, place and contact; service rows
 * with prices; the vendor block; and refund amounts. Tap handlers confirm first, then place a call
 * or start navigation. initViews fills tagList and binds every view in bindViews. It renders at
 * once if the arguments already hold "orderDetail"; later details arrive through handleBundle,
 * which may run again on each refresh. For the two order types in tagList, the titles and the time
 * shown are switched. onResume and onPause report page start and end for analytics.
 */
package cn.solnetro.base.order.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.WebViewUtils;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.BundleListener;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.order.bean.OrderService;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.base.order.refactor.OrderDetails;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.base.enquiry.bean.VendorEntity;

import com.sawa.module.R;
import com.sawa.module.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoFragment extends BaseFragment implements BundleListener{
  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    // tagList must be filled before handleBundle runs below, since handleBundle checks order types
    // against it.
    tagList = new ArrayList<>();
    tagList.add("精品");
    tagList.add("活动");

    View rootView = getContentView();
    // bindViews must run first: it fills every view field that handleBundle writes, and it uses
    // the "tag" argument to decide whether the refund block shows.
    bindViews(rootView);
    // A page created after the detail arrived finds it in its arguments (the pager merges it there).
    if (getArguments() != null && getArguments().containsKey("orderDetail")) {
      handleBundle(getArguments());
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_order_info_base;
  }

  private TextView timeView;
  private TextView addressView;
  private TextView repairAddressView;
  private TextView repairView;
  private TextView phoneView;
  private TextView personView;
  private TextView appointmentTextView;
  private TextView orderRemarkView;
  private TextView vendorTelView;
  private TextView personDescView;
  private LinearLayout servicesLayout;
  private LinearLayout vendorLayout;
  private LinearLayout refundAmountLayout;
  private TextView branchPriceView;
  private TextView rebateAmountView;
  private TextView cannotRefundAmountView;
  private TextView actualRefundAmountView;
  private FrameLayout appointmentTextLayout;
  private FrameLayout telLayout;
  private FrameLayout orderRemarkLayout;
  private FrameLayout appointmentAddressLayout;
  private FrameLayout repairAddressLayout;
  private FrameLayout appointmentContactLayout;
  private FrameLayout appointmentTelLayout;
  private TextView titleTimeView;
  private TextView titleAddressView;
  private TextView titleTelView;
  private TextView titleDescView;
  private List<String> tagList;

  /**
   * latitude and longitude are Objects because callers pass either Double appointment coordinates
   * or double vendor coordinates; both are only concatenated into the web URL.
   */
  private void showNavigationDialog(final String origin, final String destination, final Object latitude, final Object longitude) {
    // Confirmation comes first. If the map app's data directory is missing, a web marker page
    // opens at latitude,longitude, titled with destination. Otherwise a driving-direction intent
    // is sent with origin and destination as text only. For the appointment row, origin is the
    // vendor address and destination the appointment location; the vendor row swaps them.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage("是否开始导航？");
    builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Whether the app is installed is judged only by this directory existing.
        File file = new File("/data/data/com.baidu.BaiduMap");
        if (!file.exists()) {
          WebViewUtils.openHtml5(getActivity(), "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + destination + "&content=目的地&output=html");
        } else {
          Intent intent = new Intent();
          intent.setData(Uri.parse("baidumap://map/direction?origin=" + origin + "&destination=" + destination + "&mode=driving&region=北京"));
          startActivity(intent);
        }

      }
    });

    builder.setNegativeButton("不，谢谢", null);
    builder.show();
  }

  private void bindCallAction(final String phone) {
    // The phone is appended as blue underlined HTML after the vendor name, so this must run after
    // handleBundle sets the name. Because handleBundle resets the name with setText first, a
    // repeated bundle does not stack phones.
    repairView.append(Html.fromHtml("<font color='#0894EC'>(<u>" + phone + "</u>)</font>"));
    repairView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogHelper.showConfirm(getActivity(), "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 调起拨打电话界面
            Intent intent = new Intent();
            // ACTION_CALL places the call directly instead of opening the dialer.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
          }
        });
      }
    });
  }

  @Override
  public void handleBundle(Bundle bundle) {
    // A bundle without a detail is ignored, and the page stays as it was.
    OrderDetails orderDetail = (OrderDetails) bundle.getSerializable("orderDetail");
    if (orderDetail != null) {
      OrderAppointEntity appointInfo = orderDetail.getAppointInfo();
      // A missing appointment becomes an empty entity, so the reads below need no null checks.
      if (appointInfo == null) {
        appointInfo = new OrderAppointEntity();
      }

      final VendorEntity vendor = orderDetail.getVendor();
      // Unlike the appointment and the vendor, the order is used without a null check, so it must
      // be present.
      final OrderEntity order = orderDetail.getOrder();

      // Amounts are written only when refund info exists; bindViews decided whether their block is
      // visible.
      if (order.getRefundAmountInfo() != null){
        branchPriceView.setText("￥" + order.getRefundAmountInfo().getBranchPrice());
        rebateAmountView.setText("￥" + order.getRefundAmountInfo().getRebateAmount());
        cannotRefundAmountView.setText("￥" + order.getRefundAmountInfo().getCanNotRefundAmount());
        actualRefundAmountView.setText("￥" + order.getRefundAmountInfo().getActualRefundAmount());
      }

      // For tagList types, the titles are relabeled and timeView shows the creation time. The
      // appointment-time branch below skips timeView for these types, so that value stays. The
      // vendor block hidden here is shown again below if the order has a vendor.
      if (tagList.contains(order.getOrderType())) {
        vendorLayout.setVisibility(View.GONE);
        titleTimeView.setText("下单时间");
        titleAddressView.setText("送达地点");
        titleTelView.setText("联系电话");
        titleDescView.setText("订单备注");
        timeView.setText(DateUtils.formatFullDateTime(order.getCreateTime()));
      }

      final String location;

      // The remark row is hidden when there is content but the type is none of the three listed,
      // or when the content is blank. Only those three types can therefore show a remark. Example:
      // type "直赔" with content "x" shows x; any other type with "x" hides the row.
      if (!MaskUtils.isEmpty(order.getContent()) && !"任性".equals(order.getOrderType()) && !"直赔".equals(order.getOrderType()) && !"非直赔".equals(order.getOrderType())) {
        orderRemarkLayout.setVisibility(View.GONE);
      } else if (MaskUtils.isBlank(order.getContent())) {
        orderRemarkLayout.setVisibility(View.GONE);
      } else {
        orderRemarkView.setText(order.getContent());
      }

      // 项目列表和费用
      servicesLayout.removeAllViews();
      // servicesLayout was just cleared, so a repeated bundle does not duplicate rows. For
      // example, a service named A with count 2 and total 30 reads "项目名称：A*2" and "￥30".
      if (ListUtils.isNotEmpty(order.getTotalContent())) {
        for (OrderService service : order.getTotalContent()) {
          View baoyangView = View.inflate(AppConfig.getActivity(), R.layout.view_orderinfo_services_item, null);
          TextView servicesName = (TextView) baoyangView.findViewById(R.id.tv_name);
          TextView servicesPrice = (TextView) baoyangView.findViewById(R.id.tv_price);
          servicesName.setText("项目名称：" + service.getServiceName() + "*" + service.getCount());
          servicesPrice.setText("￥" + service.getTotalPrice());
          servicesLayout.addView(baoyangView);
        }
      }
      // A footer row is always appended after the services; only its price text is hidden when
      // branchPrice is blank.
      View view = View.inflate(AppConfig.getActivity(), R.layout.view_add_project_base, null);
      final TextView addProjectPriceView = (TextView) view.findViewById(R.id.tv_add_project_price);
      String branchPrice = order.getBranchPrice();
      // 如果值为空则不显示
      addProjectPriceView.setText("￥ " + branchPrice);
      if (MaskUtils.isBlank(branchPrice)) {
        addProjectPriceView.setVisibility(View.GONE);
      }
      servicesLayout.addView(view);

      Long appointTime = appointInfo.getAppointTime();
      // The null check runs first, so the Long is unboxed only when present. A time of 0 also
      // counts as no appointment and hides the row.
      if (appointTime == null || appointTime == 0l) {
        findView(R.id.fl_appointment_time).setVisibility(View.GONE);
      } else {
        findView(R.id.fl_appointment_time).setVisibility(View.VISIBLE);
        if (!tagList.contains(order.getOrderType())) {
          timeView.setText(DateUtils.formatFullDateTime(appointTime));
        }
      }
      location = appointInfo.getLocation();
      final Double latitude = appointInfo.getLatitude();
      final Double longitude = appointInfo.getLongitude();
      addressView.setText(location);
      // The listener is set even when the row is hidden. It does nothing without a vendor, because
      // the vendor address is the navigation origin.
      appointmentAddressLayout.setVisibility(isEmpty(location) ? View.GONE : View.VISIBLE);
      appointmentAddressLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (vendor != null) {
            showNavigationDialog(vendor.getAddress(), location, latitude, longitude);
          }
        }
      });

      String fullName = appointInfo.getFullName();
      // With no name, the contact falls back to the email; the row hides only when both are empty.
      if (isEmpty(fullName)) {
        fullName = appointInfo.getEmail();
      }

      personView.setText(fullName);
      appointmentContactLayout.setVisibility(isEmpty(fullName) ? View.GONE : View.VISIBLE);
      final String phone = appointInfo.getPhone();
      // Only a non-empty phone gets a tap listener; this code does not change the tel row's
      // visibility.
      if (!isEmpty(phone)) {
        phoneView.setText(phone);
        appointmentTelLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DialogHelper.showConfirm(getActivity(), "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // 调起拨打电话界面
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
              }
            });
          }
        });
      }
      String remark = appointInfo.getRemark();
      appointmentTextView.setText(remark);
      appointmentTextLayout.setVisibility(isEmpty(remark) ? View.GONE : View.VISIBLE);

      // With a vendor, the block is shown even for tagList types. The vendor coordinates are
      // primitive doubles and are boxed when passed to showNavigationDialog.
      if (vendor != null) {
        vendorLayout.setVisibility(View.VISIBLE);
        repairView.setText(vendor.getName());
        vendorTelView.setText(vendor.getLinkPhone());
        final String address = vendor.getAddress();
        repairAddressView.setText(address);
        final double latitude1 = vendor.getLatitude();
        final double longtitude = vendor.getLongitude();
        repairAddressLayout.setVisibility(isEmpty(address) ? View.GONE : View.VISIBLE);
        repairAddressLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showNavigationDialog(location, address, latitude1, longtitude);
          }
        });

        // 配置维修商拨打电话
        telLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The vendor phone is read at click time, for both the prompt and the tel: URI.
            DialogHelper.showConfirm(getActivity(), "将拨打电话：" + vendor.getLinkPhone(), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // 调起拨打电话界面
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + vendor.getLinkPhone()));
                startActivity(intent);
              }
            });
          }
        });
      } else {
        vendorLayout.setVisibility(View.GONE);
      }

      // 把维修商电话加上去
      Activity activity = getActivity();
      // The vendor phone is also appended to the vendor name when there is no activity, when the
      // staff boolean resource is true, or for the "二手车" type.
      if (activity == null || getResources().getBoolean(R.bool.dh__is_staff) || "二手车".equals(order.getOrderType())) {
        if (vendor != null) {
          bindCallAction(vendor.getLinkPhone());
        }
      }
    }
  }

  /**
   * bindViews reads getArguments() without a null check, so arguments must be set first;
   * OrderDetailFragment always gives this page a bundle. Views are looked up once per view
   * creation and reused by every handleBundle call.
   */
  public void bindViews(View rootView) {
    // 订单信息
    personDescView = (TextView) rootView.findViewById(R.id.tv_person_desc);
    vendorTelView = (TextView) rootView.findViewById(R.id.tv_vendor_tel);
    servicesLayout = (LinearLayout) rootView.findViewById(R.id.ll_services_base);
    vendorLayout = (LinearLayout) rootView.findViewById(R.id.ll_vendor);
    orderRemarkView = (TextView) rootView.findViewById(R.id.tv_order_remark);
    orderRemarkLayout = (FrameLayout) rootView.findViewById(R.id.fl_order_remark);

    timeView = (TextView) rootView.findViewById(R.id.tv_time);
    addressView = (TextView) rootView.findViewById(R.id.tv_address);
    appointmentAddressLayout = (FrameLayout) rootView.findViewById(R.id.fl_appointment_address);
    repairView = (TextView) rootView.findViewById(R.id.tv_repair);
    repairAddressView = (TextView) rootView.findViewById(R.id.tv_repair_address);
    repairAddressLayout = (FrameLayout) rootView.findViewById(R.id.fl_repair_address);
    personView = (TextView) rootView.findViewById(R.id.tv_person);
    appointmentContactLayout = (FrameLayout) rootView.findViewById(R.id.fl_appointment_contact);
    phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
    appointmentTelLayout = (FrameLayout) rootView.findViewById(R.id.fl_appointment_tel);
    appointmentTextView = (TextView) rootView.findViewById(R.id.tv_appointment_text);
    appointmentTextLayout = (FrameLayout) rootView.findViewById(R.id.fl_appointment_text);
    telLayout = (FrameLayout) rootView.findViewById(R.id.fl_tel);
    // 退款金额布局
    refundAmountLayout = (LinearLayout) rootView.findViewById(R.id.ll_refund_amount);
    branchPriceView = (TextView) rootView.findViewById(R.id.tv_branch_price);
    rebateAmountView = (TextView) rootView.findViewById(R.id.tv_rebate_amount);
    cannotRefundAmountView = (TextView) rootView.findViewById(R.id.tv_cannotrefund_amount);
    actualRefundAmountView = (TextView) rootView.findViewById(R.id.tv_actualrefund_amount);

    // These four titles keep their layout text unless handleBundle relabels them for tagList
    // types.
    titleTimeView = (TextView) rootView.findViewById(R.id.tv_title_time);
    titleAddressView = (TextView) rootView.findViewById(R.id.tv_array_address);
    titleTelView = (TextView) rootView.findViewById(R.id.tv_dianhua);
    titleDescView = (TextView) rootView.findViewById(R.id.tv_order_desc);

    // 参数中带有tag时展示退款相关信息
    Bundle mBundle = getArguments();
    String message = mBundle.getString("tag");
    // Only a non-empty "tag" changes the refund block here, so without it the block keeps its
    // visibility from the layout.
    if (!TextUtils.isEmpty(message)){
      refundAmountLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The page start here pairs with the page end in onPause under the same page name.
    MobclickAgent.onPageStart("订单信息页面");
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("订单信息页面");
  }
}
