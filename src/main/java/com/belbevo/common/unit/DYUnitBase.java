/*
 * Base class for units managed by DYUnit: subclasses supply onLoad and onDestroy, and DYUnit sets
 * the target before onLoad runs.
 */
package com.belbevo.common.unit;

public abstract class DYUnitBase {
	
	private DYUnit.Target mTarget = null;
	
	protected DYUnitBase() {
		
	}

	public abstract void onLoad();
	
	public abstract void onDestroy();
	
	public void setTarget(DYUnit.Target target) { 
		mTarget = target; 
	}
	
	public DYUnit.Target getTarget() { 
		return mTarget; 
	}
	
}
