/*
 * Shows a map pin picker in the title frame and returns the chosen address and coordinates by
 * local broadcast. ChoiceLocationView reports each move: a move shows a searching text, and a
 * resolved address stores the point and shows the address. Submit broadcasts address, latitude and
 * longitude, using the public action strings as keys, and then finishes. At start, a missing
 * location permission and a disabled location service each prompt the user to a settings screen
 * with request code 200. Returning from either screen runs locate again if the service is now on.
 */
package cn.solnetro.base.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.view.ChoiceLocationView;

import com.baidu.mapapi.model.LatLng;
import com.sawa.module.R;
import com.sawa.module.location.LocationChecker;

public class SelectMapLocationActivity extends BaseTitleActivity{


	/**
	 * This string is both the broadcast action and the address extra key, so a receiver registers
	 * for it and also reads the address with it.
	 */
	public static String addressAction = "action_select_address";

	public static String latitudeAction = "action_select_latitude";

	public static String longitudeAction = "action_select_longitude";

	private TextView addressView;

	private ChoiceLocationView locationView;

	private LatLng selectedLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTitleShadow().setVisibility(View.GONE);

		// The layout is added to the base activity's fragment container, and the findViewById
		// calls below depend on it having been added.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
		frameLayout.addView(View.inflate(this, R.layout.peccancy__weizhang_upload_locate_base, null));

		addressView = (TextView) findViewById(R.id.tv_address);
		locationView = (ChoiceLocationView) findViewById(R.id.choice_view);
		locationView.setOnLocateChangedListener(new ChoiceLocationView.OnLocateChangedListener() {
			@Override
			public void onLocationChanged(LatLng point) {
				showSearching();
			}

			@Override
			public void onAddressChanged(String address, LatLng point) {
				showLocation(address, point);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnData = new Intent(addressAction);
				// The text is sent as shown, so pressing submit before an address resolves sends
				// the searching or failure text.
				returnData.putExtra(addressAction, addressView.getText());
				// Coordinates are sent as strings, e.g. 31.23 becomes "31.23"; with no point yet
				// both are empty strings.
				returnData.putExtra(latitudeAction, selectedLatLng != null ? selectedLatLng.latitude + "" : "");
				returnData.putExtra(longitudeAction, selectedLatLng != null ? selectedLatLng.longitude + "" : "");
				BroadcastHelper.getManager().sendIntent(returnData);
				finish();
			}
		});

		// The permission check and the service check are independent, so both dialogs can appear
		// one after the other.
		if (!LocationChecker.hasLocationPermission(this)) {
			DialogHelper.showConfirm(this,"您关闭了定位权限,点击确定打开定位权限", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// MIUI's per-app permission editor
					Intent local = new Intent("miui.intent.action.APP_PERM_EDITOR");
					// Started only if some activity resolves this intent; otherwise a toast asks
					// the user to change the permission by hand.
					local.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
					if (getPackageManager().queryIntentActivities(local, 65536).size() > 0) {
						local.putExtra("extra_pkgname", getPackageName());
						// Uses the same request code 200 as the location settings screen, so
						// onActivityResult handles both returns the same way.
						startActivityForResult(local, 200);
					} else {
						DialogUtils.showToast("无法打开定位权限，请手动到软件权限下打开！");
					}
				}
			});
		}

		if (!LocationChecker.isLocationServiceEnabled(this)) {
			DialogHelper.showConfirm(this, "您没有打开定位服务,点击确定去打开定位服务", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 200);
				}
			});
		}
	}

	private void showSearching() {
		addressView.setText("搜索中...");
	}

	private void showLocation(String address, LatLng point) {
		// The point is kept even when the address is empty, so submit can send coordinates
		// together with the failure text.
		selectedLatLng = point;
		if (StringUtils.isEmpty(address)) {
			addressView.setText("获取位置失败");
		} else {
			addressView.setText(address);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the current state of the location service decides whether to
		// locate again.
		if (requestCode == 200 && LocationChecker.isLocationServiceEnabled(this)) {
			locationView.locate();
		}
	}

	@Override
	protected String getPageTitle() {
		return "地图选点";
	}
}
