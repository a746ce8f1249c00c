/*
 * Sends native results to the game's script as JSON events, and opens URLs in another app.
 */
package com.belbevo.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DYCommon {
	
	// hands {"event", "params"} to the script's listener; a listener below 0 gets nothing
	public static void notifyScriptListener(String event, String params, int listener) {
		if (listener < 0) {
			return;
		}
		JSONObject json = new JSONObject();
		// A failed put is only logged; the script still gets whatever keys were set.
		try {
			json.put("event", event);
			json.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, json.toString());
	}
	
	public static boolean toMarket(String url) {
		try {
			BelbeVo.theActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
