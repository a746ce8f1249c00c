/*
 * Drives the script-facing login, logout and rating calls as the game's script would, under
 * Robolectric, and checks the exact "listener json" lines the script receives through the Lua
 * bridge, in arrival order. Each test builds a fresh activity and sets it as BelbeVo.theActivity
 * before any call. Dialogs are driven through Robolectric shadows, and the main looper is idled
 * after each step so posted work runs. Google sign-in is played by handing result Intents straight
 * to DYLoginHandlerDayu.onActivityResult.
 */
package com.belbevo.common;

import static com.belbevo.TestLoop.idle;
import static com.belbevo.TestLoop.scriptGot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belbevo.hyqs.tw.R;
import com.belbevo.open.dayu.DYLoginHandlerDayu;
import com.belbevo.open.dayu.DYRateDlg;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 11: the login and rating calls as the game's script makes them. */
@RunWith(RobolectricTestRunner.class)
public class GameSideTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // toMarket starts its intent on this activity, which the rate test then reads back.
        BelbeVo.theActivity = activity;
    }

    /**
     * Asserts the login selector offers only google, picks it and lets the result run.
     */
    private static void pickGoogle() {
        ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"google"}, selector.getItems());
        selector.clickOnItem(0);
        idle();
    }

    /**
     * Extras shaped like a sign-in result: account id, display name and id token.
     */
    private static Intent account(String id, String name, String token) {
        return new Intent().putExtra("id", id).putExtra("displayName", name).putExtra("idToken", token);
    }

    @Test
    public void initSucceedsAndASecondPendingRequestFails() {
        DYLoginMgr.init("{}", 1);
        DYLoginMgr.init("{}", 2);
        // The second init fails before idle runs the first's success, so 2 is listed before 1.
        idle();
        assertEquals(List.of("2 {\"event\":\"EVENT_INIT_FAIL\",\"params\":\"{}\"}",
                "1 {\"event\":\"EVENT_INIT_SUCC\",\"params\":\"{}\"}"), scriptGot());
    }

    @Test
    public void googleLoginReportsTheAccount() throws Exception {
        DYLoginMgr.login("", 3);
        idle();
        pickGoogle();
        // 3001 is the request code the sign-in activity was started with, and the result must echo
        // it back.
        assertEquals(3001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        DYLoginHandlerDayu.getInstance().onActivityResult(3001, Activity.RESULT_OK, account("g1", "Ann", "tok1"));
        List<String> got = scriptGot();
        assertEquals(1, got.size());
        // substring(2) strips the "3 " listener prefix, leaving the event JSON.
        JSONObject event = new JSONObject(got.get(0).substring(2));
        assertEquals("EVENT_LOGIN_SUCC", event.getString("event"));
        JSONObject params = new JSONObject(event.getString("params"));
        // The result maps displayName to id, idToken to token, and id plus _google to name: g1
        // becomes g1_google.
        assertEquals("Ann", params.getString("id"));
        assertEquals("tok1", params.getString("token"));
        assertEquals("g1_google", params.getString("name"));
    }

    @Test
    public void loginFailuresFreeTheSlot() {
        // a request while one is pending fails on its own listener; a cancelled selector fails the pending one
        DYLoginMgr.login("", 4);
        DYLoginMgr.login("", 5);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // a sign-in error toasts its code and fails
        DYLoginMgr.login("", 6);
        idle();
        pickGoogle();
        DYLoginHandlerDayu.getInstance().onActivityResult(3001, Activity.RESULT_CANCELED,
                new Intent().putExtra("statusCode", 7));
        assertEquals("Failed code[7]", ShadowToast.getTextOfLatestToast());
        // a late result with nothing pending is dropped
        DYLoginHandlerDayu.getInstance().onActivityResult(3001, Activity.RESULT_OK, account("g2", "Bob", "tok2"));
        // The list follows the time of each failure: 5 at its call, 4 at the cancel, 6 at the
        // sign-in error; Bob's late result adds no line.
        assertEquals(List.of("5 {\"event\":\"EVENT_LOGIN_FAIL\",\"params\":\"\"}",
                "4 {\"event\":\"EVENT_LOGIN_FAIL\",\"params\":\"\"}",
                "6 {\"event\":\"EVENT_LOGIN_FAIL\",\"params\":\"\"}"), scriptGot());
    }

    @Test
    public void logoutReachesTheRegisteredListener() {
        DYLoginMgr.regLogout("", 8);
        // Logout's own listener 0 gets no event; the notice goes to 8, the listener from
        // regLogout.
        DYLoginMgr.logout("", 0);
        idle();
        assertEquals(List.of("8 {\"event\":\"EVENT_LOGOUT_SUCC\",\"params\":\"\"}"), scriptGot());
    }

    private static void clickInRate(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void rateOpensTheMarketAndEachButtonReports() {
        DYRateDlg.showRate(9);
        clickInRate(R.id.btn_rate);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The rate button also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DYRateDlg.showRate(10);
        clickInRate(R.id.btn_cancel);
        DYRateDlg.showRate(11);
        clickInRate(R.id.btn_skip);
        // with no market to open, rating sends nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        DYRateDlg.showRate(12);
        clickInRate(R.id.btn_rate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("9 {\"event\":\"EVENT_RATE\",\"params\":\"\"}",
                "10 {\"event\":\"EVENT_CANCEL\",\"params\":\"\"}",
                "11 {\"event\":\"EVENT_SKIP\",\"params\":\"\"}"), scriptGot());
    }
}
