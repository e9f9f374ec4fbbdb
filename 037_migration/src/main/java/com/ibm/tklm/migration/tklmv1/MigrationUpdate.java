/*
 * Runs one KMT_MIGRATION update through the JDBC Update helper. It passes a key UUID as one named
 * parameter and a label as the other, and traces each call under the migrate category.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

class MigrationUpdate {
	private static final KMSDebug debug = KMSDebug.getDebug();
	private final static String CLASS_NAME = MigrationUpdate.class.getName();

	public void update(String keyid, String key_label_local) throws TklmDataStoreException {
		String event = "update(uuid, tableName)";
		// If either argument is null, the call only traces and returns, so no update runs and no
		// error is raised.
		if ((key_label_local == null) || (keyid == null)) {
			debug.entry("migrate", CLASS_NAME, event, new Object[]{"Null parameters"});			
			debug.exit("migrate", CLASS_NAME, event);
			return;
		}
		
		debug.entry("migrate", CLASS_NAME, event, new Object[]{keyid, key_label_local});

		NamedParameters inParams = new NamedParameters();
		NamedParameters outParams = new NamedParameters();

		// UUID goes in the first parameter set, and the label goes in as TABLENAME in the second.
		inParams.addParam("UUID", keyid);
		outParams.addParam("TABLENAME", key_label_local);
		
		Update executor = new Update();
		// A TklmDataStoreException from execute propagates to the caller, and the exit trace is
		// then skipped.
		executor.execute("KMT_MIGRATION", "", inParams, outParams);

		debug.exit("migrate", CLASS_NAME, event);

	}
}
