/*
 * Builds and inserts a new KMT_APP_ROLE row from a KLMAppRole. getNamedParametersMap collects the
 * name, one UTC timestamp for both the creation and last-update columns, and a freshly generated
 * UUID; create then inserts these values and copies the UUID back onto the role. No duplicate-name
 * check is made here, so callers such as AppRoleEntity.create must do it first.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

public class AppRoleFactory {
	private static AppRoleFactory factory = null;
	private static final String CLASS_NAME = AppRoleFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static AppRoleFactory getInstance() {
		if (factory == null)
			factory = new AppRoleFactory();
		return factory;
	}

	public KLMAppRole create(KLMAppRole appRole) throws TklmDataStoreException {
		final String methodName = "create";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object[] {appRole});
		
		Insert insert = new Insert();
		
		NamedParameters params = getNamedParametersMap(appRole);
		insert.execute (AppRoleEntity.TABLE_NAME, "", params);
        
        // The UUID exists only after getNamedParametersMap has generated it, so it is read back
        // from the parameter map rather than from the role.
        appRole.setUUID ( (String) params.getParamValue ("UUID") );
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, appRole );
		return appRole;
	}
	
	private NamedParameters getNamedParametersMap(
			KLMAppRole appRole) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object[] {appRole});
		
		NamedParameters np = new NamedParameters ();
		// Only one timestamp is taken, so the creation and last-update values on a new row are
		// equal.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		
		np.addParam (AppRoleEntity.COLUMN_NAME, appRole.getName() );
		
		np.addParam (AppRoleEntity.CREATION_TIME, ts);
		np.addParam (AppRoleEntity.COLUMN_LASTUPDATETIMESTAMP, ts );
        try {
        	np.addParam ("UUID", UUIDFactory.getInstance().createUUID("ROLE"));
        } catch( KLMException ex ) {
        	// A failure to generate the UUID is rethrown as TklmDataStoreException with the
        	// original message, so callers see a single exception type.
        	throw new TklmDataStoreException ( ex.getMessage() );
        }
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, np );
		return np;
	}
}
