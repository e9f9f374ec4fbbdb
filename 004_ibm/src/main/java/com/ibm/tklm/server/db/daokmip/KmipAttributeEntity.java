/*
 * Entry point for the per-object attribute table KMT_KMIP_ATTR_HSMATTRIBUTES, whose column names
 * are published here for the factory, search and update classes of this package. create forwards
 * to KmipAttributeFactory to insert a row, and update forwards to KmipAttributeUpdate to change an
 * existing one. deleteByUuid removes rows by managed object UUID itself. One lazily built instance
 * serves all callers.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

public class KmipAttributeEntity extends TklmEntity {


    // the table name
    public static final String TABLE_NAME = "KMT_KMIP_ATTR_HSMATTRIBUTES";

    /**
     * Key column that links every attribute row to its managed object. The factory refuses to
     * build a row without it, and lookups, updates and deletes all filter on it.
     */
    public static final String COLUMN_MANAGED_OBJECT_UUID = "MANAGED_OBJECT_UUID";

    public static final String COLUMN_OBJECT_TYPE = "OBJECT_TYPE";
    public static final String COLUMN_SENSITIVE = "SENSITIVE";
    public static final String COLUMN_ALWAYS_SENSITIVE = "ALWAYS_SENSITIVE";
    public static final String COLUMN_EXTRACTABLE = "EXTRACTABLE";
    public static final String COLUMN_NEVER_EXTRACTABLE = "NEVER_EXTRACTABLE";
    public static final String COLUMN_PKCS12_FRIENDLY_NAME = "PKCS12_FRIENDLY_NAME";
    public static final String COLUMN_SHORT_UNIQUE_IDENTIFIER = "SHORT_UNIQUE_IDENTIFIER";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	
    
    private static final String CLASS_NAME = KmipAttributeEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    private static KmipAttributeEntity theInstance = null;

    private KmipAttributeEntity() {
	}

    public static KmipAttributeEntity getInstance() {
	if (theInstance == null) {
	    theInstance = new KmipAttributeEntity();
	}

	return theInstance;
    }

    /**
     * Returns the same object it was given, after the factory has set the object's LastChanged
     * attribute to the timestamp written to the row.
     */
    public KMIPObject create(KMIPObject kmipObject) throws TklmDataStoreException {
		final String methodName = "create(String, Parameters)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName , new Object[]{kmipObject});
	
		kmipObject =  KmipAttributeFactory.getInstance().create(kmipObject);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, kmipObject);
		return kmipObject;
	}

    public KMIPObject update(KMIPObject kmipObject) throws TklmDataStoreException {
    	final String methodName = "update(KMIPObject)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName , new Object[]{kmipObject});
		
		KMIPObject ans = null;
		ans =  KmipAttributeUpdate.getInstance().update(kmipObject);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
		return ans;
    }
    
    
    
    /**
     * Any exception from the delete, not only a missing row, is caught and traced as "UUID not
     * found", so this method reports no delete failure to its caller.
     */
    public void deleteByUuid(String uuid) throws TklmDataStoreException {
        final String methodName = "deleteByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
	    NamedParameters params = new NamedParameters();
	    params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
	    Delete delete = new Delete();
	    try {
	    	delete.deleteByANDFilter(TABLE_NAME, null, params);
	    } catch(Exception e) {
	    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "UUID not found");
	    }
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
	}


}
