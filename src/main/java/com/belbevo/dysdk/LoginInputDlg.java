/*
 * Runs the login dialog, which offers account login with a phone number and password, guest login,
 * and links that swap to the register or reset dialog. The inputs are prefilled from the cached
 * name and password in DYSDK, and editing the account name empties the password field. Every click
 * sets mLoading, and each path that keeps the dialog open clears it again, so only one action runs
 * at a time. A successful login writes the credentials to prefs, reports the result through
 * DYSdkHelper.revokeLoginResult and closes the dialog.
 */
package com.belbevo.dysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevo.common.unit.DYUnit;
import com.belbevo.common.unit.DYWidgetUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginInputDlg extends Dialog implements View.OnClickListener, DYUnit.Target, TextWatcher {

    protected DYWidgetUnit mWidget = null;

    /**
     * Set at the start of each handled click. It is cleared on validation failure, network
     * failure, a server error, the cached-guest path and the account-login response.
     */
    protected boolean mLoading = false;

    public LoginInputDlg(Context context,int theme){
        super(context,theme);

        this.setContentView(R.layout.dysdk_login_input_dialog2);
        this.setCancelable(false);

        initWidgets();
    }

    protected void initWidgets(){

        mWidget = DYUnit.addUnit(this, DYWidgetUnit.class);
        mWidget.getView(R.id.btn_account_login).setOnClickListener(this);
        mWidget.getView(R.id.btn_guest_login).setOnClickListener(this);

        mWidget.getView(R.id.tv_others_register).setOnClickListener(this);
        mWidget.getView(R.id.tv_forgot_passwd).setOnClickListener(this);

        EditText username = (EditText)mWidget.getView(R.id.account_input);
        EditText passwd = (EditText)mWidget.getView(R.id.password_input);
        // The account field has two watchers: this one hides the markers, and the anonymous one
        // below empties the password.
        username.addTextChangedListener(this);
        // Editing the account name clears the password field
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ((EditText)mWidget.getView(R.id.password_input)).setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwd.addTextChangedListener(this);
        // The name must be set before the password, because changing the name empties the password
        // field.
        username.setText(DYSDK.CACHE_NAME);
        passwd.setText(DYSDK.CACHE_PASS);


        ((TextView)mWidget.getView(R.id.tv_channel_name)).setText(DYSDK.CHANNEL_NAME);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DYUnit.removeAllUnits(this);
    }

    @Override
    public void onClick(View v) {

        if ( mLoading )
            return;

        // Set before dispatch, so a second tap while a request or dialog switch is under way is
        // ignored.
        mLoading = true;

        int id = v.getId();
        if ( id == R.id.btn_account_login ){
            onClickAccountLogin();
        }
        else if ( id == R.id.btn_guest_login ){
            onClickGuestLogin();
        }
        else if ( id == R.id.tv_others_register ){
            DYSdkHelper.showRigisterDlg(this.getContext());
            dismiss();
        }
        else if ( id == R.id.tv_forgot_passwd ){
            DYSdkHelper.showResetDlg(this.getContext());
            dismiss();
        }
    }

    public void onClickGuestLogin(){

        // Stored guest credentials default to empty strings when none have been saved.
        String guestName = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_GUEST_NAME, "");
        String guestPass = DYSdkHelper.getPrefs().getString(DYSDK.TEMP_GUEST_PASS, "");

        // If both are non-empty, the stored guest account is reused without a request. It is
        // copied into the current-login keys, flagged as guest and handed to the auto-login
        // dialog.
        if ( guestName.length() > 0 && guestPass.length() > 0 ){

            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_NAME,guestName).commit();
            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_PASS,guestPass).commit();
            DYSdkHelper.getPrefs().edit().putBoolean(DYSDK.TEMP_IS_GUEST,true).commit();

            DYSdkHelper.showAutoLoginDlg(getContext());

            mLoading = false;

            dismiss();
            return;
        }

        // Otherwise a new guest account is requested; the request carries no parameters.
        String url = "http://platform.sdk.example:9999/Plat/plat/onekeyregister/";

        HashMap<String,String> params = new HashMap<>();
        DYHttpMgr.get(url,params ,new DYHttpMgr.DYHttpHandler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if ( msg.what == DYHttpMgr.ON_RESP_FAIL ){
                    mLoading = false;
                    Toast.makeText(getContext(),R.string.dysdk_network_error,Toast.LENGTH_SHORT).show();
                    return;
                }

                String response = this.getRespData();

                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt("errorCode");
                    String errorMsg = json.optString("errorMsg");

                    // errorCode 0 with data is a success. A nonzero code shows the server message
                    // and keeps the dialog open. Code 0 without data, or a parse error, reaches
                    // the failure report below.
                    if ( 0 == errorCode ) {
                        JSONObject data = json.optJSONObject("data");
                        if ( null != data ){

                            String token = data.optString("token");
                            String _name = data.optString("name");
                            String _password = data.optString("password");
                            String openId = data.optString("openId");
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_NAME,_name).commit();
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_PASS,_password).commit();

                            DYSdkHelper.getPrefs().edit().putBoolean(DYSDK.TEMP_IS_GUEST,true).commit();

                            // The credentials are also saved under the guest keys, so the next
                            // guest login takes the cached path above.
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_GUEST_NAME,_name).commit();
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_GUEST_PASS,_password).commit();

                            DYSdkHelper.revokeLoginResult(
                                    true,new DYSdkLoginResult(openId,token,"")
                            );

                            Toast.makeText(getContext(),R.string.dysdk_guest_login_ok,Toast.LENGTH_SHORT).show();
                            dismiss();

                            return;

                        }

                    }
                    else{

                        mLoading = false;
                        Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when data is missing or the response could not be parsed; the failure is
                // reported and the dialog closes.
                DYSdkHelper.revokeLoginResult(false,null);
                dismiss();
            }

        });



    }

    public void onClickAccountLogin(){

        EditText username = (EditText)mWidget.getView(R.id.account_input);
        EditText passwd = (EditText)mWidget.getView(R.id.password_input);

        String un = username.getEditableText().toString();
        // Each failed check clears mLoading so the user can correct the input and retry, and it
        // shows only that field's marker.
        if ( !DYSdkHelper.isValidMobile(un) ) {
            mWidget.getView(R.id.invalid_username).setVisibility(View.VISIBLE);
            mLoading = false;
            return;
        }

        String pw = passwd.getEditableText().toString();
        if ( !DYSdkHelper.isValidPasswd(pw) ){
            mWidget.getView(R.id.invalid_password).setVisibility(View.VISIBLE);
            mLoading = false;
            return;
        }

        // The input is cached before sending, so a reopened login dialog is prefilled with it even
        // if the login fails.
        DYSDK.CACHE_NAME = un;
        DYSDK.CACHE_PASS = pw;

        String url = "http://platform.sdk.example:9999/Plat/plat/login/";

        HashMap<String,String> params = new HashMap<>();
        params.put("username",un);
        params.put("password",pw);

        DYHttpMgr.get(url,params ,new DYHttpMgr.DYHttpHandler() {

            @Override
            public void handleMessage(Message msg) {
               // Cleared first, so every outcome re-enables clicks.
               mLoading = false;

                if ( msg.what == DYHttpMgr.ON_RESP_FAIL ){
                    Toast.makeText(getContext(),R.string.dysdk_network_error,Toast.LENGTH_SHORT).show();
                    return;
                }

                String response = this.getRespData();

                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt("errorCode");
                    String errorMsg = json.optString("errorMsg");

                    // Same branching as the guest request: success closes, a nonzero code keeps
                    // the dialog open with the server message, and anything else reports failure
                    // and closes.
                    if ( 0 == errorCode ) {
                        JSONObject data = json.optJSONObject("data");
                        if ( null != data ){

                            String token = data.optString("token");
                            String _name = data.optString("name");
                            String _password = data.optString("password");
                            String openId = data.optString("openId");

                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_NAME,_name).commit();
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_PASS,_password).commit();
                            DYSdkHelper.getPrefs().edit().putBoolean(DYSDK.TEMP_IS_GUEST,false).commit();

                            DYSdkHelper.revokeLoginResult(
                                    true,new DYSdkLoginResult(openId,token,"")
                            );

                            Toast.makeText(getContext(),R.string.dysdk_login_ok,Toast.LENGTH_SHORT).show();
                            dismiss();
                            return;

                        }

                    }
                    else{

                        Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                DYSdkHelper.revokeLoginResult(false,null);
                dismiss();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so this does not close it and the back key has no visible
        // effect.
        super.onBackPressed();
    }

    @Override
    public View findView(int id) {
        // Resolves view ids for the unit Target interface by using the dialog's own findViewById.
        return findViewById(id);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any edit in either field hides both markers.
        mWidget.getView(R.id.invalid_username).setVisibility(View.INVISIBLE);
        mWidget.getView(R.id.invalid_password).setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
