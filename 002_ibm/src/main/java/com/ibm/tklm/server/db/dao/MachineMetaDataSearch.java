/*
 * Reads machine identifiers from KMT_MACHINE by UUID, all at once, or by a template whose set
 * fields are ANDed together. Every search passes its result set to read, which maps each row
 * through processRow and closes the set. processRow is static and package-visible, and needs only
 * a result set positioned on a row. The three searchByTemplate forms share templateParams. They
 * differ only in paging, sorting, extra filters and an optional total count, all of which are
 * passed on to Search.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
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
 * Reads machine identifiers from KMT_MACHINE. Every method closes its result set before
 * returning.
 */
public class MachineMetaDataSearch {

	private static final String CLASS_NAME = MachineMetaDataSearch.class.getName();
	/**
	 * MachineMetaDataEntity writes to the table named here.
	 */
	static final String TABLE_NAME = "KMT_MACHINE";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static MachineMetaDataSearch theInstance = null;

	private MachineMetaDataSearch() {
	}

	public static synchronized MachineMetaDataSearch getInstance() {
		if (theInstance == null) {
			theInstance = new MachineMetaDataSearch();
		}
		return theInstance;
	}

	/**
	 * The machine with the given UUID, or null.
	 */
	public KLMMachineIdentifier lookup(String uuid) throws TklmDataStoreException {
		// A null UUID is passed on to Search as it is, unlike KeyStoreMetaDataSearch.lookup, which
		// returns before querying.
		List<KLMMachineIdentifier> machines = read(new Search().lookup(TABLE_NAME, "", "UUID", uuid), "lookup()");
		return machines.isEmpty() ? null : machines.get(0);
	}

	public List<KLMMachineIdentifier> searchAll() throws TklmDataStoreException {
		return read(new Search().searchAll(TABLE_NAME, ""), "searchAll()");
	}

	/**
	 * Machines matching the set UUID, machine id, text, description and family type of the
	 * template.
	 */
	public List<KLMMachineIdentifier> searchByTemplate(KLMMachineIdentifier template) throws TklmDataStoreException {
		// Example: a template with only MACHINEID "m1" set and a family type of -1 gives a single
		// MACHINEID condition.
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template)), "searchByTemplate()");
	}

	public List<KLMMachineIdentifier> searchByTemplate(KLMMachineIdentifier template, int offset, int count)
			throws TklmDataStoreException {
		// offset and count go to Search unchanged; their meaning is defined there.
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), offset, count),
				"searchByTemplate(offset, count)");
	}

	public List<KLMMachineIdentifier> searchByTemplate(KLMMachineIdentifier template, int offset, int count,
			String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// The sort column, filters and count request are forwarded unchanged; only the template
		// conditions are built here.
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), offset, count, sortCol,
				filters, needCount, cntHolder), "searchByTemplate(offset, count, ...)");
	}

	/**
	 * Null fields and a family type of -1 count as unset and add no condition, so -1 cannot be
	 * searched for as a family type value.
	 */
	private NamedParameters templateParams(KLMMachineIdentifier template) {
		NamedParameters params = new NamedParameters();
		if (template.getUuid() != null) {
			params.addParam("UUID", template.getUuid());
		}
		if (template.getMachineID() != null) {
			params.addParam("MACHINEID", template.getMachineID());
		}
		if (template.getMachineText() != null) {
			params.addParam("MACHINETEXT", template.getMachineText());
		}
		if (template.getDescription() != null) {
			params.addParam("DESCRIPTION", template.getDescription());
		}
		if (template.getFamilyType() != -1) {
			params.addParam("FAMILYTYPE", template.getFamilyType());
		}
		return params;
	}

	private List<KLMMachineIdentifier> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMMachineIdentifier> machines = new ArrayList<KLMMachineIdentifier>();
		try {
			while (rs != null && rs.next()) {
				machines.add(processRow(rs));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Machine count = " + machines.size());
		return machines;
	}

	/**
	 * Expects the result set to be on a row and does not move it. An SQLException goes to the
	 * caller, and in read that is the shared handler. Per JDBC getInt, FAMILYTYPE and VERSION read
	 * as 0 when the column is SQL NULL.
	 */
	static KLMMachineIdentifier processRow(ResultSet rs) throws SQLException {
		KLMMachineIdentifier machine = new KLMMachineIdentifier();
		machine.setUuid(rs.getString("UUID"));
		machine.setMachineID(rs.getString("MACHINEID"));
		machine.setDescription(rs.getString("DESCRIPTION"));
		machine.setMachineText(rs.getString("MACHINETEXT"));
		machine.setFamilyType(rs.getInt("FAMILYTYPE"));
		machine.setVersion(rs.getInt("VERSION"));
		return machine;
	}
}
