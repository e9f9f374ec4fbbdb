/*
 * Reads key groups from KMT_KEY_GROUPS by UUID or by name, each turned into a KMTKeyGroup. The
 * public lookups build a query through Search and pass its result set to read. read copies five
 * columns from every row into a list and closes the result set. The callers then take the first
 * entry, or null when the list is empty. getKeyGroupType builds on lookup and maps a missing group
 * to -1.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads key groups from KMT_KEY_GROUPS. Every method closes its result set before returning.
 */
public class KeyGroupSearch {

	private static final String CLASS_NAME = KeyGroupSearch.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();
	private static KeyGroupSearch theInstance = null;

	private KeyGroupSearch() {
	}

	/**
	 * Synchronized lazy creation; every caller gets the same instance.
	 */
	public static synchronized KeyGroupSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KeyGroupSearch();
		}
		return theInstance;
	}

	/**
	 * The key group with the given UUID, or null.
	 */
	public KMTKeyGroup lookup(String groupId) throws TklmDataStoreException {
		List<KMTKeyGroup> groups = read(new Search().lookup(KeyGroupEntity.TABLE_NAME, "", "UUID", groupId),
				"lookup()");
		// When several rows match, only the first in result set order is returned.
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * The key group with the given name, or null.
	 */
	public KMTKeyGroup searchByGroupName(String groupName) throws TklmDataStoreException {
		List<KMTKeyGroup> groups = read(new Search().searchByName(KeyGroupEntity.TABLE_NAME, "", "NAME", groupName),
				"searchByGroupName()");
		// A name that matches several rows gives whichever row the result set yields first.
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * The type of the key group with the given UUID, or -1 when there is none.
	 */
	public int getKeyGroupType(String groupId) throws TklmDataStoreException {
		KMTKeyGroup group = lookup(groupId);
		// -1 comes either from a missing group or from a row whose KEY_GROUP_TYPE is itself -1;
		// the caller cannot tell these apart.
		return (group == null) ? -1 : group.getKeyGroupType();
	}

	/**
	 * Shared by both lookups. methodName only labels the trace entries and the close call. A null
	 * result set gives an empty list.
	 */
	private List<KMTKeyGroup> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KMTKeyGroup> groups = new ArrayList<KMTKeyGroup>();
		try {
			while (rs != null && rs.next()) {
				KMTKeyGroup group = new KMTKeyGroup();
				group.setUuid(rs.getString("UUID"));
				group.setName(rs.getString("NAME"));
				group.setKeyGroupType(rs.getInt("KEY_GROUP_TYPE"));
				group.setReferenceIdentifier(rs.getString("REF_IDENTIFIER"));
				group.setDescription(rs.getString("DESCRIPTION"));
				groups.add(group);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Key group count = " + groups.size());
		return groups;
	}
}
