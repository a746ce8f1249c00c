/*
 * Non-cancelable dialog that greets the saved user and, after a delay, logs in with the username
 * and password kept in SDK preferences, reporting the outcome through
 * DYSdkHelper.revokeLoginResult. Its buttons let a guest bind an account or go back to the login
 * dialog, and let a named user switch accounts. Pressing either button sets mCancel, so a pending
 * login step or response is ignored. Views come from a DYWidgetUnit registered with the dialog as
 * its DYUnit target, and dismiss removes that unit.
 */
package com.belbevo.dysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevo.common.unit.DYUnit;
import com.belbevo.common.unit.DYWidgetUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class AutoLoginDlg extends Dialog implements DYUnit.Target, View.OnClickListener {
	
	// 自动登录自动取消标识，点击手动登陆，账户切换则表示取消登陆
	protected boolean mCancel = false;
	
	// UI控件
	protected DYWidgetUnit mWidget = null;

	/**
	 * The content view must be set before initWidgets looks up views. The delayed login is
	 * scheduled as soon as the dialog is constructed.
	 */
	public AutoLoginDlg(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.dysdk_auto_login);
		setCancelable(false);
		
		initWidgets();
		
		tryAutoLogin();
	}
	
	protected void initWidgets() {
		mWidget = DYUnit.addUnit(this, DYWidgetUnit.class);
		
		boolean isGuest = DYSdkHelper.getPrefs().getBoolean(DYSDK.TEMP_IS_GUEST, false);
		
		// 切换账户/绑定账户按钮
		Button btn = (Button) mWidget.getView(R.id.change_accout);
		btn.setOnClickListener(this);
		
		// 注销账户按钮
		btn = (Button) mWidget.getView(R.id.logout_accout);
		btn.setOnClickListener(this);

		// 用户账号
		TextView tv = (TextView) mWidget.getView(R.id.user_account);
		String format = getContext().getString(R.string.dysdk_welcome);
		// btn now holds the logout button, so the visibility changes below apply to it: it is
		// shown for guests and hidden for named users.
		if (isGuest) {
			((Button)mWidget.getView(R.id.change_accout)).setText(R.string.dysdk_bind_text);
			btn.setVisibility(View.VISIBLE);
			tv.setText(String.format(format, 
					getContext().getString(R.string.dysdk_guest_login)));
		} else {
			((Button)mWidget.getView(R.id.change_accout)).setText(R.string.dysdk_switch_text);
			btn.setVisibility(View.INVISIBLE);
			// Falls back to an empty name if none was saved.
			String name = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_NAME, "");
			tv.setText(String.format(format, name));
		}
	}
	
	protected void tryAutoLogin() {
		
		// One handler serves both stages. Message 0, the delayed start, sends the login request
		// with this same handler as its callback. The reply then arrives either as ON_RESP_FAIL or
		// as any other what value, which is parsed as a response.
		DYHttpMgr.DYHttpHandler handler = new DYHttpMgr.DYHttpHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Checked at every stage, so a button press after scheduling stops both the
				// request and the handling of its reply.
				if (mCancel) {
					return;
				}
				
				if (msg.what == 0) {
					String name = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_NAME, "");
					String pass = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_PASS, "");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("username", name);
					params.put("password", pass);
					DYHttpMgr.get(DYSDK.URI_LOGIN, params, this);
				} else if (msg.what == DYHttpMgr.ON_RESP_FAIL) {
					Toast.makeText(getContext(), 
							R.string.dysdk_network_error, Toast.LENGTH_SHORT).show();
					DYSdkHelper.revokeLoginResult(false, null);
				} else {
					// Example: {"errorCode":0,"data":{"openId":"u","token":"t"}} reports success
					// with openId "u", token "t" and an empty param. A missing errorCode reads as
					// 0. A missing data object or a parse error falls through to failure and
					// dismiss.
					String response = getRespData();
					try {
						JSONObject json = new JSONObject(response);
						int errorCode = json.optInt("errorCode");
						String errorMsg = json.optString("errorMsg");
						if (errorCode != 0) {
							Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
							DYSdkHelper.revokeLoginResult(false, null);
							return;
						}
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							String token = data.optString("token");
							String openId = data.optString("openId");
							DYSdkHelper.revokeLoginResult(true, 
									new DYSdkLoginResult(openId, token, ""));
							AutoLoginDlg.this.dismiss();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					DYSdkHelper.revokeLoginResult(false, null);
					AutoLoginDlg.this.dismiss();
				}
			}
		};
		// 非静默模式下延迟2秒
		handler.sendEmptyMessageDelayed(0, DYSdkHelper.isSilent ? 0 : 2 * 1000);
	}
	
	/**
	 * Guests go to the bind dialog and keep their saved data. Named users go to the login dialog,
	 * and their saved name, password and guest flag are removed, each with its own commit.
	 */
	public void onClickChangeAccount() {
		mCancel = true;
		if (DYSdkHelper.getPrefs().getBoolean(DYSDK.TEMP_IS_GUEST, false)) {
			DYSdkHelper.showBindDlg(getContext());
		} else {
			DYSdkHelper.showLoginDlg(getContext());
			//注销登录，清除记录
			DYSdkHelper.getPrefs().edit().remove(DYSDK.TEMP_NAME).commit();
			DYSdkHelper.getPrefs().edit().remove(DYSDK.TEMP_PASS).commit();
			DYSdkHelper.getPrefs().edit().remove(DYSDK.TEMP_IS_GUEST).commit();
		}
		dismiss();
	}
	
	/**
	 * Does nothing for non-guests, whose logout button is hidden. Guests keep their saved data.
	 */
	public void onClickLogoutAccount() {
		if (!DYSdkHelper.getPrefs().getBoolean(DYSDK.TEMP_IS_GUEST, false)) {
			return;
		}
		mCancel = true;
		DYSdkHelper.showLoginDlg(getContext());
		dismiss();
	}

	/**
	 * Used by DYWidgetUnit to resolve views inside this dialog.
	 */
	@Override
	public View findView(int id) {
		return findViewById(id);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		DYUnit.removeAllUnits(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.change_accout) {
			Log.d("BelbeVo", "change_accout");
			onClickChangeAccount();
		} else if (id == R.id.logout_accout) {
			Log.d("BelbeVo", "logout_accout");
			onClickLogoutAccount();
		}
	}

}
