/*
 * Builds and inserts membership rows into the table named by AppUserGroupMember.TABLE_NAME. Both
 * create overloads share getNamedParametersMap, which fills in the group UUID, the user id, equal
 * creation and last-update timestamps, and a row UUID. The two-argument overload leaves the UUID
 * to UUIDFactory, while the three-argument one stores the caller's value.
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

public class AppUserGroupMemberFactory 
{
	/**
	 * Lazily created on the first getInstance call and returned to every later caller.
	 */
	private static AppUserGroupMemberFactory factory = null;

	private static final String CLASS_NAME = AppUserGroupMemberFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static AppUserGroupMemberFactory getInstance() {
        if (factory == null) {
            factory = new AppUserGroupMemberFactory();
        }
        return factory;
    }
    
    /**
     * createAdminUser calls this with fixed UUIDs, which
     * AppUserGroupMemberSearch.isDefaultUserGroup later recognises by their "0000" prefix.
     */
    public void create(String groupUUID, String userId, String uuid)
    		throws TklmDataStoreException {
    	String methodName = "create";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupUUID, userId});

        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(groupUUID, userId, uuid);
        insert.execute(AppUserGroupMember.TABLE_NAME, "", params);
        
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupUUID, userId});
    }

    public void create(String groupUUID, String userId)
    		throws TklmDataStoreException {
    	String methodName = "create";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupUUID, userId});

        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(groupUUID, userId, null);
        insert.execute(AppUserGroupMember.TABLE_NAME, "", params);
        
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupUUID, userId});
    }
    
    private NamedParameters getNamedParametersMap(String groupUUID, String userId, String uuid)
			throws TklmDataStoreException {
    	String methodName = "getNamedParametersMap";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{groupUUID, userId});

		NamedParameters np = new NamedParameters();
		// One timestamp is read once and stored in both time columns, so a new row's creation and
		// last-update times are equal.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		
		np.addParam(AppUserGroupMember.COLUMN_GROUP_UUID, groupUUID);
		np.addParam(AppUserGroupMember.COLUMN_USER_ID, userId);
		np.addParam(AppUserGroupMember.CREATION_TIME, ts);
		np.addParam(AppUserGroupMember.COLUMN_LASTUPDATETIMESTAMP, ts);

		// A null uuid means one is generated. A KLMException from the generator is rethrown as
		// TklmDataStoreException carrying only its message.
		if (uuid == null) {
			 // Get the key value of this entity
	         // --------------------------------
	         String uuidValue;
	         try {
				uuidValue = UUIDFactory.getInstance().createUUID("USERGROUPMEMBER");
			} catch (KLMException ex) {
				throw new TklmDataStoreException(ex.getMessage());
			}
	         np.addParam("UUID", uuidValue);
		} else {
			np.addParam("UUID", uuid);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, np);
		return np;
	}

}
