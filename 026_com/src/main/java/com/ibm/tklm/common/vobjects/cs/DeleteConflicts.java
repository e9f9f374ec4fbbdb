/*
 * Accumulates Conflict objects for deletions during an import and reports whether any were found.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;

import java.util.ArrayList;
import java.util.List;

/**
 * The conflicts found for objects that an import would delete.
 */
public class DeleteConflicts {

	private List<Conflict> conflicts = new ArrayList<Conflict>();

	public void add(Conflict conflict) {
		conflicts.add(conflict);
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	/**
	 * Returns true once add has been called, even if the added conflict is null.
	 */
	public boolean hasConflicts() {
		return !conflicts.isEmpty();
	}

}
