/*
 * Moves a reflective one-string method call onto Android's main thread.
 */
package com.belbevo.common;

import android.os.Handler;
import android.os.Looper;

public class DYThreadHelper {
	
	// calls target's public method methodName(String) on the main thread
	public static void runOnUIThread(final Object target, final String methodName, final String param) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				try {
					target.getClass().getMethod(methodName, String.class).invoke(target, param);
				} catch (Exception e) {
					// Any lookup or invocation error is rethrown on the main thread, so it
					// surfaces there instead of being swallowed.
					throw new RuntimeException(methodName, e);
				}
			}
		});
	}

}
