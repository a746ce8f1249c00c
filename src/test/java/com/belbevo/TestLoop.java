package com.belbevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** Runs the main looper for tests and examples, and reads what the script got through the engine bridge. */
public class TestLoop {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 10 s (replies come from HTTP threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** "listener {json}" for each call of the engine's Lua bridge so far. */
    public static List<String> scriptGot() {
        return ShadowLog.getLogsForTag("LuaBridge").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
