/*
 * Lets the user bind the stored temporary account to a mobile number and password, using a verify
 * code requested for that number. Clicks, the back key and text edits all arrive at this dialog.
 * Field checks run locally and show inline error labels, while valid input goes out by HTTP GET
 * and the reply is handled in a callback. A self-rescheduling handler keeps the verify button
 * disabled and counting down while DYSdkHelper reports cooldown time left, and dismiss stops it.
 */
package com.belbevo.dysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevo.common.unit.DYUnit;
import com.belbevo.common.unit.DYWidgetUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class UserBindDlg 
	extends Dialog
	implements DYUnit.Target, 
			View.OnClickListener, 
			TextWatcher {
	
	/**
	 * Widget unit registered on this dialog; every view lookup goes through it, and dismiss
	 * removes it.
	 */
	protected DYWidgetUnit mWidget = null;
	/**
	 * Drives the verify button's countdown. Each message re-reads the cooldown and, while time is
	 * left, posts the next check 500 ms later.
	 */
	protected Handler mHandlerCheck = null;
	protected Button mBtnVerify = null;
	/**
	 * True from a valid bind submission until its reply arrives. While it is true, onClick returns
	 * at once, so back, bind and verify clicks are all ignored.
	 */
	protected boolean mLoading = false;
	
	public UserBindDlg(Context context, int theme) {
		super(context, theme);
		
		// The content view must be set before initWidgets looks up its views.
		setContentView(R.layout.dysdk_user_reg_dialog2);
		// Because the dialog is not cancelable, the back key does not close it by itself;
		// onBackPressed routes that key through the back button instead.
		setCancelable(false);
		
		initWidgets();
	}
	
	protected void initWidgets() { 
		// define ui
		mWidget = DYUnit.addUnit(this, DYWidgetUnit.class);
		
		// init widgets
		mWidget.getView(R.id.btn_back).setOnClickListener(this);
		mWidget.getView(R.id.btn_reigster_immediately).setOnClickListener(this);
		// The verify button is not wired here; the check handler attaches or detaches its listener
		// depending on the cooldown.
		mWidget.getView(R.id.cb_display_passwd).setOnClickListener(this);
		
		((TextView)mWidget.getView(R.id.tv_reg_title))
			.setText(R.string.dysdk_bind_user_title);
		((Button)mWidget.getView(R.id.btn_reigster_immediately))
			.setText(R.string.dysdk_bind_immediately);
		
		mBtnVerify = (Button)mWidget.getView(R.id.btn_get_verify_code_bg);
		
		// The field with id email_input holds the mobile number.
		EditText etTelephone = (EditText)mWidget.getView(R.id.email_input);
		EditText etPasswd = (EditText)mWidget.getView(R.id.password_input);
		EditText etVerifyCode = (EditText)mWidget.getView(R.id.verify_code_input);
		
		// All three fields share this watcher, so typing in any of them hides every error label.
		etTelephone.addTextChangedListener(this);
		etPasswd.addTextChangedListener(this);
		etVerifyCode.addTextChangedListener(this);
		
		// check handler
		mHandlerCheck = new Handler() {
			public void handleMessage(Message msg) {
				// Example: a remain of 2300 gives 2300/1000.0f = 2.3, which rounds up to 3 in the
				// button text. At 0 or below, the lower path re-enables the button.
				long remain = DYSdkHelper.leftTickForGetVerify();
				
				if (remain > 0) {
					// Dropping the listener as well as disabling the button keeps clicks from
					// reaching onClickGetVerify during the cooldown.
					mBtnVerify.setOnClickListener(null);
					mBtnVerify.setBackgroundResource(R.drawable.dysdk_btn_code_02);
					mBtnVerify.setTextColor(getContext().getResources().getColor(R.color.dysdk_verify_disable));
					String text = String.format(
						getContext().getResources().getString(R.string.dysdk_get_verify_again), 
							(int)Math.ceil(remain/1000.0f)
						);
					
					mBtnVerify.setText(text);
					
					// Polls every 500 ms so the shown count stays close to the real remainder. The
					// loop ends only when remain reaches 0 or dismiss clears the queue.
					sendEmptyMessageDelayed(0, 500);
					
					mBtnVerify.setEnabled(false);
					
					return;
				}
				
				mBtnVerify.setOnClickListener(UserBindDlg.this);
				mBtnVerify.setBackgroundResource(R.drawable.dysdk_btn_code_01);
				mBtnVerify.setTextColor(getContext().getResources().getColor(R.color.dysdk_verify_enable));
				mBtnVerify.setText(R.string.dysdk_get_verify);
				
				mBtnVerify.setEnabled(true);
			}
		};
		
		// The first check runs right away, so a cooldown started earlier shows as soon as the
		// dialog opens.
		mHandlerCheck.sendEmptyMessage(0);
	}

	// DYUnit.Target
	public View findView(int id) {
		return findViewById(id);
	}
	
	public void dismiss() {
		super.dismiss();
		
		// remove units
		DYUnit.removeAllUnits(this);
		// Clears pending countdown messages; otherwise the handler would keep rescheduling itself
		// after the dialog is gone.
		mHandlerCheck.removeCallbacksAndMessages(null);
	}

	public void onClick(View v) {
		if (mLoading) {
			return;
		}
		
		int id = v.getId();
		if (id == R.id.btn_back) {
			// go back
			DYSdkHelper.showAutoLoginDlg(getContext());
			
			dismiss();
		}
		else if (id == R.id.btn_reigster_immediately) {
			// bind
			onClickBind();
		}
		else if (id == R.id.btn_get_verify_code_bg) {
			onClickGetVerify();
		}
		else if (id == R.id.cb_display_passwd) {
			// check display passwd
			onCheckDisplayPasswd();
		}
	}
	
	public void onCheckDisplayPasswd() {
		CheckBox cbDisplayPass = (CheckBox)mWidget.getView(R.id.cb_display_passwd);
		EditText etPasswd = (EditText)mWidget.getView(R.id.password_input);
		
		if (cbDisplayPass.isChecked()) {
			etPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else {
			etPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	public void onClickGetVerify() {
		// verify tick
		long remain = DYSdkHelper.leftTickForGetVerify();
		if (remain > 0) {
			return;
		}
				
		String telephone = ((EditText)mWidget.getView(R.id.email_input)).getEditableText().toString();
		if (!DYSdkHelper.isValidMobile(telephone)) {
			mWidget.getView(R.id.invalid_username).setVisibility(View.VISIBLE);
			
			return;
		}
		
		// The cooldown starts before the request is sent, so it runs even if the request or the
		// server fails.
		DYSdkHelper.saveTickForGetVerify();
		
		// http get
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", telephone);
		
		DYHttpMgr.get(
			"http://login.sdkhost.example:9999/Plat/plat/getidentifycode/", 
			params, 
			new DYHttpMgr.DYHttpHandler() {
				public void handleMessage(Message msg) {
					if (msg.what == DYHttpMgr.ON_RESP_SUCC) {
						String strData = this.getRespData();
						
						try {
							JSONObject jObj = new JSONObject(strData);
							
							// optInt yields 0 when errorCode is missing, so a reply without that
							// key counts as success. A failed request, a nonzero code or an
							// unparsable body all fall through to the failure toast.
							int errorCode = jObj.optInt("errorCode");
							if (errorCode == 0) {
								Toast.makeText(getContext(), R.string.dysdk_send_verify_code_succ, Toast.LENGTH_SHORT).show();
								
								return;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(getContext(), R.string.dysdk_send_verify_code_fail, Toast.LENGTH_SHORT).show();
				}
			}
			);
		
		// Restarts the countdown loop, which is idle whenever remain was 0 at its last check.
		mHandlerCheck.sendEmptyMessage(0);
	}
	
	public void onClickBind() {
		EditText etUsername = (EditText)mWidget.getView(R.id.email_input);
		EditText etPasswd = (EditText)mWidget.getView(R.id.password_input);
		EditText etVerifyCode = (EditText)mWidget.getView(R.id.verify_code_input);
		
		String username = etUsername.getEditableText().toString();
		// Checks run in field order and stop at the first failure, showing only that field's error
		// label.
		if (!DYSdkHelper.isValidMobile(username)) {
			mWidget.getView(R.id.invalid_username).setVisibility(View.VISIBLE);
			return;
		}
		
		String password = etPasswd.getEditableText().toString();
		if (!DYSdkHelper.isValidPasswd(password)) {
			mWidget.getView(R.id.invalid_passwd).setVisibility(View.VISIBLE);
			return;
		}
		
		String verifyCode = etVerifyCode.getEditableText().toString();
		// Only emptiness is checked here; whitespace-only input counts as empty, but the untrimmed
		// value is what gets sent.
		if (verifyCode.trim().length() <= 0) {
			mWidget.getView(R.id.invalid_verify_code).setVisibility(View.VISIBLE);
			return;
		}
		
		mLoading = true;
		
		// current temp account
		String tempName = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_NAME, "");
		String tempPass = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_PASS, "");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oldUsername", tempName);
		params.put("oldPassword", tempPass);
		params.put("newUsername", username);
		params.put("newPassword", password);
		params.put("code", verifyCode);
		
		DYHttpMgr.get(
			"http://login.sdkhost.example:9999/Plat/plat/bindaccount/", 
			params, 
			new DYHttpMgr.DYHttpHandler() {
				public void handleMessage(Message msg) {
					// Cleared before any branch runs, so clicks work again after success, error or
					// network failure.
					mLoading = false;
					
					// On network failure only a toast shows, and the dialog stays open for a
					// retry.
					if (msg.what == DYHttpMgr.ON_RESP_FAIL) {
						Toast.makeText(getContext(), R.string.dysdk_network_error, Toast.LENGTH_SHORT).show();
						return;
					}
					
					String strData = this.getRespData();
					
					try {
						JSONObject jObj = new JSONObject(strData);
						
						// error 
						int errorCode = jObj.optInt("errorCode");
						String errorMsg = jObj.optString("errorMsg");
						// A nonzero code shows the server's errorMsg and also leaves the dialog
						// open.
						if (errorCode != 0) {
							Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						// succ
						JSONObject jData = jObj.optJSONObject("data");
						if (jData != null) {
							String token = jData.optString("token");
							String tempName = jData.optString("name");
							String tempPass = jData.optString("password");
							String openId = jData.optString("openId");
							
							// save
							DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_NAME, tempName).commit();
							DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_PASS, tempPass).commit();
							DYSdkHelper.getPrefs().edit().putBoolean(DYSDK.TEMP_IS_GUEST, false).commit();
							
							DYSdkHelper.getPrefs().edit().remove(DYSDK.TEMP_GUEST_NAME).commit();
							DYSdkHelper.getPrefs().edit().remove(DYSDK.TEMP_GUEST_PASS).commit();
							
							// Reports a successful login carrying the returned openId and token.
							DYSdkHelper.revokeLoginResult(true, new DYSdkLoginResult(openId, token, ""));
							
							Toast.makeText(getContext(), R.string.dysdk_bind_ok, Toast.LENGTH_SHORT).show();
							
							dismiss();
							
							return;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// Reached when errorCode is 0 but data is absent, or when parsing throws. The
					// login is reported as failed and the dialog closes.
					DYSdkHelper.revokeLoginResult(false, null);
					
					dismiss();
				}
			}
			);
	}
	
	@Override
	public void onBackPressed() {
		// Since the dialog is not cancelable, the super call does not close it. The back button's
		// click path then shows the auto-login dialog and dismisses this one, unless a bind
		// request is pending.
		super.onBackPressed();
		
		this.onClick(mWidget.getView(R.id.btn_back));
	}

	// text watcher
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// INVISIBLE rather than GONE keeps each label's space in the layout, so the form does not
		// shift.
		mWidget.getView(R.id.invalid_username).setVisibility(View.INVISIBLE);
		mWidget.getView(R.id.invalid_passwd).setVisibility(View.INVISIBLE);
		mWidget.getView(R.id.invalid_verify_code).setVisibility(View.INVISIBLE);
	}
}
