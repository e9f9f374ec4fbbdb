package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.UnexpectedNumberOfCertificatesFoundException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A facility for looking up relation between a certificate and the source keystore where it resides.
 */

class CertStoreRelationSearch {
	private static final String className = CertStoreRelationSearch.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();
	private static CertStoreRelationSearch theInstance = null;

	private CertStoreRelationSearch() {
		// NO-OP
	}

	/**
	 * Get the instance for this class!
	 */
	public static CertStoreRelationSearch getInstance() {
		// Created lazily on the first call; later calls return the same instance.
		if (theInstance == null) {
			theInstance = new CertStoreRelationSearch();
		}
		return theInstance;
	}

	/**
	 * Locate the TklmCertStoreRelation object by looking -up by the certificate alias and the keystore.
	 * 
	 * @param certAlias
	 *            - The Alias from certificate.
	 * @param keyStoreUuid
	 *            - The UUID from the tklm key keystore.
	 * @return a TklmCertStoreRelation object when found, null if none found.
	 * @throws TklmDataStoreException
	 *             if more than one KMT_CERTSTR_RN object is found.
	 */
	public TklmCertStoreRelation searchByAlias(String certAlias, String keyStoreUuid) throws TklmDataStoreException {
		final String methodName = "searchByAlias (String, String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certAlias, keyStoreUuid });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam("ALIAS", certAlias);
		params.addParam("KEYSTOREID", keyStoreUuid);
		// The search matches only rows where both ALIAS and KEYSTOREID equal the given values.
		ResultSet rs = search.searchByANDFilter("KMT_CERTSTR_RN", "", params);
		Collection<TklmCertStoreRelation> col;
		// Should only find 1.
		TklmCertStoreRelation[] relations = new TklmCertStoreRelation[1];
		try {		
			// Capacity 2 fits one match plus the second row that triggers the exception below;
			// further rows still grow the list.
			col = new ArrayList<TklmCertStoreRelation>(2);
			while (rs.next()) {
				TklmCertStoreRelation relation = processRow(rs);
				col.add(relation);
			}
			// Two or more matching rows are an error, not a choice: with two rows the exception
			// reports expected 1 and found 2. With zero rows relations[0] stays null, so the
			// method returns null.
			if (col.size() > 1) {
				UnexpectedNumberOfCertificatesFoundException unocfe = new UnexpectedNumberOfCertificatesFoundException();
				unocfe.setCertificatesExpected(1);
				unocfe.setCertificatesFound(col.size());
				throw unocfe;
			} else if (col.size() > 0) {
				relations[0] = col.iterator().next();
			}
		} catch (SQLException sqlException) {
			// If the handler returns rather than throws, the method falls through and returns
			// whatever was collected, possibly null.
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The result set is the only handle to its statement here, so the statement is
					// closed through it first. Under JDBC this also closes the set, and the
					// following close on an already closed set does nothing.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		// The logged result may be null when no relation matched.
		debug.exit("klmstoreapi", className, methodName, new Object[] { relations[0] });
		return relations[0];
	}

	/**
	 * Locate the TklmCertStoreRelation object by looking -up by the certificate alias and the device type.
	 * 
	 * @param certAlias
	 *            - The certAlias from certificate.
	 * @param deviceType
	 *            - the device type.
	 * @return a TklmCertStoreRelation object when found, null if none found.
	 * @throws TklmDataStoreException
	 *             if more than one KMT_CERTSTR_RN object is found.
	 */
	public TklmCertStoreRelation searchByAliasAndDeviceType(String certAlias, int deviceType) throws TklmDataStoreException {
		final String methodName = "searchByAliasAndDeviceType (String, int)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certAlias, Integer.valueOf(deviceType) });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam("ALIAS", certAlias);
		params.addParam("DEVICE_TYPE_ID", deviceType);
		ResultSet rs = search.searchByANDFilter("KMT_CERTSTR_RN", "", params);
		Collection<TklmCertStoreRelation> col;
		// Should only find 1.
		TklmCertStoreRelation[] relations = new TklmCertStoreRelation[1];
		try {
			
			col = new ArrayList<TklmCertStoreRelation>(2);
			while (rs.next()) {
				TklmCertStoreRelation relation = processRow(rs);
				col.add(relation);
			}
			// Same rule as searchByAlias: more than one row for this alias and device type throws,
			// none returns null.
			if (col.size() > 1) {
				UnexpectedNumberOfCertificatesFoundException unocfe = new UnexpectedNumberOfCertificatesFoundException();
				unocfe.setCertificatesExpected(1);
				unocfe.setCertificatesFound(col.size());
				throw unocfe;
			} else if (col.size() > 0) {
				relations[0] = col.iterator().next();
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", className, methodName, new Object[] { relations[0] });
		return relations[0];
	}

	/**
	 * Locate the TklmCertStoreRelation objects by looking -up by the device type.
	 * 
	 * @param deviceType
	 *            - the device type.
	 * @return a TklmCertStoreRelation object collection if found, an empty collection if none found.
	 * @throws TklmDataStoreException
	 *             if the lookup fails.
	 */
	public Collection<TklmCertStoreRelation> searchByDeviceType(int deviceType) throws TklmDataStoreException {
		final String methodName = "searchByDeviceType (deviceType)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { Integer.valueOf(deviceType) });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam("DEVICE_TYPE_ID", deviceType);
		ResultSet rs = search.searchByANDFilter("KMT_CERTSTR_RN", "", params);
		// Created before the query runs, so this method never returns null; no rows gives an empty
		// collection.
		Collection<TklmCertStoreRelation> relations = new ArrayList<TklmCertStoreRelation>();
		try {
			while (rs.next()) {
				TklmCertStoreRelation relation = processRow(rs);
				// There could be more than 1.
				relations.add(relation);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", className, methodName);
		return relations;
	}

	/**
	 * Locate the TklmCertStoreRelation objects by looking -up by the TKLM certificate UUID.
	 * 
	 * @param certId
	 *            - The UUID from the TKLM certificate.
	 * @return an array of TklmCertStoreRelation objects when found, null if none found.
	 * @throws TklmDataStoreException
	 *             if the lookup fails.
	 */
	public TklmCertStoreRelation[] searchByCertId(String certId) throws TklmDataStoreException {
		final String methodName = "searchByCertId (String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { certId });
		Search search = new Search();
		TklmCertStoreRelation[] relations = null;
		Collection<TklmCertStoreRelation> col;
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", certId);
		ResultSet rs = search.searchByANDFilter("KMT_CERTSTR_RN", "", params);
		try {
			col = new ArrayList<TklmCertStoreRelation>();
			while (rs.next()) {
				TklmCertStoreRelation relation = processRow(rs);
				col.add(relation);
			}
			// No rows leaves relations null rather than a zero-length array, so callers must check
			// for null.
			if (col.size() > 0) {
				// The array is sized to the exact row count, so the copy loop below fills every
				// slot in result-set order.
				relations = new TklmCertStoreRelation[col.size()];
				Iterator<TklmCertStoreRelation> it = col.iterator();
				int ix = 0;
				while (it.hasNext()) {
					relations[ix++] = it.next();
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, new Object[] { relations });
		return relations;
	}

	/**
	 * Maps the row the cursor is on into a new object, so callers must have advanced it with
	 * next() first. Columns are read by name, and a SQL NULL in DEVICE_TYPE_ID comes back from
	 * getInt as 0.
	 */
	private TklmCertStoreRelation processRow(ResultSet rs) throws SQLException {
		final String methodName = "processRow(ResultSet)";
		debug.entry("klmstoreapi", className, methodName);

		TklmCertStoreRelation relation = new TklmCertStoreRelation();
		relation.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
		relation.setAlias(rs.getString("ALIAS"));
		relation.setKeyStoreId(rs.getString("KEYSTOREID"));
		relation.setUuid(rs.getString("UUID"));

		debug.exit("klmstoreapi", className, methodName, new Object[] { relation });
		return relation;
	}
}
