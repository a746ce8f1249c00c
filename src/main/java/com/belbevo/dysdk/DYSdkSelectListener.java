/*
 * Receives the method picked in a selector, or which selector was cancelled.
 */
package com.belbevo.dysdk;

public interface DYSdkSelectListener {
	
	public void onSelectLogin(DYSdkHelper.LoginMethod method);
	
	public void onSelectPay(DYSdkHelper.PayMethod method);
	
	public void onCancel(DYSdkHelper.SelectMode mode);

}
