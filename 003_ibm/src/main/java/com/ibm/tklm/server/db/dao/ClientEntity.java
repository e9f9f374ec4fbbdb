/*
 * Gives the rest of the server one singleton entry point for client and client-group rows in
 * KMT_CLIENT. Creation is handed to ClientFactory, reads to ClientSearch, and name or parent-group
 * changes to ClientUpdate. Delete and the backup check run SQL directly through the jdbc Delete
 * and Search helpers. Every method wraps its work in debug entry and exit calls. Null-key lookups
 * return null without querying, while a delete that removes no row throws
 * ObjectDoesNotExistException.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * Holds no per-call state, so one shared instance can serve every caller; the column constants are
 * the keys that ClientFactory and ClientUpdate put into NamedParameters.
 */
public class ClientEntity extends TklmEntity {
    
    /**
     * Passed as the class label to every debug call and to the SQL exception handler in
     * existsClientWithNoBackup.
     */
    private static final String className = ClientEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    
    /**
     * ClientUpdate uses this as its target table, while delete and ClientFactory spell the same
     * name out as a literal, so a rename has to touch all three.
     */
    public static final String TABLE_NAME = "KMT_CLIENT";

    /**
     * These strings must match the database column names exactly, because NamedParameters keys
     * built from them become the columns of the generated INSERT and UPDATE statements.
     */
    public static final String COLUMN_IP_HOSTNAME = "IP_HOSTNAME";
    public static final String COLUMN_PORT = "PORT";
    public static final String COLUMN_PRI_EMAIL = "PRI_EMAIL";
    public static final String COLUMN_PRI_PHONE = "PRI_PHONE";
    public static final String COLUMN_BKUP_PHONE = "BKUP_PHONE";
    public static final String COLUMN_BKUP_EMAIL = "BKUP_EMAIL";
    public static final String COLUMN_CAPABILITIES = "CAPABILITIES";
    public static final String COLUMN_MECHANISMS = "MECHANISMS";
    public static final String COLUMN_INFO = "INFO";
    public static final String COLUMN_CRYPTO_USAGE = "CRYPTO_USAGE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_DEV_TYPE_UUID = "DEV_TYPE_UUID";
    public static final String COLUMN_ADD_COL_1 = "ADD_COL_1";
    public static final String COLUMN_ADD_COL_2 = "ADD_COL_2";
    public static final String COLUMN_ADD_COL_3 = "ADD_COL_3";
    public static final String COLUMN_ADD_COL_4 = "ADD_COL_4";
    public static final String COLUMN_ADD_COL_5 = "ADD_COL_5";
    public static final String COLUMN_PUUID = "PUUID";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

    /**
     * Created on the first getInstance call and reused for the life of the class.
     */
    private static ClientEntity theInstance = null;

    /**
     * The FROM clause pairs every client row with every backup row with no join condition. A
     * client matches when some backup row has a null LASTBACKUPDATE or when the client's
     * LAST_UPDATE_TIMESTAMP is later than a backup date. FETCH FIRST ROW ONLY stops at the first
     * match, since the caller needs only a yes or no. If KMT_BACKUP has no rows the pairing is
     * empty, so the answer is false even when clients exist.
     */
    private static final String EXIST_CLIENT_WITH_NO_BACKUP = "SELECT KMT_CLIENT.UUID FROM KMT_CLIENT, KMT_BACKUP WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_CLIENT.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY";

    /**
     * Private so that instances come only from getInstance.
     */
    private ClientEntity() {
    }

    public static ClientEntity getInstance() {
        if (theInstance == null) {
            theInstance = new ClientEntity();
        }
        return theInstance;
    }

    /**
     * Creates a UUID and persists the Client object
     * 
     * @param client
     * @return
     * @throws TklmDataStoreException
     */
    public KLMClient create(KLMClient client) throws TklmDataStoreException {
        final String methodName = "create(KLMClient)";
        // The null check shapes only the logged arguments; ClientFactory.create calls
        // client.toString() at once, so a null client gets no further than that.
        this.debug.entry("klmstoreapi", ClientEntity.className, methodName, (client != null ? new Object[]{client}
                : new Object[]{"null"}));
        // The factory generates the UUID, inserts the row and writes the UUID onto the same
        // object, which is why the returned client is the argument itself.
        KLMClient klmClient = ClientFactory.getInstance().create(client);
        this.debug.exit("klmstoreapi", ClientEntity.className, methodName, new Object[]{klmClient});
        return klmClient;
    }

