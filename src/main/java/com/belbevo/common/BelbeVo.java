package com.belbevo.common;

import android.app.Activity;

public class BelbeVo {
	
	// the game's activity, set by the host before any script call
	public static Activity theActivity = null;

}
