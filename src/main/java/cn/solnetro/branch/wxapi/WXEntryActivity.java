/*
 * Receives results from the WeChat open SDK. When a send-message result comes back with ERR_OK, it
 * records the share of the current order on a background task. Any result other than ERR_OK closes
 * the activity at once. The task shows a loading dialog and calls OrderApi.shareOrder. On success
 * it shows a toast and closes the activity. On error it shows the exception message and closes the
 * activity.
 */
package cn.solnetro.branch.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.insurance.OrderDetailFragment;

import cn.callalin.android.core.ui.DialogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
	private IWXAPI wxApi;
	
	// 用于分享记录
	private long orderId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		   
		// Registers with the same app id string that was used to create the API.
		wxApi.registerApp("WECHAT_APP_ID");
		
		// Passes the launching intent to the SDK, which calls back onReq or onResp on this
		// handler.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Auth responses and every other type except send-message start no recording.
			if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH && resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				// The order id is read from a static field at response time, so it is whichever
				// order was last stored there for sharing.
				orderId = OrderDetailFragment.shareOrderId;
				Log.e("WXEntryActivity", "orderId:" + orderId);
				AsyncExecutor.execute(new ShareRecordTask(this, orderId));
			}
		} else {
			finish();
		}
	}
	
	private void showShareSuccess() {
		DialogUtils.postToast(this, "分享成功");
		finish();
	}
	
	private static class ShareRecordTask extends WeakTask {
		
		private long orderId;
		
	    public ShareRecordTask(WXEntryActivity target, long orderId) {
			super(target);
			this.orderId = orderId;
		}

		@Override
	    public void onStart() {
	        super.onStart();
	        DialogHelper.showLoading((Activity) getTarget());
	    }

		@Override
	    public void onSuccess(Object data) {
	        // call() returns the Boolean from shareOrder, so the cast matches what the task
	        // produced.
	        onShareRecorded((Boolean) data);
	    }

	    @Override
	    public Object call() throws InternalException {
	        return recordShare();
	    }

	    public Boolean recordShare() throws InternalException {
	        return new OrderApi().shareOrder(orderId);
	    }

	    /**
	     * The returned status is not checked. Success is shown, and the activity finishes,
	     * whatever value the server gives.
	     */
	    public void onShareRecorded(Boolean status) {
	        ((WXEntryActivity) getTarget()).showShareSuccess();
	        DialogHelper.hideLoading((Activity) getTarget());
	    }

	    @Override
	    public void onError(Exception e) {
	        super.onError(e);
	        // The toast appends the exception message to the error text, then the loading dialog
	        // is hidden and the activity is closed.
	        DialogUtils.postToast((Context) getTarget(), "分享记录出现一个错误:"
	                + e.getMessage());
	        DialogHelper.hideLoading((Activity) getTarget());
	        ((WXEntryActivity) getTarget()).finish();
	    }
	}
}
