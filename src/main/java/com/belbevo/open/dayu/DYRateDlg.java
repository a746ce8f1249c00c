/*
 * Shows a rating dialog with rate, cancel and skip buttons and reports which button was pressed to
 * the script listener given to showRate. The listener id is static, so the last showRate call
 * decides where every open dialog reports. Rate opens the store page for this app's package.
 */
package com.belbevo.open.dayu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belbevo.common.DYCommon;
import com.belbevo.common.BelbeVo;
import com.belbevo.hyqs.tw.R;

public class DYRateDlg extends Dialog implements View.OnClickListener{
	
	/**
	 * Static and overwritten by each showRate call.
	 */
	private static int mListener = -1;
	private View mBtnRate = null;
	private View mBtnCancel = null;
	private View mBtnSkip = null;
	
	public static void showRate(int _listener){
		mListener = _listener;
		DYRateDlg dlg = new DYRateDlg(BelbeVo.theActivity,R.style.dysdk_dialog_style);
		dlg.show();
	}
	
	public DYRateDlg(Context context) {
		super(context);
		initDialog();
	}

	public DYRateDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	protected DYRateDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}

	/**
	 * Every constructor calls this, so the dy_rate layout must contain all three button ids, or
	 * setOnClickListener fails on a null view.
	 */
	private void initDialog(){
		setContentView(R.layout.dy_rate);
		
		mBtnRate = findViewById(R.id.btn_rate);
		mBtnRate.setOnClickListener(this);
		
		mBtnCancel = findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		
		mBtnSkip = findViewById(R.id.btn_skip);
		mBtnSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnRate){
			String url = "market://details?id=" + BelbeVo.theActivity.getPackageName();
			// EVENT_RATE is sent only when toMarket reports success, but the dialog closes either
			// way.
			if(DYCommon.toMarket(url)){
				DYCommon.notifyScriptListener("EVENT_RATE", "", mListener);
			}
			dismiss();
		}else if(v == mBtnCancel){
			DYCommon.notifyScriptListener("EVENT_CANCEL", "", mListener);
			// cancel, unlike dismiss, also runs any cancel listener set on the dialog.
			cancel();
		}else if(v == mBtnSkip){
			DYCommon.notifyScriptListener("EVENT_SKIP", "", mListener);
			cancel();
		}
	}

}
