/*
 * Loads a key by UUID through KeyMetaDataEntity behind a singleton built on first request, masking
 * the returned key in the exit log unless secret tags were enabled when the instance was built.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

class KmipKeySearch {
	private static final String CLASS_NAME = KmipKeySearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	private static KmipKeySearch theInstance = null;
	
	private boolean shouldDisplaySecretTags = false;
	
	private KmipKeySearch() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	}
	
	public static KmipKeySearch getInstance() {
		if (theInstance == null) {
			theInstance = new KmipKeySearch();
		}
		
		return theInstance;
	}
	
	public KLMKey lookupByUuid( String uuid ) throws TklmDataStoreException {
		String methodName = "lookupByUuid(String)";
		
		debug.entry("klmstoreapi", CLASS_NAME, methodName, 
				new Object[] { uuid } );

		KeyMetaDataEntity meta = KeyMetaDataEntity.getInstance();
		
		// The UUID is passed on as given, including null; what an unmatched UUID yields is decided
		// by KeyMetaDataEntity.lookup.
		KLMKey result = meta.lookup(uuid);
		
		if (shouldDisplaySecretTags) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					result );
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					"******" );
		}
		return result;
	}
}
