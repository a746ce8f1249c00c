/*
 * Holds a login outcome (open id, token and an extra param string), set only in the constructor
 * and read through getters. AutoLoginDlg builds one with an empty param.
 */
package com.belbevo.dysdk;

public class DYSdkLoginResult {
	
	private String mOpenId = "";
	private String mToken = "";
	private String mParam = "";
	
	public DYSdkLoginResult(String openId, String token, String param) {
		mOpenId = openId;
		mToken = token;
		mParam = param;
	}
	
	public String getOpenId() {
		return mOpenId;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public String getParam() {
		return mParam;
	}

}
