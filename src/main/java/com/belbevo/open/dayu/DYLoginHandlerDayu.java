/*
 * Handles init, login and logout requests from DYLoginMgr by driving the Dayu SDK and Google
 * Sign-In on the UI thread. It is used through the singleton from getInstance. The field mListener
 * holds the pending request's listener id, with -1 meaning idle. Init and login share that slot,
 * so a request that arrives while another is pending fails at once. Login opens the SDK's
 * selection dialog, and a Google result comes back only when the host activity forwards it to
 * onActivityResult. Completion paths report to DYLoginMgr and put mListener back to -1.
 */
package com.belbevo.open.dayu;

import android.content.Intent;
import android.widget.Toast;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYThreadHelper;
import com.belbevo.dysdk.DYSdkHelper;
import com.belbevo.dysdk.DYSdkLoginListener;
import com.belbevo.dysdk.DYSdkLoginResult;
import com.belbevo.dysdk.DYSdkSelectListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class DYLoginHandlerDayu implements DYLoginMgr.DYLoginHandler {
	private static DYLoginHandlerDayu mInstance = null;
	private int mListener = -1;
	public GoogleSignInClient mGoogleApiClient = null;
	private GoogleSignInOptions mGoogleLoginOptions = null;
	private DYGoogleLoginListener mGoogleApiListener = new DYGoogleLoginListener();
	
	public static DYLoginHandlerDayu getInstance(){
		if(mInstance == null){
			mInstance = new DYLoginHandlerDayu();
		}
		return mInstance;
	}
	
	@Override
	public void init(String _json, int _listener) {
		// A listener id other than -1 means an init or login is still pending, so this request is
		// failed with its own listener and the pending one is left alone.
		if(mListener != -1){
			DYLoginMgr.onInitFail(_json, _listener);
		}else{
			mListener = _listener;
			// The work is handed to the UI thread as the instance plus a method name, so doInit
			// must keep this exact name and stay public.
			DYThreadHelper.runOnUIThread(mInstance, "doInit", _json);
		}
	}
	
	public void doInit(String _json){
		sdkInit(_json);
	}
	
	@Override
	public void login(String _json, int _listener) {
		if(mListener != -1){
			DYLoginMgr.onLoginFail(_json, _listener);
		}else{
			mListener = _listener;
			DYThreadHelper.runOnUIThread(mInstance, "doLogin", _json);
		}
	}
	
	public void doLogin(String _json){
		sdkLogin(_json);
	}

	@Override
	public void logout(String _json, int _listener) {
		DYThreadHelper.runOnUIThread(mInstance, "doLogout", _json);
	}
	
	public void doLogout(String _json){
		sdkLogout();
	}

	@Override
	public void enter(String _json, int _listener) {

	}

	@Override
	public void updateEvent(String _json, int _listener) {

	}
	
	private void sdkInit(String _json){
		DYSdkHelper.init(BelbeVo.theActivity, false);
		// Success is reported as soon as the SDK init call returns, and the slot is freed right
		// after so a login can follow.
		DYLoginMgr.onInitSucc(_json, mListener);
		mListener = -1;
	}
	
	private void sdkLogin(String _json){
		// Only Google is offered in the selection dialog, but the switch below also handles the
		// dayu and facebook choices.
		DYSdkHelper.LoginMethod[] methods = new DYSdkHelper.LoginMethod[] { DYSdkHelper.LoginMethod.google };
		DYSdkHelper.selectLogin(BelbeVo.theActivity, new DYSdkSelectListener() {

			@Override
			public void onSelectLogin(DYSdkHelper.LoginMethod _method) {
				switch (_method) {
					case dayu:
						sdkLoginDayu();
						break;
					case google:
						sdkLoginGoogle();
						break;
					case facebook:
						break;
					default:
						// Any unhandled method fails the pending login and frees the slot, the
						// same way a cancel does.
						DYLoginMgr.onLoginFail("", mListener);
						mListener = -1;
						break;
				}
			}

			@Override
			public void onSelectPay(DYSdkHelper.PayMethod _method) {
			}

			@Override
			public void onCancel(DYSdkHelper.SelectMode _mode) {
				DYLoginMgr.onLoginFail("", mListener);
				mListener = -1;
			}

		}, methods);
	}
	
	private void sdkLoginGoogle(){
		// The options and the client are built on the first Google login and then reused;
		// sdkLogout relies on the client to sign out.
		if(mGoogleLoginOptions == null){
			mGoogleLoginOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		                .requestEmail()
		                .requestId()
		                .build();
		}
		if(mGoogleApiClient == null){
			mGoogleApiClient = GoogleSignIn.getClient(BelbeVo.theActivity, mGoogleLoginOptions);
		}
		Intent signInIntent = mGoogleApiClient.getSignInIntent();
	    // Request code 3001 must match the check in onActivityResult, or the result is never read.
	    BelbeVo.theActivity.startActivityForResult(signInIntent, 3001);
	}

	private void sdkLoginDayu()
	{
		DYSdkHelper.login(BelbeVo.theActivity, new DYSdkLoginListener() {

			@Override
			public void onLoginSuccess(DYSdkLoginResult result) {
				JSONObject json = new JSONObject();
				try {
					// The Dayu result leaves id empty and builds name from the openId, so an
					// openId of abc is sent as abc_dayu.
					json.put("id", "");
					json.put("token", result.getToken());
					json.put("name", result.getOpenId() + "_dayu");
					json.put("param", result.getParam());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If a put throws, the object is still sent with whatever fields were set before
				// the failure.
				DYLoginMgr.onLoginSucc(json.toString(), mListener);
				mListener = -1;
			}

			@Override
			public void onLoginFailed() {
				DYLoginMgr.onLoginFail("", mListener);
				mListener = -1;
			}

			@Override
			public void onLogout() {
				// A logout raised by the SDK is reported with listener -1 because it is not tied
				// to any pending request.
				DYLoginMgr.onLogoutSucc("", -1);
			}

		});
	}
	
	private void sdkLogout(){
		if(mGoogleApiClient != null){
			mGoogleApiClient.signOut();
		}
		// Logout is reported as successful at once, whether or not a Google client exists, and
		// without waiting for signOut to finish.
		DYLoginMgr.onLogoutSucc("", -1);
	}
	
	

	private class DYGoogleLoginListener implements GoogleApiClient.OnConnectionFailedListener{
		@Override
		public void onConnectionFailed(ConnectionResult result) {

		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A null client means no Google login was started here, so results with code 3001 are
		// ignored in that case.
		if(mGoogleApiClient != null && requestCode == 3001){
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount result = task.getResult(ApiException.class);

				// The account id gets a suffix, so an id of 123 becomes 123_google.
				String id = result.getId() + "_google";
				String name = result.getDisplayName();
				String token = result.getIdToken();
				String param = "";

				afterLogin(true, name, token, id, param);
			} catch (ApiException e) {
				// The status code from the exception is shown to the user before the login is
				// failed.
				Toast.makeText(BelbeVo.theActivity,String.format("Failed code[%d]", e.getStatusCode()), Toast.LENGTH_SHORT).show();

				afterLogin(false, "", "", "", "");
			}

		}
	}
	
	// The display name goes under "id" and the account key under "name"
	private void afterLogin(boolean _succ, String _id, String _token, String _name, String _param){
		// A negative listener means no login is pending, for example when a result arrives after a
		// cancel already freed the slot, so nothing is reported.
		if(mListener < 0){
			return;
		}
		
		if(_succ){
			JSONObject json = new JSONObject();
			try { 
				json.put("id", _id);
				json.put("token", _token);
				json.put("name", _name);
				json.put("param", _param);
				DYLoginMgr.onLoginSucc(json.toString(), mListener);
				mListener = -1;
				// The return skips the failure report below; if a put throws, control falls
				// through and the login is failed instead.
				return;
			}catch(JSONException e) {
				e.printStackTrace();

			}
		}

		DYLoginMgr.onLoginFail("", mListener);
		mListener = -1;
	}
}
