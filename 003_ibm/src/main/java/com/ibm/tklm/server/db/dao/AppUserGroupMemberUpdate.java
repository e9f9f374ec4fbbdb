/*
 * Renames a user across membership rows. The old name is the filter, and the new name plus a fresh
 * UTC last-update timestamp are the values handed to Update for the membership table.
 * Package-private, and reached through AppUserGroupMember.updateAppUserName.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;

class AppUserGroupMemberUpdate {
	private static final String CLASS_NAME = AppUserGroupMemberUpdate.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Lazily created on the first getInstance call; the constructor is private.
	 */
	private static AppUserGroupMemberUpdate theInstance = null;

	private AppUserGroupMemberUpdate()
	{
		
	}

	public static AppUserGroupMemberUpdate getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new AppUserGroupMemberUpdate();
		}
		return theInstance;
	}
	
	public void updateUserName(String newUserName, String oldUserName) throws TklmDataStoreException {
		String methodName = "update";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();
		// Create the filter parameters
		// ----------------------------
		filterParams.addParam(AppUserGroupMember.COLUMN_USER_ID, oldUserName);
		
		// Create the update parameters
		// ----------------------------
		updateParams.addParam(AppUserGroupMember.COLUMN_USER_ID, newUserName); // must be the new user name
		// Only LAST_UPDATE_TIMESTAMP is refreshed; CREATION_TIMESTAMP keeps the value written when
		// the row was inserted.
		updateParams.addParam(AppUserGroupMember.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));

		// Update the entity with the new value
		// ------------------------------------
		Update update = new Update();
		update.execute(AppUserGroupMember.TABLE_NAME, "", updateParams,
				filterParams);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

}