    /**
     * Deletes a client with matching uuid.
     * 
     * @param uuid
     * @throws TklmDataStoreException
     */
    public void delete(String uuid) throws TklmDataStoreException {
        final String methodName = "delete(uuid)";
        this.debug.entry("klmstoreapi", ClientEntity.className, methodName, new Object[]{uuid});

        // A null UUID returns quietly without touching the database, unlike a non-null UUID that
        // matches nothing, which throws below.
        if (uuid == null) {
            this.debug.exit("klmstoreapi", ClientEntity.className, methodName, "Null Parameters");
            return;
        }

        Delete delete = new Delete();
        // The result is used as the number of rows removed; UUID is the match column, so at most
        // the one client with that key is deleted.
        final int count = delete.delete("KMT_CLIENT", "", "UUID", uuid);
        // Zero rows means no client has this UUID; the exception carries the UUID and the CLIENT
        // object type so callers can report what was missing.
        if (count == 0) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CLIENT);
            throw odnee;
        }
        this.debug.exit("klmstoreapi", ClientEntity.className, methodName);
    }

    /**
     * Finds a KMT_Client with given uuid
     * 
     * @param uuid
     * @return The client if found, null if not
     * @throws TklmDataStoreException
     */
    public KLMClient lookup(String uuid) throws TklmDataStoreException {
        final String methodName = "lookup(uuid)";
        this.debug.entry("klmapi", ClientEntity.className, methodName, new Object[]{uuid});
        // Null input and a missing row both come back as null, so callers cannot tell them apart.
        if (uuid == null) {
            this.debug.exit("klmapi", ClientEntity.className, methodName, null);
            return null;
        }

        ClientSearch search = ClientSearch.getInstance();
        KLMClient client = search.lookup(uuid);
        this.debug.exit("klmapi", ClientEntity.className, methodName, client);
        return client;
    }

    /**
     * Finds a KMT_Client with matching ip address and port
     * 
     * @param ip
     * @param port
     * @return The client if found, null if not
     * @throws TklmDataStoreException
     */
    public KLMClient lookup(String ip, int port) throws TklmDataStoreException {
        final String methodName = "lookup(ip,port)";
        this.debug.entry("klmapi", ClientEntity.className, methodName, new Object[]{ip, port});
        // A negative port is rejected without a query, for example port -1 returns null at once,
        // while port 0 is still searched.
        if (ip == null || port < 0) {
            this.debug.exit("klmapi", ClientEntity.className, methodName, null);
            return null;
        }

        ClientSearch search = ClientSearch.getInstance();
        KLMClient client = search.lookup(ip, port);
        this.debug.exit("klmapi", ClientEntity.className, methodName, client);
        return client;
    }

    /**
     * Returns all clients
     * 
     * @return
     * @throws TklmDataStoreException
     */
    public Collection<KLMClient> getAll() throws TklmDataStoreException {
        final String methodName = "getAll()";
        this.debug.entry("klmapi", ClientEntity.className, methodName);

        ClientSearch search = ClientSearch.getInstance();
        Collection<KLMClient> clients = search.getAll();

        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return clients;
    }

    /**
     * Returns clients
     * 
     * @return
     * @throws TklmDataStoreException
     */
    public Collection<KLMClient> getAll(KLMClient clientTemplate, int offset, int count, Map<String, String> filters,
            boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        final String methodName = "getAll(offset,count)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);

        ClientSearch search = ClientSearch.getInstance();
        // Template, paging values, filters and the count holder are passed through unchanged, so
        // their meaning is whatever ClientSearch.getAll applies.
        Collection<KLMClient> clients = search.getAll(clientTemplate, offset, count, filters, needCount, cntHolder);

        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return clients;
    }

    /**
     * Searches for client objects with given name
     * 
     * @return
     * @throws TklmDataStoreException
     */
    public Collection<KLMClient> searchClient(KLMClient client) throws TklmDataStoreException {
        final String methodName = "searchClient(client)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);

        ClientSearch search = ClientSearch.getInstance();
        // The caller's client acts as a search template; updateClientName builds one holding only
        // a name.
        Collection<KLMClient> clients = search.search(client);

        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return clients;
    }

    /**
     * Modifies Client name for oldname matches client entity
     * 
     * @param oldname
     * @param newName
     * @return void (would throw exception if anything goes wrong)
     * @throws TklmDataStoreException
     */
    public void updateClientName(String oldname, String newName) throws TklmDataStoreException {
        final String methodName = "updateClientName(String, String )";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        // A fresh client with only the old name set becomes the template for searchClient.
        KLMClient client = new KLMClient();
        client.setName(oldname);
        Collection<KLMClient> clients = this.searchClient(client);
        // Null and empty results are treated alike, and the exception carries only the old name,
        // not a UUID.
        if (clients == null || clients.isEmpty()) {
            ObjectDoesNotExistException obj = new ObjectDoesNotExistException();
            obj.setObjectName(oldname);
            throw obj;
        } else {
            // When several clients share the name, only the first one the collection yields is
            // renamed.
            client = clients.iterator().next();
            // ClientFactory upper-cases names on insert, but this path hands newName to
            // ClientUpdate exactly as given.
            client.setName(newName);
            ClientUpdate update = ClientUpdate.getInstance();
            // ClientUpdate writes NAME and a fresh LAST_UPDATE_TIMESTAMP to the row whose UUID the
            // search returned.
            update.update(client);
        }
        this.debug.exit("klmapi", ClientEntity.className, methodName);
    }

    /**
     * @return boolean
     * @throws TklmDataStoreException
     */
    public boolean existsClientWithNoBackup() throws TklmDataStoreException {
        final String methodName = "existsClientWithNoBackup ()";
        this.debug.entry("klmstoreapi", ClientEntity.className, methodName);
        Search search = new Search();
        String sql = EXIST_CLIENT_WITH_NO_BACKUP;
        // The query has no placeholders, so an empty parameter set is passed.
        NamedParameters filterParams = new NamedParameters();
        ResultSet rs = search.executeSQL(sql, filterParams);

        // A null result set is read as no matching client.
        if (rs == null) {
            return false;
        } else {
            try {
                // True exactly when the query produced a row, meaning at least one client needs
                // backing up under the rule in EXIST_CLIENT_WITH_NO_BACKUP; the finally block
                // still runs after this return.
                return rs.next();
            } catch (SQLException sqlException) {
                // If the handler returns instead of throwing, control falls through to the final
                // return false.
                Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
            } finally {
                try {
                    if (rs != null) {
                        // The statement is closed before the result set, and both are closed on
                        // every path out of the try, including the normal return.
                        rs.getStatement().close();
                        rs.close();
                        rs = null;
                    }
                } catch (SQLException sqlException) {
                    Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
                }
            }
        } //end rs != null
        // Reached only when an SQLException was handled without being rethrown.
        return false;
    }
    
    /**
     * Modifies Client group Id
     * 
     * @param KLMClient client
     * @return void (would throw exception if anything goes wrong)
     * @throws TklmDataStoreException
     */
    public void updateClientGroupRelationship(KLMClient client) throws TklmDataStoreException {
        final String methodName = "updateClientGroupRelationship(KLMClient )";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        
        ClientUpdate update = ClientUpdate.getInstance();
        // ClientUpdate writes the client's PUUID and refreshes its timestamp, keyed by the
        // client's UUID, which must already be set.
        update.updateGroupRelationship(client);
        this.debug.exit("klmapi", ClientEntity.className, methodName);
    }

    public Collection<KLMClient> lookupByGroupId(String groupUUID) throws TklmDataStoreException {
        final String methodName = "lookupByGroupId(String)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        Collection<KLMClient> clients = ClientSearch.getInstance().lookupByGroupId(groupUUID);
        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return clients;
    }
      
    public boolean checkKMIPClientPermission(String certUUID, String resOwner) throws TklmDataStoreException{
        final String methodName = "checkKMIPClientPermission(certUUID, resOwner)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        boolean allowedPermission = false;
        // Permission is granted when the search finds at least one group client for this
        // certificate and resource owner; a null or empty result means no permission.
        Collection<KLMClient> clients = ClientSearch.getInstance().getGroupClientsUsingCert(certUUID, resOwner);
        if ((clients != null) && (clients.size() > 0))
            allowedPermission = true;
        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return allowedPermission;
    }
    
    public boolean checkRESTClientPermission(String username, String resOwner) throws TklmDataStoreException{
        final String methodName = "checkRESTClientPermission(username, resOwner)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        boolean allowedPermission = false;
        // Same rule as the certificate check, but the group clients are matched by user name.
        Collection<KLMClient> clients = ClientSearch.getInstance().getGroupClientsUsingUsername(username, resOwner);
        if ((clients != null) && (clients.size() > 0))
            allowedPermission = true;
        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return allowedPermission;
    }
    
    public KLMClient lookupByGroupName(String groupName) throws TklmDataStoreException {
        final String methodName = "lookupByGroupName(groupName)";
        this.debug.entry("klmapi", ClientEntity.className, methodName);
        KLMClient client = ClientSearch.getInstance().lookupByGroupName(groupName);
        this.debug.exit("klmapi", ClientEntity.className, methodName);
        return client;
    } 

}
