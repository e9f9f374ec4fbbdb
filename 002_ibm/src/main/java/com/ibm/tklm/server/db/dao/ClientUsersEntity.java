/*
 * Gives access to the KMT_CLIENT_USERS table, whose declared columns are CLIENT_UUID, USER_ID and
 * LAST_UPDATE_TIMESTAMP. Creation is handed to ClientUsersFactory, lookups by user or by client go
 * to ClientUsersSearch, and deletion is done here with a Delete on the table. A null argument to
 * create or delete returns early without touching the store. One lazily created instance is shared
 * through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Collection;

public class ClientUsersEntity extends TklmEntity {

    public static final String className = ClientUsersEntity.class.getName();

    public static final String TABLE_NAME = "KMT_CLIENT_USERS";
    public static final String COLUMN_CLIENT_UUID = "CLIENT_UUID";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";

    private KMSDebug debug = KMSDebug.getDebug();
    private static ClientUsersEntity theInstance = null;

    private ClientUsersEntity() {}

    public static ClientUsersEntity getInstance() {
        if (theInstance == null) {
            theInstance = new ClientUsersEntity();
        }
        return theInstance;
    }

    /**
     * A null appUser returns null with no store call. Otherwise the record returned by
     * ClientUsersFactory is passed back as the result.
     */
    public KLMClientUser create(KLMClientUser appUser) throws TklmDataStoreException {
        String methodName = "create(KLMApplicationUser)";
        debug.entry("klmstoreapi", className, methodName, (appUser != null) ? new Object[] {appUser} : new Object[] {"null"});

        if (appUser == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        KLMClientUser createdUser = ClientUsersFactory.getInstance().create(appUser);
        debug.exit("klmstoreapi", className, methodName, createdUser.toString());
        return createdUser;
    }

    /**
     * The collection comes straight from ClientUsersSearch.lookupByUser; the null check here only
     * guards the exit trace.
     */
    public Collection<KLMClientUser> lookupByUserId(String userId) throws TklmDataStoreException {
        String methodName = "lookupByUserId(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] {userId});
        ClientUsersSearch search = ClientUsersSearch.getInstance();
        Collection<KLMClientUser> appUsers = search.lookupByUser(userId);
        debug.exit("klmstoreapi", className, methodName, (appUsers != null) ? appUsers.toString() : null);
        return appUsers;
    }

    /**
     * Delegates to ClientUsersSearch.lookupByApplication with the given id; as above, the null
     * check only guards the trace.
     */
    public Collection<KLMClientUser> lookupByClient(String applicationId) throws TklmDataStoreException {
        String methodName = "lookupByApplication(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] {applicationId});
        ClientUsersSearch search = ClientUsersSearch.getInstance();
        Collection<KLMClientUser> appUsers = search.lookupByApplication(applicationId);
        debug.exit("klmstoreapi", className, methodName, (appUsers != null) ? appUsers.toString() : null);
        return appUsers;
    }

    /**
     * Removes the KMT_CLIENT_USERS rows whose UUID column equals uuid and returns the count
     * reported by Delete.deleteByANDFilter. A null uuid returns 0 without issuing a delete, the
     * same value a call that matches nothing may return.
     */
    public int delete(String uuid) throws TklmDataStoreException {
        String methodName = "delete(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] {uuid});
        if (uuid == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return 0;
        }
        Delete delete = new Delete();
        NamedParameters np = new NamedParameters();
        np.addParam("UUID", uuid);
        int count = delete.deleteByANDFilter(TABLE_NAME, "", np);
        debug.exit("klmstoreapi", className, methodName, "count=" + count);
        return count;
    }
}
