/*
 * Applies changed sensitivity, extractability and friendly-name attributes to an existing row of
 * the attribute table. update first looks the object up through KmipAttributeSearch. It then
 * builds the SET columns in getUpdatedNamedParameter and writes them with a filter on the managed
 * object UUID. This class only ever moves ALWAYS_SENSITIVE and NEVER_EXTRACTABLE from 1 to 0, so
 * losing either property cannot be reversed through it.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;
import java.util.Date;

public class KmipAttributeUpdate {

	private final KMSDebug debug = KMSDebug.getDebug();
	public final static String className = KmipAttributeUpdate.class.getName();
	private static KmipAttributeUpdate theInstance = null;
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	private KmipAttributeUpdate() {
	}

	public static KmipAttributeUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KmipAttributeUpdate();
		}
		return theInstance;
	}

	
	/**
	 * Does nothing when no row exists for the UUID. A failure of the update itself is logged and
	 * rethrown; otherwise the input object is returned.
	 */
	public KMIPObject update(KMIPObject kmipObject) throws TklmDataStoreException {
		final String methodName = "update(KMIPObject)";
		
		KMIPObject oldKey = null;
		
		try {
			// lookup writes the stored column values into the object it receives and returns that
			// same object. oldKey and kmipObject are therefore one instance, and its flags now
			// hold the values read from the row.
			oldKey =  KmipAttributeSearch.getInstance().lookup(kmipObject);
		} catch (ObjectDoesNotExistException e) {
			debug.trace("klmstoreapi", className, methodName, "Object not found");
		}
		
		if ( oldKey != null) {
			NamedParameters np = getUpdatedNamedParameter(kmipObject, oldKey);			
			NamedParameters filterParams = new NamedParameters();
			// The filter uses only the UUID, so every row for that managed object is updated.
			filterParams.addParam(KmipAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, oldKey.getUUID());
			
			Update update = new Update();
			try {
				// With no changed attribute there is nothing to write, and an empty SET is not valid SQL.
				if (np.size() > 0)
					update.execute(KmipAttributeEntity.TABLE_NAME,"",np,filterParams);
			} catch(Exception e) {
		    	debug.trace("klmstoreapi", className, methodName, "Attribute update failed");
		    	if (e instanceof TklmDataStoreException)
		    		throw (TklmDataStoreException) e;
		    	if (e instanceof RuntimeException)
		    		throw (RuntimeException) e;
		    	throw new RuntimeException(e);
		    }
		}
		
		return kmipObject;
	}
	
	/**
	 * Adds only the columns whose requested values are set. For example, sensitive false on an
	 * object whose always-sensitive flag is true yields SENSITIVE 0 and ALWAYS_SENSITIVE 0, while
	 * sensitive true writes SENSITIVE 1 and leaves ALWAYS_SENSITIVE as it was.
	 */
	private NamedParameters getUpdatedNamedParameter(KMIPObject kmipObject, KMIPObject oldKey) {

		NamedParameters np = new NamedParameters();
		
		if(kmipObject.isSensitive()!=null){
			if(kmipObject.isSensitive())
				np.addParam(KmipAttributeEntity.COLUMN_SENSITIVE, 1);
			else
			{
				np.addParam(KmipAttributeEntity.COLUMN_SENSITIVE, 0);
				if(oldKey.isAlwaysSensitive()!=null && oldKey.isAlwaysSensitive())
					np.addParam(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE, 0);
			}
		}
		
		if(kmipObject.isExtractable()!=null){
			if(kmipObject.isExtractable()){
				np.addParam(KmipAttributeEntity.COLUMN_EXTRACTABLE, 1);
			// Making the object extractable clears NEVER_EXTRACTABLE when it was set; making it
			// non-extractable leaves NEVER_EXTRACTABLE alone.
			if(oldKey.isNeverExtractable()!=null && oldKey.isNeverExtractable())
				np.addParam(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE, 0);
			}
			else
				np.addParam(KmipAttributeEntity.COLUMN_EXTRACTABLE, 0);
		}
		
		if(kmipObject.getPKCS12FriendlyName()!=null)
			np.addParam(KmipAttributeEntity.COLUMN_PKCS12_FRIENDLY_NAME, kmipObject.getPKCS12FriendlyName());
		
		
		if (np != null && np.size() > 0) { // update only if something to update.
			// add a last update time stamp to the hsm key attributes.
			Timestamp value = TKLMUtil.formatDateToUTC(new Date());
			LastChanged lastChanged = new LastChanged(value);
			kmipObject.setLastChanged(lastChanged);
			np.addParam(KmipAttributeEntity.COLUMN_LASTUPDATETIMESTAMP, value);
		}

		
		return np;
	}

}
