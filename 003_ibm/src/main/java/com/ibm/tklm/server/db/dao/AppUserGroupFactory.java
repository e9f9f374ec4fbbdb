package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The AppUserGroupFactory class is used to create AppUserGroup in the KMT_APP_USER_GROUP
 * table.
 */
public class AppUserGroupFactory  {

	private static AppUserGroupFactory factory = null;
	private static final String CLASS_NAME = AppUserGroupFactory.class.getName();
	private final KMSDebug debug=KMSDebug.getDebug();
	
	/**
	 * Lazily creates the shared factory on first call.
	 */
	public static AppUserGroupFactory getInstance(){
		if(factory == null){
			factory = new AppUserGroupFactory();
		}
		return factory;		
	}

	
	/*
	 * create a new AppUserGroup in KMT_APP_USER_GROUP. The uuid
	 * is set because this value is auto generated before the object is saved in the DB.
	 */
	public KLMAppUserGroup create(KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
		String methodName = "create";
		this.debug.entry("klmstoreapi", CLASS_NAME, "create", appUserGroup);
		
		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(appUserGroup);
		insert.execute(AppUserGroupEntity.TABLE_NAME, "", params);
		// Copies the UUID generated in getNamedParametersMap back onto the caller's object. The
		// same instance is modified and returned.
		appUserGroup.setUUID((String)params.getParamValue("UUID"));

		this.debug.exit("klmstoreapi", CLASS_NAME, "create", appUserGroup);
		return appUserGroup;
	}

	
	
	/*
	 * returns the map of [db_column_name, value] for the
	 * KMT_APP_USER_GROUP fields, including a newly generated uuid.
	 */
	private NamedParameters getNamedParametersMap(KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
		String methodName = "getNamedParametersMap";
		debug.entry("klmstoreapi", CLASS_NAME, "getNamedParametersMap", appUserGroup);
		NamedParameters np = new NamedParameters();
		// One timestamp is used for both creation and last update, so a new row starts with
		// identical values.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(AppUserGroupEntity.COLUMN_NAME, appUserGroup.getName());
		np.addParam(AppUserGroupEntity.COLUMN_DESCRIPTION, appUserGroup.getDescription());
		np.addParam(AppUserGroupEntity.CREATION_TIME, ts);
		np.addParam(AppUserGroupEntity.COLUMN_LASTUPDATETIMESTAMP, ts);
		try{
		// Wraps a KLMException from UUID generation as TklmDataStoreException, keeping only its
		// message.
		np.addParam("UUID",  UUIDFactory.getInstance().createUUID("USERGROUP"));
		}
		catch(KLMException ex){
			throw new TklmDataStoreException(ex.getMessage());
		}
		debug.exit("klmstoreapi", CLASS_NAME, "getNamedParametersMap", np);
		return np;
	}
}
