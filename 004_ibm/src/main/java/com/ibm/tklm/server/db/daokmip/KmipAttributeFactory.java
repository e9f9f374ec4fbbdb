/*
 * Builds and inserts the first attribute row for a managed object. create turns the object into
 * named column values through getNamedParametersMap and inserts them into the entity's table.
 * Building the map also stamps the object with a LastChanged date, so the caller's object is
 * changed as a side effect. Unset boolean flags get fixed defaults rather than being left out, so
 * each new row has all four sensitivity and extractability columns filled.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

public class KmipAttributeFactory {

	private static KmipAttributeFactory factory = null;
	private static final String className = KmipAttributeFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	public static KmipAttributeFactory getInstance() {
		if (factory == null)
			factory = new KmipAttributeFactory();

		return factory;
	}

	/**
	 * Returns the object it was given. A null UUID makes the map builder throw
	 * TklmDataStoreException before any insert runs.
	 */
	KMIPObject create(KMIPObject kmipObject) throws TklmDataStoreException {
		final String methodName = "create(KMIPObject)";
		this.debug.entry("klmstoreapi", className, methodName , new Object[]{kmipObject});

		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(kmipObject);
		
		insert.execute(KmipAttributeEntity.TABLE_NAME,"",params);
		this.debug.exit("klmstoreapi", className, methodName, kmipObject);
		return kmipObject;

	}
	
	private NamedParameters getNamedParametersMap(KMIPObject kmipObject) throws TklmDataStoreException {


		final String methodName = "getNamedParametersMap(KLMKey)";
		this.debug.entry("klmstoreapi", className, methodName);

		
		
		NamedParameters np = new NamedParameters();		

		
		if (kmipObject.getUUID() != null)
			{
			np.addParam(KmipAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, kmipObject.getUUID());

			// The object type is stored as the enum constant's name, and KmipAttributeSearch later
			// passes that string back into ObjectTypeValue when reading.
			if(kmipObject.getObjectType()!=null)
				np.addParam(KmipAttributeEntity.COLUMN_OBJECT_TYPE, ((ObjectType.ObjectTypeValue) (Object) kmipObject.getObjectType().getValue()).getType().name());
			
			// At creation ALWAYS_SENSITIVE always equals SENSITIVE: true gives 1 and 1, while
			// false or unset gives 0 and 0.
			if(kmipObject.isSensitive()!=null){
				if(kmipObject.isSensitive()){
					np.addParam(KmipAttributeEntity.COLUMN_SENSITIVE, 1);
					np.addParam(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE, 1);
				}
				else{
					np.addParam(KmipAttributeEntity.COLUMN_SENSITIVE, 0);
					np.addParam(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE, 0);
				}
			}
			else{
				np.addParam(KmipAttributeEntity.COLUMN_SENSITIVE, 0);
				np.addParam(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE, 0);
			}

			// Here NEVER_EXTRACTABLE is always the inverse of EXTRACTABLE. An unset flag counts as
			// extractable, giving EXTRACTABLE 1 and NEVER_EXTRACTABLE 0.
			if(kmipObject.isExtractable()!=null){
				if(kmipObject.isExtractable()){
					np.addParam(KmipAttributeEntity.COLUMN_EXTRACTABLE, 1);
					np.addParam(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE, 0);
				}
				else{
					np.addParam(KmipAttributeEntity.COLUMN_EXTRACTABLE, 0);
					np.addParam(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE, 1);
				}
			}
			else{
				np.addParam(KmipAttributeEntity.COLUMN_EXTRACTABLE, 1);
				np.addParam(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE, 0);
			}	

			if( kmipObject.getShortUUID()!=null)
				np.addParam(KmipAttributeEntity.COLUMN_SHORT_UNIQUE_IDENTIFIER, kmipObject.getShortUUID());
			
			if(kmipObject.getPKCS12FriendlyName()!=null)
				np.addParam(KmipAttributeEntity.COLUMN_PKCS12_FRIENDLY_NAME, kmipObject.getPKCS12FriendlyName());		

			
			// By this point the map already holds the UUID and the four flag columns, so this
			// block always runs and every inserted row gets a timestamp.
			if (np != null && np.size() > 0) { // update only if something exists in np.
				// add a last update time stamp to the key attributes.
				Timestamp value = null;
				
				// The timestamp is the object's Initial date when it has one and the current time
				// otherwise; both pass through TKLMUtil.formatDateToUTC.
				Initial initial = kmipObject.getInitial(); 
				if ( initial != null)
					value =  TKLMUtil.formatDateToUTC( ((AttributeDate.AttributeDateValue) (Object) initial.getValue()).getDate() );
				else
					value =  TKLMUtil.formatDateToUTC(new Date());
				
				LastChanged lastChanged = new LastChanged(value);
				kmipObject.setLastChanged(lastChanged);

				np.addParam(KmipAttributeEntity.COLUMN_LASTUPDATETIMESTAMP, value);
			}
		
			return np;
			}
		// Reached only when the UUID is null, since the UUID is the row's key.
		throw new TklmDataStoreException();
	}

}
