/*
 * Writes a client's name back to the KMT_CLIENT row with the same UUID and sets that row's
 * LAST_UPDATE_TIMESTAMP to the current time in UTC. One lazily created instance is shared through
 * getInstance.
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
    private static ClientUpdate theInstance = null;

    private ClientUpdate() {}

    public static ClientUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new ClientUpdate();
        }
        return theInstance;
    }

    /**
     * Only NAME and LAST_UPDATE_TIMESTAMP change, and every other field of client is ignored. The
     * timestamp is the time of the call formatted by TKLMUtil.formatDateToUTC. The argument is
     * returned as given, without that timestamp.
     */
    public KLMClient update (KLMClient client) throws TklmDataStoreException {
        String methodName = "update(KMTMasterKeyMgmt)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        /*
         * UPDATE KMT_CLIENT SET NAME=?, LAST_UPDATE_TIMESTAMP=? WHERE UUID=?
         */

        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();

        filterParams.addParam("UUID", client.getUuid());
        updateParams.addParam("NAME", client.getName());
        updateParams.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));

        Update update = new Update();
        update.execute("KMT_CLIENT", "", updateParams, filterParams);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return client;
    }
}
