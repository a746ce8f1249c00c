package com.belbevo.common;

import static com.belbevo.TestLoop.idle;
import static com.belbevo.TestLoop.scriptGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12, from a state where no ad has loaded yet (no other test touches the ad slots). */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void rewardedVideoReachesTheScript() {
        BelbeVo.theActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // show before any load fails, and the script is told
        DYADMgr.show("1", 12);
        // with no slot ready, canShow starts a load of slot 0
        assertFalse(DYADMgr.canShow(""));
        idle();
        assertTrue(DYADMgr.canShow("0"));

        DYADMgr.init("", 12);
        idle();
        assertTrue(DYADMgr.canShow("1"));
        DYADMgr.show("1", 13);
        idle();
        assertEquals(List.of("12 {\"event\":\"EVENT_AD_FAIL\",\"params\":\"ad not inited - 1\"}",
                "13 {\"event\":\"EVENT_AD_REWARD\",\"params\":\"1\"}",
                "13 {\"event\":\"EVENT_AD_CLOSE\",\"params\":\"\"}"), scriptGot());
        // closing reloads the slot for the next show
        assertTrue(DYADMgr.canShow("1"));
    }
}
