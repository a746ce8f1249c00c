/*
 * Launches DemoActivity under Robolectric against an AccountServer started for the run and walks
 * it as a user would: pick dayu, open register, ask for a verify code, type a password and the
 * server's code, register, then start again so the saved account logs in after 2 s. After each
 * step, screen prints any new toast and the visible texts of the latest dialog, or that it closed.
 * HTTP replies arrive from worker threads, so waits use until rather than a single idle.
 */
package com.belbevo.demo;

import static com.belbevo.TestLoop.idle;
import static com.belbevo.TestLoop.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.dysdk.DYSdkHelper;
import com.belbevo.dysdk.R;
import com.belbevo.stubs.AccountServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo app's start: DemoActivity launched under Robolectric against the account server stand-in,
 * walked through as a user would (register with a verify code, then the automatic login of the saved
 * account), printing each screen and toast. Run: mvn -q test -Dtest=DemoExample
 */
@RunWith(RobolectricTestRunner.class)
public class DemoExample {

    /**
     * Last toast seen, so a toast already printed is not printed again.
     */
    private static String lastToast = null;

    private static void screen() {
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog.isShowing()) {
            System.out.println("screen: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        } else {
            System.out.println("screen: " + dialog.getClass().getSimpleName() + " closed");
        }
    }

    private static void print(View view) {
        // Walks the view tree depth first and prints only visible leaf TextViews, which include
        // EditTexts and Buttons.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty field shows its hint in angle brackets, hint H as <H>; no text and no hint
            // gives <null>, which is skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "<" + text.getHint() + ">";
            if (!shown.equals("<null>")) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
    }

    private static void act(String what, int id) {
        System.out.println("> " + what);
        // Clicks without idling; the next screen or until runs what the click posts.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void type(int id, String text) {
        System.out.println("> type " + text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer();
        server.start();
        try {
            Robolectric.buildActivity(DemoActivity.class).setup();
            ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("selector: " + Arrays.toString(selector.getItems()));
            System.out.println("> pick dayu");
            selector.clickOnItem(0);
            screen();
            act("tap Register", R.id.tv_others_register);
            screen();
            type(R.id.email_input, "13912345678");
            // The button's own label is read, so the printed action matches the screen.
            act("tap " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_verify_code_bg)).getText(),
                    R.id.btn_get_verify_code_bg);
            // The code request goes over HTTP on a worker thread, so this waits for the toast
            // instead of idling once.
            until(() -> "Verify code sent".equals(ShadowToast.getTextOfLatestToast()));
            screen();
            type(R.id.password_input, "demo1234");
            // codeFor reads from the server the code it issued for this phone.
            type(R.id.verify_code_input, server.codeFor("13912345678"));
            act("tap Register now", R.id.btn_reigster_immediately);
            // Registering closes the dialog once the server answers.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            screen();

            System.out.println("\n(the demo is started again, with the account saved)");
            // A second launch reads the account the registration saved in preferences.
            Robolectric.buildActivity(DemoActivity.class).setup();
            System.out.println("> pick dayu");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            screen();
            System.out.println("(2 s later)");
            // The automatic login waits 2 s of looper time before sending its request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            screen();
            System.out.println("saved account: " + DYSdkHelper.getPrefs().getString("TEMP_NAME", ""));
        } finally {
            // Stopped in finally so a failed step does not leave the server running.
            server.stop();
        }
    }
}
