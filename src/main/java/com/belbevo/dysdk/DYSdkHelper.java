/*
 * Holds the account SDK's shared state and entry points: the activity from init backs the
 * preferences, and login picks the automatic or the input dialog by whether a name and password
 * are saved. revokeLoginResult passes an outcome to the one listener kept from the last login
 * call. It also checks phone and password input and times the verify-code cooldown from a static
 * timestamp. init must run before getPrefs or login, as both read the stored activity.
 */
package com.belbevo.dysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class DYSdkHelper {
	
	public enum LoginMethod { dayu, facebook, google }
	
	// what a cancelled selector reports
	public enum SelectMode { login, pay }
	
	public enum PayMethod { }
	
	// silent mode: automatic login without the 2 s wait
	public static boolean isSilent = false;
	
	private static Activity mActivity = null;
	private static DYSdkLoginListener mLoginListener = null;
	
	public static void init(Activity activity, boolean silent) {
		mActivity = activity;
		isSilent = silent;
	}
	
	public static SharedPreferences getPrefs() {
		return mActivity.getSharedPreferences("dysdk", Context.MODE_PRIVATE);
	}
	
	public static void selectLogin(Activity activity, final DYSdkSelectListener listener, final LoginMethod[] methods) {
		String[] items = new String[methods.length];
		for (int i = 0; i < methods.length; ++i) {
			// Enum names become the labels, so item i is methods[i]: [dayu, facebook] shows dayu,
			// then facebook.
			items[i] = methods[i].toString();
		}
		new AlertDialog.Builder(activity)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onSelectLogin(methods[which]);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel(SelectMode.login);
				}
			})
			.show();
	}
	
	// a saved account logs in automatically, else the account is asked for
	public static void login(Activity activity, DYSdkLoginListener listener) {
		mLoginListener = listener;
		String name = getPrefs().getString(DYSDK.TEMP_NAME, "");
		String pass = getPrefs().getString(DYSDK.TEMP_PASS, "");
		// Both must be non-empty; a saved name with an empty password goes to the input dialog.
		if (name.length() > 0 && pass.length() > 0) {
			showAutoLoginDlg(activity);
		} else {
			showLoginDlg(activity);
		}
	}
	
	public static void revokeLoginResult(boolean succ, DYSdkLoginResult result) {
		// Without a prior login call there is no listener and the result is dropped.
		if (mLoginListener == null) {
			return;
		}
		if (succ) {
			mLoginListener.onLoginSuccess(result);
		} else {
			mLoginListener.onLoginFailed();
		}
	}
	
	public static void showLoginDlg(Context context) {
		new LoginInputDlg(context, R.style.dysdk_dialog_style).show();
	}
	
	public static void showAutoLoginDlg(Context context) {
		new AutoLoginDlg(context, R.style.dysdk_dialog_style).show();
	}
	
	public static void showRigisterDlg(Context context) {
		new UserRegDlg(context, R.style.dysdk_dialog_style).show();
	}
	
	public static void showResetDlg(Context context) {
		new ForgetPassDlg(context, R.style.dysdk_dialog_style).show();
	}
	
	public static void showBindDlg(Context context) {
		new UserBindDlg(context, R.style.dysdk_dialog_style).show();
	}
	
	public static boolean isValidMobile(String mobile) {
		// 8 to 15 ASCII digits and nothing else: 13912345678 passes, 1380000x fails.
		return mobile != null && mobile.matches("[0-9]{8,15}");
	}
	
	public static boolean isValidPasswd(String passwd) {
		// 6 to 16 non-whitespace characters: five5 has 5 and fails.
		return passwd != null && passwd.matches("\\S{6,16}");
	}
	
	// milliseconds until a verify code may be asked for again
	public static long leftTickForGetVerify() {
		// Time left is the stamp plus the cooldown length minus now, never below 0.
		return Math.max(0, DYSDK.TICK_GET_VERIFY + DYSDK.TICK_GET_VERIFY_MAX - System.currentTimeMillis());
	}
	
	public static void saveTickForGetVerify() {
		DYSDK.TICK_GET_VERIFY = System.currentTimeMillis();
	}

}
