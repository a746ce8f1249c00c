/*
 * Callback for the outcome of an account login and for logout.
 */
package com.belbevo.dysdk;

public interface DYSdkLoginListener {
	
	public void onLoginSuccess(DYSdkLoginResult result);
	
	public void onLoginFailed();
	
	public void onLogout();

}
