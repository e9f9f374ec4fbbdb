/*
 * Loads the subject alternative names stored for one certificate. lookup reads the rows under the
 * uuid in ascending index order, collects the alternative name column into a list and wraps that
 * list in a Subject. The shared instance from getInstance keeps no state between calls.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;


import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads the rows of CertSubjectAltNameEntity.TABLE_NAME stored under an object uuid, in index order.
 */
class CertSubjectAltNameSearch {
	private static final String CLASS_NAME = CertSubjectAltNameSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static CertSubjectAltNameSearch theInstance = null;

	private CertSubjectAltNameSearch() {
	}

	public static CertSubjectAltNameSearch getInstance() {
		if (theInstance == null) {
			theInstance = new CertSubjectAltNameSearch();
		}
		return theInstance;
	}

	public Subject lookup(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		Subject result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(CertSubjectAltNameEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
		String[] orderBy = { CertSubjectAltNameEntity.COLUMN_INDEX, " ASC " };
		ResultSet rs = new Search().searchByANDFilter(CertSubjectAltNameEntity.TABLE_NAME, null, params, orderBy, 0);
		try {
			// Unlike the other lookups, a uuid with no rows still yields a Subject, holding an
			// empty list, not null.
			ArrayList<String> altNames = new ArrayList<String>();
			while (rs != null && rs.next()) {
				altNames.add(rs.getString(CertSubjectAltNameEntity.COLUMN_ATTR_ALTERNATIVE_NAME));
			}
			// Only the alternative names are restored; the subject DN is left null.
			result = new Subject(new Subject.SubjectValue(null, altNames));
		} catch (SQLException sqlException) {
			// The result stays null only on this path, when the handler returns instead of
			// throwing.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement behind the result set is closed as well; close errors are
					// ignored.
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
}
