/*
 * Inserts rows into KMT_APP_ROLE_MEMBERS. Both create overloads build the same parameter map
 * through getNamedParametersMap and differ only in where the row UUID comes from. The
 * three-argument form passes null, so a new UUID is generated with the ROLEMEMBER prefix; the
 * four-argument form stores the UUID the caller supplies. No existence or duplicate check is made
 * here.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

public class AppRoleMemberFactory {
	private static AppRoleMemberFactory factory = null;
	private static final String CLASS_NAME = AppRoleMemberFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static AppRoleMemberFactory getInstance() {
		if (factory == null)
			factory = new AppRoleMemberFactory();
		return factory;
	}
	
	/**
	 * The roleName value is written unchanged into the ROLEID column, and AppRoleMember passes a
	 * role UUID here.
	 */
	public void create (String roleName, String memberId, int memberType) throws TklmDataStoreException {
		final String methodName = "create";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object [] { roleName, memberId, memberType});
		
		Insert insert = new Insert ();
		NamedParameters params= getNamedParametersMap (roleName, memberId, memberType,null);
		insert.execute(AppRoleMember.TABLE_NAME, "", params);
		
		debug.exit("klmstoreapi",CLASS_NAME, methodName, new Object [] { roleName, memberId, memberType});
	}

	/**
	 * AppRoleMember.createAdminUser calls this form with fixed UUIDs; a null uuid makes it behave
	 * like the three-argument create.
	 */
	public void create (String roleName, String memberId, int memberType,String uuid) throws TklmDataStoreException {
		final String methodName = "create";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object [] { roleName, memberId, memberType});
		
		Insert insert = new Insert ();
		NamedParameters params= getNamedParametersMap (roleName, memberId, memberType,uuid);
		insert.execute(AppRoleMember.TABLE_NAME, "", params);
		
		debug.exit("klmstoreapi",CLASS_NAME, methodName, new Object [] { roleName, memberId, memberType});
	}
	
 
	// A null uuid means a new one is generated
	private NamedParameters getNamedParametersMap(String roleName,
			String memberId, int memberType, String uuid) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap";
		debug.entry("klmstoreapi",CLASS_NAME, methodName, new Object[] { roleName, memberId, memberType });
		
		NamedParameters np = new NamedParameters ();
		// The creation and last-update columns share one UTC timestamp, so both are equal on a new
		// row.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		
		np.addParam(AppRoleMember.COLUMN_ROLEID, roleName);
		np.addParam(AppRoleMember.COLUMN_MEMBERID, memberId);
		np.addParam(AppRoleMember.COLUMN_MEMBERTYPE, memberType);
		
		np.addParam(AppRoleMember.CREATION_TIME, ts);
		np.addParam(AppRoleMember.COLUMN_LASTUPDATETIMESTAMP, ts);
		if (uuid==null){
			try {
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("ROLEMEMBER"));
			} catch (KLMException ex) {
				// A failure to generate the UUID is rethrown as TklmDataStoreException with the
				// same message.
				throw new TklmDataStoreException(ex.getMessage());
			}	
		}else{
			np.addParam("UUID", uuid);
		}
		
		
		debug.exit("klmstoreapi",CLASS_NAME, methodName, np);
		return np;
	}
}
