/*
 * Static facade that forwards script-side login requests (init, login, enter, updateEvent, logout)
 * to one handler, and turns that handler's results back into named events for script listeners
 * through DYCommon.notifyScriptListener. Each request carries an int listener id, and the result
 * callbacks pass that id back, except the logout callbacks, which use the id stored earlier by
 * regLogout. The handler is set to the Dayu implementation when the class loads. The nested demo
 * handler shows the expected contract: accept one request at a time, run the work on the UI
 * thread, then report success or failure.
 */
package com.belbevo.common;

import com.belbevo.open.dayu.DYLoginHandlerDayu;

import org.json.JSONException;
import org.json.JSONObject;

public class DYLoginMgr {
	
	/**
	 * Set once when the class loads; each forwarding method skips the call if it is null.
	 */
	private static DYLoginHandler mLoginHandler = DYLoginHandlerDayu.getInstance();
	/**
	 * -1 means no logout listener has been registered yet.
	 */
	private static int mLogoutListener = -1;
	
	public static void init(String params, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.init(params, listener);
		}
	}
	
	public static void login(String params, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.login(params, listener);
		}
	}
	
	public static void enter(String params, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.enter(params, listener);
		}
	}
	
	public static void updateEvent(String params, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.updateEvent(params, listener);
		}
	}
	
	/**
	 * params is ignored; each call replaces the stored id, so only the most recent listener
	 * receives logout events.
	 */
	public static void regLogout(String params, int listener) {
		mLogoutListener = listener;
	}

	public static void logout(String params, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.logout(params, listener);
		}
	}
	
	public static void onInitSucc(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", params, listener);
	}
	
	public static void onInitFail(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", params, listener);
	}
	
	public static void onLoginSucc(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_SUCC", params, listener);
	}
	
	public static void onLoginFail(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_FAIL", params, listener);
	}
	
	/**
	 * The listener argument is ignored; the event goes to the id saved by regLogout, which is -1
	 * if regLogout was never called.
	 */
	public static void onLogoutSucc(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGOUT_SUCC", params, mLogoutListener);
	}
	
	public static void onLogoutFail(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGOUT_FAIL", params, mLogoutListener);
	}
	
	/**
	 * Contract every login backend fulfils; implementations report back through the static onXxx
	 * callbacks, passing along the listener id they received.
	 */
	public interface DYLoginHandler {
		public void init(String params, int listener);
		public void login(String params, int listener);
		public void enter(String params, int listener);
		public void updateEvent(String params, int listener);
		public void logout(String params, int listener);
	}
	
	/**
	 * mListener doubles as a busy flag: -1 means idle, and any other value means an init or login
	 * is in progress, so a second request fails at once with its own listener.
	 */
	private static class DYLoginHandlerDemo implements DYLoginHandler {
		
		private static DYLoginHandlerDemo mInstance = null;
		private int mListener = -1;
		
		public static DYLoginHandlerDemo getInstance() {
			if (mInstance == null) {
				mInstance = new DYLoginHandlerDemo();
			}
			return mInstance;
		}

		@Override
		public void init(final String params, int listener) {
			if (mListener != -1) {
				DYLoginMgr.onInitFail(params, listener);
				return;
			}
			mListener = listener;
			// The work is named by the string "doInit", so the method name and this string must
			// stay in step.
			DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
		}

		public void doInit(String params) {
			DYLoginMgr.onInitSucc(params, mListener);
			// Reset only after notifying, so the next init or login is accepted.
			mListener = -1;
		}

		@Override
		public void login(String params, int listener) {
			if (mListener != -1) {
				DYLoginMgr.onLoginFail(params, listener);
				return;
			}
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doLogin", params);
		}

		/**
		 * Reports success with a payload whose id, token, name and param keys are all empty
		 * strings.
		 */
		public void doLogin(String params) {
			JSONObject json = new JSONObject();
			try {
				json.put("id", "");
				json.put("token", "");
				json.put("name", "");
				json.put("param", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DYLoginMgr.onLoginSucc(json.toString(), mListener);
			mListener = -1;
		}

		@Override
		public void enter(String params, int listener) {
			// Unlike init and login, enter does not check or set the busy flag.
			DYThreadHelper.runOnUIThread(mInstance, "doEnter", params);
		}

		public void doEnter(String params) {
			
		}

		@Override
		public void updateEvent(String params, int listener) {
			//Do Nothing
		}

		@Override
		public void logout(String params, int listener) {
			//Do Nothing
		}
		
	}

}
