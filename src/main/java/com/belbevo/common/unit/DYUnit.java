/*
 * Registry that attaches helper objects (units) to a Target, keyed per target by the unit's class
 * name, so each target holds at most one unit per class. addUnit creates a unit by reflection,
 * sets its target and calls onLoad; removeUnit and removeAllUnits call onDestroy before dropping
 * units. The static map keeps each target referenced until removeAllUnits is called for it.
 */
package com.belbevo.common.unit;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class DYUnit {
	
	public static interface Target {
		public View findView(int id);
	}

	protected static HashMap<Object, HashMap<String, DYUnitBase>> mTargets =
			new HashMap<Object, HashMap<String, DYUnitBase>>();

	/**
	 * On an instantiation failure the exception is printed and null is returned, while the
	 * target's empty map stays registered. Adding the same class twice replaces the earlier unit
	 * without calling its onDestroy.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T addUnit(Target target, Class<T> clazz) {
		HashMap<String, DYUnitBase> units = mTargets.get(target);
		if (units == null) {
			units = new HashMap<String, DYUnitBase>();
			mTargets.put(target, units);
		}
		DYUnitBase unit = null;
		try {
			unit = (DYUnitBase) clazz.newInstance();
			unit.setTarget(target);
			unit.onLoad();
			units.put(clazz.getName(), unit);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return (T) unit;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getUnit(Target target, Class<T> clazz) {
		HashMap<String, DYUnitBase> units = mTargets.get(target);
		if (units == null) {
			return null;
		}
		return (T) units.get(clazz.getName());
	}
	
	public static <T> void removeUnit(Target target, Class<T> clazz) {
		HashMap<String, DYUnitBase> units = mTargets.get(target);
		if (units == null) {
			return;
		}
		DYUnitBase unit = units.get(clazz.getName());
		if (unit != null) {
			unit.onDestroy();
			units.remove(clazz.getName());
		}
	}
	
	public static void removeAllUnits(Target target) {
		HashMap<String, DYUnitBase> units = mTargets.get(target);
		if (units == null) {
			return;
		}
		// Every unit gets onDestroy before the map is cleared; the target's entry is then dropped,
		// so getUnit returns null for it afterwards.
		for (Map.Entry<String, DYUnitBase> entry: units.entrySet()) {
			entry.getValue().onDestroy();
		}
		units.clear();
		mTargets.remove(target);
	}

}
