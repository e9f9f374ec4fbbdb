package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

/**
 * Builds a new key: the metadata row first, then its attribute rows.
 */
class KmipKeyFactory {
	private static KmipKeyFactory factory = null;
	private static final String className = KmipKeyFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	private boolean shouldDisplaySecretTags = false;
	
	KmipKeyFactory() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	}
	
	public static KmipKeyFactory getInstance() {
		if (factory == null) {
			factory = new KmipKeyFactory();
		}
		
		return factory;
	}

	// Create from the given attributes
	KLMKey create( Attribute[] attrs )  throws TklmDataStoreException {
		String methodName = "create(Attribute[])";
		
		debug.entry("klmstoreapi", className, methodName, 
				attrs );
		
		// attrs must be non-null; KmipKeyEntity.create returns before reaching here when it is
		// null.
		KmipKeyEntity.SortAttributes sorter = new KmipKeyEntity.SortAttributes();
		sorter.process( attrs );
		return create( sorter.getKey() );
	}
	
	// Create from a KLMKey instance
	// NOTE: The instance may be changed by the creation process.
	KLMKey create( KLMKey thisKey ) throws TklmDataStoreException {
		String methodName = "create(KMIPKey)";
		
		if (shouldDisplaySecretTags) {
			debug.entry("klmstoreapi", className, methodName, 
					new Object [] { thisKey } );
		} else {
			debug.entry("klmstoreapi", className, methodName, 
					new Object [] { "******" } );
		}

		if (thisKey == null) return null;
		
		//	First add the key to the key metadata table
		
		KeyMetaDataEntity keyMetaData = KeyMetaDataEntity.getInstance();
		// The metadata table assigns the UUID and version, and the attribute rows below are
		// written against them, so this must come first.
		KLMKey createdKey = keyMetaData.create( thisKey );
		
		//	Get the UUID
		String newKeyUuid = createdKey.getUUID();

		// Update the thisKey object with the uuid
		thisKey.setUUID(newKeyUuid);
		// Copying these back lets the caller's instance serve as the returned key.
		thisKey.setVersion(createdKey.getVersion());
		
		// NOTE: IF WE FAIL FROM HERE ON, THE ENTRY IN THE KeyMetaData TABLE IS NOT ROLLED BACK
		
		KmipAttributeEntity attrs = KmipAttributeEntity.getInstance();
		attrs.create( createdKey );
				
		// thisKey now carries the same UUID as createdKey, so both attribute writes target the new
		// row.
		KmipEntityUtils.createMultivaluedAttributes(thisKey);
		
		return thisKey;
	}
	
}
