/*
 * Runs the password reset dialog, which takes a phone number, a new password and an SMS
 * verification code, and reuses the registration layout with its title and main button relabelled.
 * Typing in any of the three inputs hides the error markers that validation shows. The verify-code
 * button is throttled by a handler loop that polls the shared cooldown in DYSdkHelper. The reset
 * request stores the returned credentials, reports the login result and closes the dialog. While
 * that request is pending, mLoading blocks every click. Going back returns to the login dialog.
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
import android.util.Log;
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

public class ForgetPassDlg extends Dialog implements DYUnit.Target,View.OnClickListener,TextWatcher {

    /**
     * Widget helper attached in initWidgets and removed in dismiss; every view lookup in this
     * dialog goes through it.
     */
    protected DYWidgetUnit mWidget = null;

    /**
     * Countdown handler that keeps re-posting to itself while a cooldown remains; dismiss clears
     * its queue so it stops ticking once the dialog is gone.
     */
    protected Handler mHandlerCheck = null;

    protected Button mBtnVerify = null;

    /**
     * Set only by onClickReset, once all input checks pass, and cleared first thing in that
     * request's response handler.
     */
    protected boolean mLoading = false;

    public ForgetPassDlg(Context context,int theme) {
        super(context,theme);

        this.setContentView(R.layout.dysdk_user_reg_dialog2);
        this.setCancelable(false);

        initWidgets();
    }

    protected void initWidgets(){

        // Must run before any getView call below, since they all go through this unit.
        mWidget = DYUnit.addUnit(this,DYWidgetUnit.class);

        mWidget.getView(R.id.btn_back).setOnClickListener(this);
        mWidget.getView(R.id.btn_reigster_immediately).setOnClickListener(this);
        mWidget.getView(R.id.cb_display_passwd).setOnClickListener(this);

        ((TextView)mWidget.getView(R.id.tv_reg_title)).setText(R.string.dysdk_reset_passwd_title);
        ((Button)mWidget.getView(R.id.btn_reigster_immediately)).setText(R.string.dysdk_reset_immediately);

        mBtnVerify = (Button)mWidget.getView(R.id.btn_get_verify_code_bg);

        EditText userName = (EditText)mWidget.getView(R.id.email_input);
        EditText passWord = (EditText)mWidget.getView(R.id.password_input);
        EditText verifyCode = (EditText)mWidget.getView(R.id.verify_code_input);

        // All three inputs share this dialog as watcher, so an edit in any one of them hides all
        // three markers.
        userName.addTextChangedListener(this);
        passWord.addTextChangedListener(this);
        verifyCode.addTextChangedListener(this);

        // Refreshes the verify button countdown every 500 ms until it can be used again
        mHandlerCheck = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                // The remainder is turned into whole seconds by dividing by 1000 and rounding up:
                // 4200 shows 5 and 800 shows 1, so the label never reads 0 while the button is
                // still locked.
                long leftTick = DYSdkHelper.leftTickForGetVerify();
                if (leftTick > 0 ){

                    // The listener is detached and the button disabled so the cooldown cannot be
                    // bypassed by tapping.
                    mBtnVerify.setOnClickListener(null);
                    mBtnVerify.setBackgroundResource(
                            R.drawable.dysdk_btn_code_02);
                    mBtnVerify.setTextColor(getContext().getResources().getColor(
                            R.color.dysdk_verify_disable));

                    String newText = String.format(
                            getContext().getResources().getString(
                                    R.string.dysdk_get_verify_again),
                            (int) Math.ceil(leftTick / 1000.0));
                    mBtnVerify.setText(newText);

                    // Re-posting every 500 ms keeps the seconds label current; the loop ends on
                    // the first tick that finds no time left.
                    sendEmptyMessageDelayed(0,500);
                    mBtnVerify.setEnabled(false);

                }
                else{

                    // The listener has to be re-attached here because the countdown branch removed
                    // it.
                    mBtnVerify.setOnClickListener(ForgetPassDlg.this);

                    mBtnVerify.setBackgroundResource(
                            R.drawable.dysdk_btn_code_01);
                    mBtnVerify.setTextColor(
                            getContext().getResources().getColor(R.color.dysdk_verify_enable)
                    );
                    mBtnVerify.setText(R.string.dysdk_get_verify);
                    mBtnVerify.setEnabled(true);

                }
            }
        };

        // The first check runs at once, so a cooldown still in progress when the dialog opens
        // shows immediately.
        mHandlerCheck.sendEmptyMessage(0);
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DYUnit.removeAllUnits(this);
        // Without this, a pending countdown message would keep re-posting after the dialog closes.
        mHandlerCheck.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

        // Only a pending reset request sets this, so back, verify and the checkbox are all ignored
        // until the response arrives.
        if ( mLoading )
            return;

        int id = v.getId();
        if ( id == R.id.btn_back ){
            Log.d("BelbeVo","btn_back");
            // The login dialog is opened before this one is dismissed.
            DYSdkHelper.showLoginDlg(this.getContext());
            this.dismiss();
        }
        else if ( id == R.id.btn_reigster_immediately ){
            onClickReset();
        }
        else if ( id == R.id.btn_get_verify_code_bg ){
            onClickGetVerify();
        }
        else if ( id == R.id.cb_display_passwd ){
            onCheckDisplayPasswd();
        }
    }

    public void onCheckDisplayPasswd(){

        CheckBox cb = (CheckBox)mWidget.getView(R.id.cb_display_passwd);
        EditText et = (EditText)mWidget.getView(R.id.password_input);

        // Checked shows the password as plain text; unchecked masks it again.
        if ( cb.isChecked() ){
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void onClickGetVerify(){

        // Guards against a click that lands between countdown ticks, before the handler has
        // detached the listener.
        if ( DYSdkHelper.leftTickForGetVerify() > 0 )
            return;

        EditText userName = (EditText)mWidget.getView(R.id.email_input);
        String text = userName.getEditableText().toString();

        // An invalid number only shows the marker, sends nothing and starts no cooldown.
        if ( !DYSdkHelper.isValidMobile(text) ) {
            mWidget.getView(R.id.invalid_username).setVisibility(View.VISIBLE);
            return;
        }

        // The cooldown is saved before sending, so it applies whether or not the request succeeds.
        DYSdkHelper.saveTickForGetVerify();

        HashMap<String,String> params = new HashMap<>();
        params.put("telephone",text);
        DYHttpMgr.get("http://platform.sdk.example:9999/Plat/plat/getidentifycode/",params,new DYHttpMgr.DYHttpHandler() {

            @Override
            public void handleMessage(Message msg) {

                // The success toast needs both a transport success and an errorCode of 0. A
                // transport failure, a nonzero code or an unparsable body all fall through to the
                // failure toast. Because optInt yields 0 when the key is absent, a body without
                // errorCode counts as success.
                if ( msg.what == DYHttpMgr.ON_RESP_SUCC ){

                    String response = this.getRespData();

                    try {
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.optInt("errorCode");

                        if ( 0 == errorCode ){

                            Toast.makeText(getContext(),R.string.dysdk_send_verify_code_succ,Toast.LENGTH_SHORT).show();
                            return;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Toast.makeText(getContext(),R.string.dysdk_send_verify_code_fail,Toast.LENGTH_SHORT).show();


            }

        });

        // This restarts the countdown loop, which may have stopped after its last idle tick, so
        // the button switches to its locked state at once.
        mHandlerCheck.sendEmptyMessage(0);

    }

    /**
     * Phone, password and code are checked in that order. The first that fails shows its marker
     * and stops, so at most one marker appears per attempt.
     */
    public void onClickReset(){

        EditText username = (EditText)mWidget.getView(R.id.email_input);
        EditText passwd = (EditText)mWidget.getView(R.id.password_input);
        EditText verifyCode = (EditText)mWidget.getView(R.id.verify_code_input);

        String un = username.getEditableText().toString();
        if ( !DYSdkHelper.isValidMobile(un) ) {
            mWidget.getView(R.id.invalid_username).setVisibility(View.VISIBLE);
            return;
        }

        String pw = passwd.getEditableText().toString();
        if ( !DYSdkHelper.isValidPasswd(pw) ){
            mWidget.getView(R.id.invalid_passwd).setVisibility(View.VISIBLE);
            return;
        }

        String vc = verifyCode.getEditableText().toString();
        // A code made only of whitespace is rejected.
        if ( vc.trim().length() <= 0 ) {
            mWidget.getView(R.id.invalid_verify_code).setVisibility(View.VISIBLE);
            return;
        }

        mLoading = true;

        HashMap<String,String> params = new HashMap<>();
        params.put("username",un);
        params.put("password",pw);
        params.put("code",vc);

        DYHttpMgr.get("http://platform.sdk.example:9999/Plat/plat/resetpassword/",params ,new DYHttpMgr.DYHttpHandler() {

            @Override
            public void handleMessage(Message msg) {
                mLoading = false;

                // A network failure only shows a toast; the dialog stays open for another try.
                if ( msg.what == DYHttpMgr.ON_RESP_FAIL ){
                    Toast.makeText(getContext(),R.string.dysdk_network_error,Toast.LENGTH_SHORT).show();
                    return;
                }

                String response = this.getRespData();

                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt("errorCode");
                    String errorMsg = json.optString("errorMsg");

                    // errorCode 0 with a data object stores the credentials, reports success and
                    // closes. A nonzero code shows the server message and stays open. Code 0
                    // without data, or a parse error, falls through to the failure report below.
                    if ( 0 == errorCode ) {
                        JSONObject data = json.optJSONObject("data");
                        if ( null != data ){

                            String token = data.optString("token");
                            String _name = data.optString("name");
                            String _password = data.optString("password");
                            String openId = data.optString("openId");
                            // The account is saved as a non-guest account, and each value is
                            // committed separately.
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_NAME,_name).commit();
                            DYSdkHelper.getPrefs().edit().putString(DYSDK.TEMP_PASS,_password).commit();
                            DYSdkHelper.getPrefs().edit().putBoolean(DYSDK.TEMP_IS_GUEST,false).commit();

                            DYSdkHelper.revokeLoginResult(
                                    true,new DYSdkLoginResult(openId,token,""));

                            Toast.makeText(getContext(),R.string.dysdk_reset_ok,Toast.LENGTH_SHORT).show();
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

                // Reached only when data is missing or parsing threw; the failure is reported and
                // the dialog closes.
                DYSdkHelper.revokeLoginResult(false,null);
                dismiss();
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is not cancelable, so super does not close it; routing through onClick opens
        // the login dialog and dismisses this one, unless a reset request is pending.
        onClick(mWidget.getView(R.id.btn_back));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any edit in any watched field hides every marker, whichever field was at fault.
        mWidget.getView(R.id.invalid_username).setVisibility(View.INVISIBLE);
        mWidget.getView(R.id.invalid_passwd).setVisibility(View.INVISIBLE);
        mWidget.getView(R.id.invalid_verify_code).setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
