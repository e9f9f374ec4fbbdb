/*
 * Renames an application role row in KMT_APP_ROLE, selecting the row by its current NAME, and
 * always sets LAST_UPDATE_TIMESTAMP to the current time converted to UTC.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;

class AppRoleUpdate {
	private static final String CLASS_NAME = AppRoleUpdate.class.getName();
	private final KMSDebug debug=KMSDebug.getDebug();	
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static AppRoleUpdate theInstance = null;

	private AppRoleUpdate(){
		
	}
	
	public static AppRoleUpdate getInstance(){
		if(theInstance == null){
			theInstance = new AppRoleUpdate();
			}
		return theInstance;
	}
	
	public void update(String roleName, KLMAppRole changes) throws TklmDataStoreException{

		String methodName = "update";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();

		// The WHERE filter uses the role's current name, not the new one.
		filterParams.addParam("NAME", roleName);
		// A null, empty or blank new name leaves NAME unchanged, but the row still gets a new
		// timestamp; for example, a name of "  " updates only LAST_UPDATE_TIMESTAMP. A non-blank
		// name is stored exactly as given, without trimming.
		if (changes.getName() != null&& !changes.getName().trim().isEmpty()) {
			updateParams.addParam("NAME", changes.getName());
		}

		updateParams.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));

		Update update = new Update();
		update.execute("KMT_APP_ROLE", "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);

	}

}
