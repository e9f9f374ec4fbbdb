/*
 * Derives a KMIP object's life cycle state and archived flag from the date attributes it carries.
 * The caller supplies the moment to compare against, so one instant can serve for many objects.
 */
package com.ibm.tklm.server.api.kmip;

import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;

import java.util.Date;

/**
 * Works out the KMIP life cycle state of an object from its dates, by the same rules the
 * state queries of KMIPSQLFactory use.
 */
public class StateHelper {

	private StateHelper() {
	}

	/**
	 * Destroyed and compromised objects report that, whatever their other dates. Otherwise an
	 * object whose deactivation date has been reached is DEACTIVATED, one whose activation date
	 * has been reached is ACTIVE, and any other is PRE_ACTIVE.
	 */
	public static StateType getState(KMIPObject obj, Date now) {
		// Only the presence of the destroy and compromise dates counts; their values are never
		// compared with now.
		boolean destroyed = getDate(obj.getDestroy()) != null;
		boolean compromised = getDate(obj.getCompromise()) != null;
		if (destroyed && compromised) {
			return StateType.DESTROYED_COMPROMISED;
		}
		if (destroyed) {
			return StateType.DESTROYED;
		}
		if (compromised) {
			return StateType.COMPROMISED;
		}
		Date deactivation = getDate(obj.getDeactivation());
		// A date equal to now counts as reached, because only a strictly later date is rejected;
		// e.g. activation yesterday and deactivation tomorrow gives ACTIVE.
		if (deactivation != null && !deactivation.after(now)) {
			return StateType.DEACTIVATED;
		}
		Date activation = getDate(obj.getActivation());
		if (activation != null && !activation.after(now)) {
			return StateType.ACTIVE;
		}
		return StateType.PRE_ACTIVE;
	}

	/**
	 * An object is archived once it carries an archive date.
	 */
	public static boolean isArchived(KMIPObject obj) {
		return obj != null && getDate(obj.getArchive()) != null;
	}

	private static Date getDate(AttributeDate date) {
		if (date == null || date.getValue() == null) {
			return null;
		}
		// Any non-null value is assumed to be an AttributeDateValue; another value type fails with
		// ClassCastException.
		return ((AttributeDate.AttributeDateValue) date.getValue()).getDate();
	}
}
