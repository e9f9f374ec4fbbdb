package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

/**
 * Writes a key's changes in three steps: the main table, then multi-valued attributes, then
 * single-valued attributes.
 */
class KmipKeyUpdate {
	private final KMSDebug debug = KMSDebug.getDebug();
	public static final String className = KmipKeyUpdate.class.getName();
	private static KmipKeyUpdate theInstance = null;
	
	private boolean shouldDisplaySecretTags = false;

	private KmipKeyUpdate() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	}
	
	public static KmipKeyUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KmipKeyUpdate();
		}
		
		return theInstance;
	}
	
	/**
	 * Update an existing key with the attributes that are present in the KLMKey instance
	 * referenced by "changes".
	 * Note: "changes" may be modified
	 * @param changes
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMKey update( KLMKey changes ) throws TklmDataStoreException {
		// changes and its UUID must be non-null; KmipKeyEntity.update returns null before calling
		// here otherwise.
		String keyUuid = changes.getUUID();

		//	First, update the main table
		updateMainTable( keyUuid, changes );

		//	Next, update all of the multi-valued attributes
		KmipEntityUtils.updateMultivaluedAttributes(changes);

		//	Next, update all of the single-valued attributes
		KmipAttributeEntity attrs = KmipAttributeEntity.getInstance();
		attrs.update(changes);

		// The caller's object is returned as-is, not reread; KmipKeyEntity reloads it when a
		// refresh is requested.
		return changes;
	}
	
	public void updateMainTable( String uuid, KLMKey changes ) throws TklmDataStoreException {
		String methodName = "updateMainTable(String, KLMKey)";
		
		if (shouldDisplaySecretTags) {
			// changes is only turned into text when secret tags may be shown.
			debug.entry("klmstoreapi", className, methodName, 
					new Object[] { uuid, changes.toString() } );
		} else {
			debug.entry("klmstoreapi", className, methodName, 
					new Object[] { uuid, "******" } );
		}
		
		KeyMetaDataEntity keyMeta = KeyMetaDataEntity.getInstance();
		keyMeta.update(uuid, changes);
		
		debug.exit("klmstoreapi", className, methodName);
	}
}
