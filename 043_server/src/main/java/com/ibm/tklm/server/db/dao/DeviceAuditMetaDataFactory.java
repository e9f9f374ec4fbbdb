/*
 * Inserts one device audit record as a new row of the DeviceAuditMetaDataEntity table. getInstance
 * hands out one shared factory. create asks getNamedParametersMap for a column-to-value map, which
 * includes a newly generated UUID, inserts it by column position, then copies that UUID onto the
 * caller's record and returns the same object.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

/**
 * <P/><B>Description:</B><BR/>
 * Implementing class for creating a device audit record using JDBC.
 */
class DeviceAuditMetaDataFactory {

	/**
	 * Shared instance, created on the first getInstance call and reused on every later call.
	 */
	private static DeviceAuditMetaDataFactory factory = null;
	
	private static final String className = DeviceAuditMetaDataFactory.class.getName();
	
	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 *
	 * @return The instance of the class
	 */
	public static DeviceAuditMetaDataFactory getInstance() {
		if( factory == null ) {
			factory = new DeviceAuditMetaDataFactory();
		}
		return factory;
	}

	
	/**
	 *
	 * @param deviceAudit
	 * @return the device audit record inserted into the database.
	 * @throws TklmDataStoreException
	 */
	KLMDeviceAudit create( KLMDeviceAudit deviceAudit) throws TklmDataStoreException {
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataFactory.className, "create(KLMDeviceAudit)", new Object[]{
			((deviceAudit != null) ? deviceAudit.toString() : null)});
		// deviceAudit must be non-null: getNamedParametersMap calls its getters right away, so a
		// null record throws NullPointerException before any insert runs.
		Insert insert = new Insert();
		NamedParameters namedParametersMap = getNamedParametersMap( deviceAudit );

		// insert using the column positions of the table
		insert.executeWithColumnPositions(DeviceAuditMetaDataEntity.TABLE_NAME, "",  namedParametersMap );
		// The UUID is read back from the parameter map because it is generated there, not supplied
		// by the caller; this is how the caller learns the new row's key.
		deviceAudit.setUuid((String)namedParametersMap.getParamValue("UUID"));
		this.debug.exit( "klmstoreapi", DeviceAuditMetaDataFactory.className, "create(KLMDeviceAudit)", ((deviceAudit != null) ? deviceAudit.toString() : null));
		return deviceAudit;
	}
	
	
	/**
	 * Parse audit record and build named parameter map for jdbc calls.
	 */
	private NamedParameters getNamedParametersMap( KLMDeviceAudit deviceAudit ) {
		debug.entry("klmstoreapi", DeviceAuditMetaDataFactory.className, "getNamedParametersMap(KLMDeviceAudit)");
		NamedParameters nParams = new NamedParameters();
		// A new UUID is generated for every insert, so any UUID already set on the record is never
		// used.
		nParams.addParam( "UUID", UUIDFactory.getInstance().createUUID());
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_SERIALNO, deviceAudit.getSerialNumber());
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_VOLSERIALNO, deviceAudit.getVolumeSerialNumber());
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_WWN, deviceAudit.getWwn() );
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_KEYALIAS1, deviceAudit.getKeyAlias1() );
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_KEYALIAS2, deviceAudit.getKeyAlias2() );
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_TIME_STAMP, convertToTimestamp( deviceAudit.getTimeStamp() ) );
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_DKI, deviceAudit.getDki() );
		nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_EXTATTR, deviceAudit.getAttributes() );
		String deviceTypeName = deviceAudit.getDeviceTypeName();
		// Only these two columns are skipped when null; every other field above is added even when
		// its value is null.
		if( deviceTypeName != null )
			nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_DEVICE_TYPE_NAME, deviceTypeName );
		String kmipClientCertUUID = deviceAudit.getKmipClientCertUUID();
		if( kmipClientCertUUID != null )
			nParams.addParam( DeviceAuditMetaDataEntity.COLUMN_KMIP_CLIENT_CERT_UUID, kmipClientCertUUID );
		debug.exit("klmstoreapi", DeviceAuditMetaDataFactory.className, "getNamedParametersMap(KLMDeviceAudit)");
		return nParams;
	}

	private Timestamp convertToTimestamp( Date timestamp ) {
		Timestamp timeStamp = null;
		debug.entry("klmstoreapi", DeviceAuditMetaDataFactory.className, "convertToTimeStamp (Date)",
			new Object[]{timestamp});
		// The Date's millisecond value is copied, so a Date of 1500 ms yields a Timestamp of 1500
		// ms; a null Date returns null instead of throwing.
		if( timestamp != null ) {
			timeStamp = new Timestamp( timestamp.getTime() );
		}
		debug.exit("klmstoreapi", DeviceAuditMetaDataFactory.className, "convertToTimeStamp (Date)",
			(( timestamp == null) ? null : (timeStamp.toString())));
		return timeStamp;
	}
}
