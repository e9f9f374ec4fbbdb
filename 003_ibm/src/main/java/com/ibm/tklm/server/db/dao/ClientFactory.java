/*
 * Turns a KLMClient into a new KMT_CLIENT row. create builds a NamedParameters map through
 * getNamedParametersMap, inserts it with Insert, and then copies the generated UUID back onto the
 * caller's object. The map always holds a UUID, TYPE, host, port and a UTC timestamp. Each other
 * column appears only when its value is set, and the name is stored upper-cased. create is
 * package-private, so code outside this package reaches it through ClientEntity.create.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

public class ClientFactory {
    
    /**
     * Lazily created on the first getInstance call and shared afterwards.
     */
    private static ClientFactory factory = null;
    
    private static final String className = ClientFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    
    public static ClientFactory getInstance() {
        if (factory == null) {
            factory = new ClientFactory();
        }
        return factory;
    }
        
    /**
     * Persists the Client object
     * 
     * @param client
     * @return
     * @throws TklmDataStoreException
     */
    KLMClient create(KLMClient client) throws TklmDataStoreException {
        final String methodName = "create(KLMClient)";
        // The client must be non-null, because toString is called before any other work.
        this.debug.entry("klmstoreapi", ClientFactory.className, methodName, new Object[]{client.toString()});

        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(client);
        // The UUID generated in getNamedParametersMap is one of the inserted values, so it is
        // known before the row exists.
        insert.executeWithColumnPositions("KMT_CLIENT", "", params);
        // The UUID is read back from the same parameter map that was inserted, so the returned
        // object carries the key of the stored row.
        client.setUuid((String)params.getParamValue("UUID"));
        this.debug.exit("klmstoreapi", ClientFactory.className, methodName, client.toString());
        return client;
    }

    /**
     * Maps a KMTClient object Properties to a map of named parameters
     * 
     * @param client
     * @return
     * @throws TklmDataStoreException
     */
    private NamedParameters getNamedParametersMap(KLMClient client) throws TklmDataStoreException {
        final String methodName = "getNamedParametersMap(KLMClient)";
        this.debug.entry("klmstoreapi", ClientFactory.className, methodName);

        NamedParameters np = new NamedParameters();
        try {
            // Groups and clients share this table and differ by TYPE; the UUID is generated from
            // the "GROUP" or "CLIENT" argument chosen here.
            if (client.getType() == KLMClient.TYPE_GROUP) {
                np.addParam("UUID", UUIDFactory.getInstance().createUUID("GROUP"));
            } else {
                np.addParam("UUID", UUIDFactory.getInstance().createUUID("CLIENT"));
            }
        } catch (KLMException ex) {
            // A UUID generation failure is rethrown as a data-store exception carrying only the
            // message, so nothing is inserted.
            throw new TklmDataStoreException(ex.getMessage());
        }
        np.addParam(ClientEntity.COLUMN_TYPE, client.getType());

        // Host and port are added unconditionally, unlike the optional columns below, which are
        // left out of the map when null.
        np.addParam(ClientEntity.COLUMN_IP_HOSTNAME, client.getHost());
        np.addParam(ClientEntity.COLUMN_PORT, client.getPort());

        // A null contact field is left out of the map entirely rather than written as an explicit
        // value.
        if (client.getPrimaryEMail() != null) {
            np.addParam(ClientEntity.COLUMN_PRI_EMAIL, client.getPrimaryEMail());
        }
        if (client.getPrimaryPhone() != null) {
            np.addParam(ClientEntity.COLUMN_PRI_PHONE, client.getPrimaryPhone());
        }
        if (client.getBackupEMail() != null) {
            np.addParam(ClientEntity.COLUMN_BKUP_EMAIL, client.getBackupEMail());
        }
        if (client.getBackupPhone() != null) {
            np.addParam(ClientEntity.COLUMN_BKUP_PHONE, client.getBackupPhone());
        }
        if (client.getCapabilities() != null) {
            np.addParam(ClientEntity.COLUMN_CAPABILITIES, client.getCapabilities());
        }

        if (client.getMechanisms() != null) {
            np.addParam(ClientEntity.COLUMN_MECHANISMS, client.getMechanisms());
        }

        if (client.getInformation() != null) {
            np.addParam(ClientEntity.COLUMN_INFO, client.getInformation());
        }

        if (client.getCryptoUsage() != null) {
            np.addParam(ClientEntity.COLUMN_CRYPTO_USAGE, client.getCryptoUsage());
        }

        // -1 marks "no device type" and omits the column; any other value, including 0, is
        // written.
        if (client.getDeviceTypeUUID() != -1) {
            np.addParam(ClientEntity.COLUMN_DEV_TYPE_UUID, client.getDeviceTypeUUID());
        }

        if (client.getName() != null) {
            // Names are stored upper-cased with the default locale, for example "myClient" becomes
            // "MYCLIENT"; ClientUpdate.update does not apply this step.
            np.addParam(ClientEntity.COLUMN_NAME, client.getName().toUpperCase());
        }

        if (client.getAdditionalInfo1() != null) {
            np.addParam(ClientEntity.COLUMN_ADD_COL_1, client.getAdditionalInfo1());
        }

        if (client.getAdditionalInfo2() != null) {
            np.addParam(ClientEntity.COLUMN_ADD_COL_2, client.getAdditionalInfo2());
        }

        if (client.getAdditionalInfo3() != null) {
            np.addParam(ClientEntity.COLUMN_ADD_COL_3, client.getAdditionalInfo3());
        }

        if (client.getAdditionalInfo4() != null) {
            np.addParam(ClientEntity.COLUMN_ADD_COL_4, client.getAdditionalInfo4());
        }

        if (client.getAdditionalInfo5() != null) {
            np.addParam(ClientEntity.COLUMN_ADD_COL_5, client.getAdditionalInfo5());
        }
        
        // Insert time is recorded in UTC so that the backup check in ClientEntity can compare it
        // with the last backup date.
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        np.addParam("LAST_UPDATE_TIMESTAMP",  ts);

        this.debug.exit("klmstoreapi", ClientFactory.className, methodName);

        return np;
    }


}
