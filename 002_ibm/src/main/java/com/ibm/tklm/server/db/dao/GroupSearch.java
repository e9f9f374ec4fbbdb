/*
 * Reads group rows into KLMGroup objects, or into KLMKeyGroup when the row's GROUPTYPE is the key
 * type. The lookups, name search, template searches and key group search each build a result set
 * through Search and pass it to the shared read loop, which picks the class for each row, maps its
 * columns and passes the result set to TklmEntity.close in a finally block. The template searches
 * turn a KLMGroup template into equality filters and can limit the result to device type ids. One
 * lazily created instance is shared through the synchronized getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads groups from KMT_GROUP. Key groups come back as KLMKeyGroup with their key count and
 * unused key count. Every method closes its result set before returning.
 */
public class GroupSearch {

	private static final String CLASS_NAME = GroupSearch.class.getName();
	static final String TABLE_NAME = "KMT_GROUP";

	/**
	 * Both sides are upper-cased (the parameter in searchByGroupName), so names match without
	 * case.
	 */
	private static final String SEARCH_BY_NAME = "SELECT * FROM KMT_GROUP WHERE UPPER(GROUPNAME) = ?";
	/**
	 * The percentage test is multiplied out instead of divided, so a group with no keys causes no
	 * division. With 10 keys and percentage 20, 2 unused keys give 200 <= 200 and match, 3 give
	 * 300 and do not; a group with 0 keys and 0 unused matches any percentage of 0 or more.
	 */
	private static final String SEARCH_KEY_GROUPS = "SELECT * FROM KMT_GROUP WHERE GROUPTYPE = ?"
			+ " AND KEYUNUSED * 100 <= ? * KEYCOUNT";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static GroupSearch theInstance = null;

	private GroupSearch() {
	}

	public static synchronized GroupSearch getInstance() {
		if (theInstance == null) {
			theInstance = new GroupSearch();
		}
		return theInstance;
	}

	/**
	 * The group with the given UUID, or null.
	 */
	public KLMGroup lookup(String groupId) throws TklmDataStoreException {
		List<KLMGroup> groups = read(new Search().lookup(TABLE_NAME, "", "UUID", groupId), "lookup(groupId)");
		// When several rows carry the UUID the first one read wins.
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * The groups whose name equals the given one, ignoring case.
	 */
	public List<KLMGroup> searchByGroupName(String groupName) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("GROUPNAME", groupName.toUpperCase());
		return read(new Search().executeSQL(SEARCH_BY_NAME, params), "searchByGroupName(groupName)");
	}

	/**
	 * Groups matching the set name, type and device type of the template, limited to the given
	 * device types when deviceTypeIds is not null.
	 */
	public List<KLMGroup> searchByTemplate(KLMGroup template, int[] deviceTypeIds) throws TklmDataStoreException {
		// All template filters are joined with AND; a null template adds no filter.
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), deviceTypeIds,
				"DEVICE_TYPE_ID"), "searchByTemplate()");
	}

	public List<KLMGroup> searchByTemplate(KLMGroup template, int[] deviceTypeIds, int offset, int count)
			throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), deviceTypeIds,
				"DEVICE_TYPE_ID", offset, count), "searchByTemplate(offset, count)");
	}

	public List<KLMGroup> searchByTemplate(KLMGroup template, int[] deviceTypeIds, int offset, int count,
			String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), deviceTypeIds,
				"DEVICE_TYPE_ID", offset, count, sortCol, filters, needCount, cntHolder),
				"searchByTemplate(offset, count, ...)");
	}

	/**
	 * Key groups whose unused keys are at most the given percentage of their keys, limited to the
	 * given device types when deviceTypeIds is not null.
	 */
	public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("GROUPTYPE", KLMGroup.GROUP_TYPE.KEY.getGroupType());
		params.addParam("PERCENTAGE", percentage);
		// The device type filter from DeviceTypeSQLFactory is inserted after the fixed conditions
		// and before the ORDER BY, so the groups come back sorted by name.
		String sql = SEARCH_KEY_GROUPS
				+ DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null, "DEVICE_TYPE_ID")
				+ " ORDER BY GROUPNAME";
		List<KLMKeyGroup> keyGroups = new ArrayList<KLMKeyGroup>();
		for (KLMGroup group : read(new Search().executeSQL(sql, params), "searchKeyGroups()")) {
			// The cast holds because the SQL selects only the key group type, for which read
			// always builds a KLMKeyGroup.
			keyGroups.add((KLMKeyGroup) group);
		}
		return keyGroups;
	}

	private NamedParameters templateParams(KLMGroup template) {
		NamedParameters params = new NamedParameters();
		// A field takes part only when set: null UUID or name and a type or device type of -1 are
		// left out of the filter.
		if (template != null) {
			if (template.getUuid() != null) {
				params.addParam("UUID", template.getUuid());
			}
			if (template.getGroupName() != null) {
				params.addParam("GROUPNAME", template.getGroupName());
			}
			if (template.getType() != -1) {
				params.addParam("GROUPTYPE", template.getType());
			}
			if (template.getDeviceType() != -1) {
				params.addParam("DEVICE_TYPE_ID", template.getDeviceType());
			}
		}
		return params;
	}

	private List<KLMGroup> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMGroup> groups = new ArrayList<KLMGroup>();
		try {
			while (rs != null && rs.next()) {
				// The type is read first because it decides which class the row becomes.
				int type = rs.getInt("GROUPTYPE");
				KLMGroup group;
				if (type == KLMGroup.GROUP_TYPE.KEY.getGroupType()) {
					KLMKeyGroup keyGroup = new KLMKeyGroup();
					// The key-only columns are read just for key group rows.
					keyGroup.setLastActiveMember(rs.getString("LASTACTIVEMEMBER"));
					keyGroup.setKeyCount(rs.getInt("KEYCOUNT"));
					keyGroup.setUnusedKeyCount(rs.getInt("KEYUNUSED"));
					group = keyGroup;
				} else {
					group = new KLMGroup();
				}
				group.setUuid(rs.getString("UUID"));
				group.setType(type);
				group.setGroupName(rs.getString("GROUPNAME"));
				group.setInitializationDate(rs.getTimestamp("INITIALIZATIONDATE"));
				// ACTIVATIONDATE may be null, since create sends it only when one is given.
				group.setActivationDate(rs.getTimestamp("ACTIVATIONDATE"));
				group.setActiveStateDuration(rs.getInt("ACTIVESTATEDURATION"));
				group.setVersion(rs.getInt("VERSION"));
				group.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
				groups.add(group);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Group count = " + groups.size());
		return groups;
	}
}
