/*
 * Runs the script-facing calls in game order (login init, Google login, logout, rating and a
 * rewarded video) under Robolectric, and prints each call followed by the bridge events it
 * produced. A static count of lines already printed lets each print show only the new events. The
 * account result and the rate click are played through shadows and a hand-made sign-in Intent.
 */
package com.belbevo.common;

import static com.belbevo.TestLoop.idle;
import static com.belbevo.TestLoop.scriptGot;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belbevo.hyqs.tw.R;
import com.belbevo.open.dayu.DYLoginHandlerDayu;
import com.belbevo.open.dayu.DYRateDlg;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game's part (the host engine and its script) for the script-facing calls, and prints
 * each event the script receives through the engine bridge. Run: mvn -q test -Dtest=ScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExample {

    /**
     * How many bridge lines have been printed; static, so it spans the whole run.
     */
    private static int seen = 0;

    private static void call(String what) {
        System.out.println("> " + what);
    }

    private static void scriptReceives() {
        idle();
        List<String> got = scriptGot();
        for (; seen < got.size(); ++seen) {
            System.out.println("  script listener " + got.get(seen));
        }
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BelbeVo.theActivity = game;

        call("DYLoginMgr.init(\"{}\", 1)");
        DYLoginMgr.init("{}", 1);
        scriptReceives();

        call("DYLoginMgr.login(\"\", 2)");
        DYLoginMgr.login("", 2);
        idle();
        call("the player picks google in the selector");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // The request code the sign-in was started with is read back and echoed in the result.
        int requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;
        call("Google sign-in returns an account; the game hands the result on");
        DYLoginHandlerDayu.getInstance().onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("id", "1234567").putExtra("displayName", "Player One").putExtra("idToken", "id-token"));
        scriptReceives();

        call("DYLoginMgr.regLogout(\"\", 3); DYLoginMgr.logout(\"\", 0)");
        DYLoginMgr.regLogout("", 3);
        DYLoginMgr.logout("", 0);
        scriptReceives();

        call("DYRateDlg.showRate(4), the player taps rate");
        DYRateDlg.showRate(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        // Prints the market URL that toMarket handed to the started activity.
        System.out.println("  opened: " + shadowOf(game).getNextStartedActivity().getDataString());
        scriptReceives();

        call("DYADMgr.init(\"\", 5)");
        DYADMgr.init("", 5);
        scriptReceives();
        // canShow is evaluated inside the printed string, before show.
        call("DYADMgr.canShow(\"0\") -> " + DYADMgr.canShow("0"));
        call("DYADMgr.show(\"0\", 6), the video plays to the end");
        DYADMgr.show("0", 6);
        scriptReceives();
    }
}
