package com.ibm.tklm.migration.tklmv1;

/**
 * Device audit metadata table update.
 */

class DeviceAuditMetaDataUpdate
{

    
   private static final String className = com.ibm.tklm.migration.tklmv1.DeviceAuditMetaDataUpdate.class.getName();

   private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();

   /**
    * Updates the DeviceAuditMetaData record in the database with the fields provided.
    * 
    * @param uuid Identifies the record in the database to be updated.
    * @param deviceaudit KLMDeviceAudit object that contains the updated fields.
    * @throws KLMException Thrown whenever the updated failed.  
    */
   public void update( String uuid, com.ibm.tklm.common.vobjects.KLMDeviceAudit deviceaudit)
			throws com.ibm.tklm.common.exception.KLMException
	{
		String METHODNAME = "update(String, KLMDeviceAudit)";
		
		// A null uuid or device audit is treated as a no-op rather than an error.
		if (deviceaudit == null || uuid == null)
		{
			debug.entry("migrate", className, METHODNAME, new Object[] { "Null parameters" });
			debug.exit("migrate", className, METHODNAME);
			return;
		}

		debug.entry("migrate", className, METHODNAME, new Object[] { uuid, deviceaudit.toString() });
		
		// The record is looked up first. A missing UUID is then reported as
		// ObjectDoesNotExistException and never reaches the update.
		com.ibm.tklm.common.vobjects.KLMDeviceAudit fetchedDeviceAudit = com.ibm.tklm.server.db.dao.DeviceAuditMetaDataEntity.getInstance().lookup(uuid);
		if( fetchedDeviceAudit == null )
		{
			// Device audit record with the given id is not in the database.
			com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException ex = new com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException();
	
			ex.setObjectType( com.ibm.tklm.common.exception.db.dao.TklmDataStoreException.OBJECT_TYPE.DEVICEAUDIT );
			ex.setObjectUUID( uuid );
			throw ex;
		}
		com.ibm.tklm.server.db.dao.jdbc.NamedParameters filterParams = new com.ibm.tklm.server.db.dao.jdbc.NamedParameters();
		// The filter on the UUID column limits the update to this single record.
		filterParams.addParam( "UUID", uuid );
	
		com.ibm.tklm.server.db.dao.jdbc.NamedParameters params = detectChanges( deviceaudit );
		com.ibm.tklm.server.db.dao.jdbc.Update action = new com.ibm.tklm.server.db.dao.jdbc.Update();
		action.execute( "KMT_DEVAUDIT", "", params, filterParams);
			
		debug.exit("migrate", className, METHODNAME);
	}


	/**
	 * Helper method that collects the fields of the device audit object to be updated.
	 * 
	 * @param deviceaudit Updated KLMDeviceAudit object
	 * @return return an object with the fields that change
	 * @throws KLMException Thrown if an error occurs.
	 */
	private com.ibm.tklm.server.db.dao.jdbc.NamedParameters detectChanges( com.ibm.tklm.common.vobjects.KLMDeviceAudit deviceaudit )
			throws com.ibm.tklm.common.exception.KLMException
	{
		String METHODNAME = "detectChanges(KLMDeviceAudit)";
		
		debug.entry("migrate", className, METHODNAME, new Object[] { ((deviceaudit != null)? deviceaudit.toString():null) });
	
		com.ibm.tklm.server.db.dao.jdbc.NamedParameters update = new com.ibm.tklm.server.db.dao.jdbc.NamedParameters();
	
		// A null device type name leaves the parameter set empty.
		if( deviceaudit.getDeviceTypeName() != null )
			update.addParam( "DEVICE_TYPE_NAME", deviceaudit.getDeviceTypeName());
		debug.exit("migrate", className, METHODNAME);
		return update;
	}
		
}
