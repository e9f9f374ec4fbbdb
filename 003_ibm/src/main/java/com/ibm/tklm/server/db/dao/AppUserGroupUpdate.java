/*
 * Updates one KMT_APP_USER_GROUP row, chosen by its current name. update builds the SET values
 * from the supplied KLMAppUserGroup and always stamps LAST_UPDATE_TIMESTAMP with the current time
 * in UTC. It then passes both parameter sets to Update.execute.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;

class AppUserGroupUpdate {

	private static final String CLASS_NAME = AppUserGroupUpdate.class.getName();

	private final KMSDebug debug;
	private static AppUserGroupUpdate theInstance = null;

	private AppUserGroupUpdate() {
		debug = KMSDebug.getDebug();
	}

	/**
	 * using singleton pattern
	 * 
	 * @return
	 */
	public static AppUserGroupUpdate getInstance() {

		if (theInstance == null) {
			theInstance = new AppUserGroupUpdate();
		}
		return theInstance;
	}

	/**
	 * 
	 * @param groupName
	 * @param changes
	 * @throws TklmDataStoreException
	 */
	public void update(String groupName, KLMAppUserGroup changes) throws TklmDataStoreException {
		final String methodName = "update";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();

		filterParams.addParam("NAME", groupName);
		if (changes.getName() != null && !changes.getName().trim().isEmpty()) {
			updateParams.addParam("NAME", changes.getName());
		}
		if (changes.getDescription() != null) {
			updateParams.addParam("DESCRIPTION", changes.getDescription());
		}
		
		updateParams.addParam("LAST_UPDATE_TIMESTAMP",TKLMUtil.formatDateToUTC(new Date()));

		Update update = new Update();
		update.execute("KMT_APP_USER_GROUP", "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

}
