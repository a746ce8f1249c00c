/*
 * Unit that finds views through its target's findView and caches them by id, so each found view is
 * looked up only once.
 */
package com.belbevo.common.unit;

import android.util.SparseArray;
import android.view.View;

public class DYWidgetUnit extends DYUnitBase {
	
	protected SparseArray<View> mViews = new SparseArray<View>();
	
	public DYWidgetUnit() {
		
	}
	
	public View getView(int id) {
		View view = mViews.get(id);
		// A null result is stored but still reads back as null, so a missing view is looked up
		// again on each call. getTarget must already be set.
		if (view == null) {
			view = getTarget().findView(id);
			mViews.put(id, view);
		}
		return view;
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void onDestroy() {
		
	}

}
