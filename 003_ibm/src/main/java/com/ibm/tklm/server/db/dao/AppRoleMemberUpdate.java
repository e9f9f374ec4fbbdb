/*
 * Renames a member id across KMT_APP_ROLE_MEMBERS. updateUserName sets MEMBERID to the new name
 * and refreshes LAST_UPDATE_TIMESTAMP on every row whose MEMBERID equals the old name, leaving
 * role, type and creation time unchanged. The class is package-private and is reached through
 * AppRoleMember.updateAppUserName.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;

class AppRoleMemberUpdate {
	private static final String CLASS_NAME = AppRoleMemberUpdate.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	private static AppRoleMemberUpdate theInstance = null;
	private AppRoleMemberUpdate () {		
	}
	
	public static AppRoleMemberUpdate getInstance () {
		if ( theInstance == null) {
			theInstance = new AppRoleMemberUpdate();
		}
		return theInstance;
	}
	
	public void updateUserName( String newUserName, String oldUserName ) throws TklmDataStoreException {
		final String methodName = "update";
		
		debug.entry("klmstoreapi",CLASS_NAME, methodName );
		
		NamedParameters updateParams = new NamedParameters ();
		
		NamedParameters filterParams = new NamedParameters ();
		// The filter matches on MEMBERID alone, so rows for any role and any member type with that
		// id are updated. The method does not check how many rows changed.
		filterParams.addParam( AppRoleMember.COLUMN_MEMBERID, oldUserName );
		
		updateParams.addParam(AppRoleMember.COLUMN_MEMBERID, newUserName);
		updateParams.addParam(AppRoleMember.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
		
		Update update = new Update ();
		update.execute (AppRoleMember.TABLE_NAME, "", updateParams, filterParams );
		
		debug.exit("klmstoreapi",CLASS_NAME, methodName );
	}
}
