/*
 * Runs the two in-place updates on KMT_CLIENT rows, each keyed by the client's UUID. update
 * rewrites NAME, and updateGroupRelationship rewrites PUUID. Both also refresh
 * LAST_UPDATE_TIMESTAMP, which makes the row count as changed since the last backup in
 * ClientEntity.existsClientWithNoBackup. The caller must supply a client whose UUID is already
 * set, and the same object is returned.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;

public class ClientUpdate {
    
    private static final String CLASS_NAME = ClientUpdate.class.getName();
    private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Lazily created on the first getInstance call and shared; the class holds no per-call state.
     */
    private static ClientUpdate theInstance = null;

    private ClientUpdate() {
    }

    public static ClientUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new ClientUpdate();
        }
        return theInstance;
    }

    public KLMClient update(KLMClient client) throws TklmDataStoreException {
        final String methodName = "update(KMTMasterKeyMgmt)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();
        // The filter matches only the UUID column, so at most the one row with this key is
        // changed.
        filterParams.addParam("UUID", client.getUuid());
        // set fields to update
        updateParams.addParam(ClientEntity.COLUMN_NAME, client.getName());
        // The timestamp is refreshed on every rename so the client shows up as changed since the
        // last backup.
        updateParams.addParam(ClientEntity.COLUMN_LASTUPDATETIMESTAMP,TKLMUtil.formatDateToUTC(new Date()));
        Update update = new Update();
        // The number of rows changed is not checked here, so an unknown UUID raises no exception
        // in this method.
        update.execute(ClientEntity.TABLE_NAME, "", updateParams, filterParams);
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return client;
    }
    
    public KLMClient updateGroupRelationship(KLMClient client) throws TklmDataStoreException {
        final String methodName = "updateGroupRelationship(client)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID", client.getUuid());
        // set fields to update
        updateParams.addParam(ClientEntity.COLUMN_PUUID, client.getPuuid());
        updateParams.addParam(ClientEntity.COLUMN_LASTUPDATETIMESTAMP,TKLMUtil.formatDateToUTC(new Date()));
        Update update = new Update();
        update.execute(ClientEntity.TABLE_NAME, "", updateParams, filterParams);
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return client;
    }

}
