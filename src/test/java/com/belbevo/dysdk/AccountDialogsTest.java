/*
 * Exercises the account SDK's dialogs against one AccountServer shared by the class, from the
 * demo's login selector through account login, guest login, registration, password reset,
 * automatic login and guest binding. Each test gets a fresh activity, resets the static
 * verify-code timestamp and cached credentials in DYSDK, and records listener callbacks as strings
 * in results. Dialog actions go through the latest dialog, found by id; waits for server replies
 * poll with until, since answers are posted from HTTP worker threads. Preferences are read and
 * written directly to set up or check the saved account.
 */
package com.belbevo.dysdk;

import static com.belbevo.TestLoop.idle;
import static com.belbevo.TestLoop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.common.unit.DYUnit;
import com.belbevo.demo.DemoActivity;
import com.belbevo.stubs.AccountServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 7: the demo start and the account dialogs, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    /**
     * Started once for the class; serverDownShowsANetworkError stops it and starts it again in
     * finally, so later tests still reach it.
     */
    private static AccountServer server;
    private Activity activity;
    /**
     * Listener outcomes in order, as ok plus open id, failed or logout; tests wait on its size.
     */
    private final List<String> results = new ArrayList<>();
    private final DYSdkLoginListener listener = new DYSdkLoginListener() {
        public void onLoginSuccess(DYSdkLoginResult result) {
            results.add("ok " + result.getOpenId());
        }

        public void onLoginFailed() {
            results.add("failed");
        }

        public void onLogout() {
            results.add("logout");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AccountServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYSdkHelper.init(activity, false);
        // These DYSDK fields are static and outlive the activity, so each test resets them; a
        // timestamp left from an earlier test would keep the code button in its countdown.
        DYSDK.TICK_GET_VERIFY = 0;
        DYSDK.CACHE_NAME = "";
        DYSDK.CACHE_PASS = "";
    }

    /**
     * Each helper below acts on the latest dialog, which follows the SDK as it swaps one dialog
     * for another.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so navigation and posted UI work have run before the next assertion;
     * HTTP replies still need until.
     */
    private static void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static int visibility(int id) {
        return dialog().findViewById(id).getVisibility();
    }

    private static SharedPreferences prefs() {
        return DYSdkHelper.getPrefs();
    }

    /**
     * Polls because server answers arrive from a worker thread and toast only once posted back.
     */
    private static void untilToast(String toast) throws InterruptedException {
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void untilResults(int count) throws InterruptedException {
        until(() -> results.size() == count);
    }

    /** Asks for a verify code for the phone in the open dialog and types it in. */
    private static void getVerifyCode(String phone) throws InterruptedException {
        type(R.id.email_input, phone);
        click(R.id.btn_get_verify_code_bg);
        untilToast("Verify code sent");
        // Leaves the code typed but not submitted; the toast means the server issued a code that
        // codeFor can read.
        type(R.id.verify_code_input, server.codeFor(phone));
    }

    @Test
    public void demoStartOffersDayuAndFacebook() {
        Robolectric.buildActivity(DemoActivity.class).setup();
        ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("dayu", selector.getItems()[0]);
        assertEquals("facebook", selector.getItems()[1]);
        selector.clickOnItem(0);
        idle();
        assertEquals("onSelectLogin: dayu", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof LoginInputDlg);

        Robolectric.buildActivity(DemoActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("onCancel: login", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountLoginChecksInputAndSavesTheAccount() throws Exception {
        // Registered on the server only; preferences hold no account, so login opens the input
        // dialog.
        server.addAccount("13800000002", "secret2");
        DYSdkHelper.login(activity, listener);
        Dialog login = dialog();
        // 1380000x contains a letter, so the input is rejected with no wait for a reply and the
        // invalid marker shows.
        type(R.id.account_input, "1380000x");
        click(R.id.btn_account_login);
        assertEquals(View.VISIBLE, visibility(R.id.invalid_username));
        type(R.id.account_input, "13800000002");
        // five5 has 5 characters, one fewer than isValidPasswd accepts.
        type(R.id.password_input, "five5");
        click(R.id.btn_account_login);
        assertEquals(View.VISIBLE, visibility(R.id.invalid_password));
        // a wrong password is answered by the server and the dialog stays
        type(R.id.password_input, "wrongpass");
        click(R.id.btn_account_login);
        untilToast("wrong account or password");
        assertTrue(login.isShowing());

        type(R.id.password_input, "secret2");
        click(R.id.btn_account_login);
        untilResults(1);
        assertTrue(results.get(0).startsWith("ok "));
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // A successful login saves the name and password and marks the account as not a guest,
        // which is what automatic login later reads.
        assertEquals("13800000002", prefs().getString(DYSDK.TEMP_NAME, ""));
        assertEquals("secret2", prefs().getString(DYSDK.TEMP_PASS, ""));
        assertFalse(prefs().getBoolean(DYSDK.TEMP_IS_GUEST, true));
        assertFalse(login.isShowing());
        // the dismissed dialog is no longer held by its units
        Field targets = DYUnit.class.getDeclaredField("mTargets");
        targets.setAccessible(true);
        assertFalse(((Map<?, ?>) targets.get(null)).containsKey(login));
    }

    @Test
    public void serverDownShowsANetworkError() throws Exception {
        // With the server stopped the request cannot connect, which ends in the network-error
        // toast while the dialog stays and no callback fires.
        server.stop();
        try {
            DYSdkHelper.login(activity, listener);
            type(R.id.account_input, "13800000009");
            type(R.id.password_input, "secret9");
            click(R.id.btn_account_login);
            untilToast("Network error, please try again");
            assertTrue(dialog().isShowing());
            assertTrue(results.isEmpty());
        } finally {
            server.start();
        }
    }

    @Test
    public void guestLoginRegistersOnceThenLogsInAutomatically() throws Exception {
        DYSdkHelper.login(activity, listener);
        // Guest login with nothing saved asks the server for a new guest and saves its name as
        // both guest name and account name.
        click(R.id.btn_guest_login);
        untilResults(1);
        assertEquals("Logged in as a guest", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(DYSDK.TEMP_IS_GUEST, false));
        String guest = prefs().getString(DYSDK.TEMP_GUEST_NAME, "");
        assertTrue(guest.length() > 0);
        assertEquals(guest, prefs().getString(DYSDK.TEMP_NAME, ""));

        // the saved guest goes to automatic login instead of a new one-key register
        prefs().edit().remove(DYSDK.TEMP_NAME).remove(DYSDK.TEMP_PASS).commit();
        DYSdkHelper.showLoginDlg(activity);
        click(R.id.btn_guest_login);
        assertTrue(dialog() instanceof AutoLoginDlg);
        assertEquals(guest, prefs().getString(DYSDK.TEMP_NAME, ""));
        // The automatic login fires after 2 s of looper time and logs in the same guest, so both
        // results match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        untilResults(2);
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void registerWithAVerifyCode() throws Exception {
        DYSdkHelper.login(activity, listener);
        click(R.id.tv_others_register);
        click(R.id.btn_back);
        assertTrue(dialog() instanceof LoginInputDlg);
        click(R.id.tv_others_register);
        assertTrue(dialog() instanceof UserRegDlg);
        assertEquals("Register", text(R.id.tv_reg_title));

        // The show-password box toggles the field between plain and masked text.
        click(R.id.cb_display_passwd);
        EditText password = (EditText) dialog().findViewById(R.id.password_input);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.cb_display_passwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        getVerifyCode("13800000004");
        Button verify = (Button) dialog().findViewById(R.id.btn_get_verify_code_bg);
        assertFalse(verify.isEnabled());
        assertEquals("Again in 60 s", verify.getText().toString());
        // the countdown ends after 60 s
        DYSDK.TICK_GET_VERIFY -= DYSDK.TICK_GET_VERIFY_MAX;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(verify.isEnabled());
        assertEquals("Get code", verify.getText().toString());

        type(R.id.password_input, "secret4");
        // The code getVerifyCode typed is kept to submit after the failing attempts.
        String code = text(R.id.verify_code_input);
        type(R.id.verify_code_input, "");
        click(R.id.btn_reigster_immediately);
        // An empty code is caught without a request.
        assertEquals(View.VISIBLE, visibility(R.id.invalid_verify_code));
        type(R.id.verify_code_input, "1");
        click(R.id.btn_reigster_immediately);
        // A wrong code reaches the server, which answers with its own error.
        untilToast("wrong verify code");

        type(R.id.verify_code_input, code);
        click(R.id.btn_reigster_immediately);
        untilResults(1);
        assertEquals("Registered and logged in", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000004", prefs().getString(DYSDK.TEMP_NAME, ""));
        assertEquals("secret4", prefs().getString(DYSDK.TEMP_PASS, ""));
    }

    @Test
    public void resetPasswordLogsIn() throws Exception {
        // The old password is never used; the verify code alone allows setting newpass5.
        server.addAccount("13800000005", "oldpass5");
        DYSdkHelper.login(activity, listener);
        click(R.id.tv_forgot_passwd);
        assertTrue(dialog() instanceof ForgetPassDlg);
        assertEquals("Reset password", text(R.id.tv_reg_title));
        getVerifyCode("13800000005");
        type(R.id.password_input, "newpass5");
        click(R.id.btn_reigster_immediately);
        untilResults(1);
        assertEquals("Password reset, logged in", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass5", prefs().getString(DYSDK.TEMP_PASS, ""));
    }

    @Test
    public void automaticLoginOfASavedAccount() throws Exception {
        server.addAccount("13800000006", "secret6");
        // Saving the name and password first is what makes login choose the automatic dialog.
        prefs().edit().putString(DYSDK.TEMP_NAME, "13800000006").putString(DYSDK.TEMP_PASS, "secret6").commit();
        DYSdkHelper.login(activity, listener);
        Dialog auto = dialog();
        assertTrue(auto instanceof AutoLoginDlg);
        assertEquals("Welcome, 13800000006", text(R.id.user_account));
        assertEquals("Switch account", text(R.id.change_accout));
        assertEquals(View.INVISIBLE, visibility(R.id.logout_accout));
        // 1900 ms is just short of the 2 s wait, so nothing has been sent; the next 100 ms crosses
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        untilResults(1);
        assertTrue(results.get(0).startsWith("ok "));
        assertFalse(auto.isShowing());

        // silent: at once
        DYSdkHelper.init(activity, true);
        DYSdkHelper.login(activity, listener);
        // No idleFor is needed: silent mode skips the wait, so only the server reply is awaited.
        untilResults(2);

        // a saved password the server refuses fails the login
        prefs().edit().putString(DYSDK.TEMP_PASS, "stale66").commit();
        DYSdkHelper.login(activity, listener);
        untilResults(3);
        assertEquals("failed", results.get(2));
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());

        // switching account cancels the login and forgets the saved account
        DYSdkHelper.init(activity, false);
        DYSdkHelper.login(activity, listener);
        click(R.id.change_accout);
        assertTrue(dialog() instanceof LoginInputDlg);
        assertEquals("", prefs().getString(DYSDK.TEMP_NAME, ""));
        // 3 s more of looper time shows the cancelled automatic login never fires: the count stays
        // at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, results.size());

        // a guest can log out to the login dialog
        prefs().edit().putString(DYSDK.TEMP_NAME, "13800000006").putString(DYSDK.TEMP_PASS, "secret6")
                .putBoolean(DYSDK.TEMP_IS_GUEST, true).commit();
        DYSdkHelper.login(activity, listener);
        assertEquals("Welcome, Guest login", text(R.id.user_account));
        assertEquals(View.VISIBLE, visibility(R.id.logout_accout));
        click(R.id.logout_accout);
        assertTrue(dialog() instanceof LoginInputDlg);
    }

    @Test
    public void bindAGuestAccount() throws Exception {
        DYSdkHelper.login(activity, listener);
        // A guest login first, so the next login opens the automatic dialog in its guest form,
        // whose second link binds instead of switching.
        click(R.id.btn_guest_login);
        untilResults(1);
        DYSdkHelper.login(activity, listener);
        assertEquals("Bind account", text(R.id.change_accout));
        click(R.id.change_accout);
        assertTrue(dialog() instanceof UserBindDlg);
        click(R.id.btn_back);
        assertTrue(dialog() instanceof AutoLoginDlg);
        click(R.id.change_accout);
        assertEquals("Bind guest account", text(R.id.tv_reg_title));

        getVerifyCode("13800000007");
        type(R.id.password_input, "secret7");
        click(R.id.btn_reigster_immediately);
        untilResults(2);
        assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
        // Binding keeps the same open id, so the second result equals the first.
        assertEquals(results.get(0), results.get(1));
        assertEquals("13800000007", prefs().getString(DYSDK.TEMP_NAME, ""));
        assertFalse(prefs().getBoolean(DYSDK.TEMP_IS_GUEST, true));
        // Binding turns the guest into the phone account: the name is replaced, the flag cleared
        // and the guest name removed.
        assertFalse(prefs().contains(DYSDK.TEMP_GUEST_NAME));
    }
}
