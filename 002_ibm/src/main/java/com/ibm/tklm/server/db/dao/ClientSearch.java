/*
 * Reads rows of the KMT_CLIENT table into KLMClient objects. Each public query asks a new Search
 * for a ResultSet: by UUID, by host and port, by an AND filter built from a template client, or
 * over all rows. It maps each row through processRow and closes the statement and result set in a
 * finally block. mapColumnsToFilterParams turns the set fields of a template into column filters,
 * and processRow maps whichever columns are present back onto a new KLMClient. One lazily created
 * instance is shared through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ClientSearch {

    /**
     * Passed to every debug entry and exit call and to Utils.defaultSqlExceptionHandler, so log
     * lines name this class.
     */
    private static final String CLASS_NAME = ClientSearch.class.getName();
    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * Holds the instance handed out by getInstance and stays null until the first call.
     */
    private static ClientSearch theInstance = null;

    private ClientSearch() {}

    /**
     * Creates the instance on the first call and returns that same object afterwards; the queries
     * keep no state in it, since each builds its own Search and ResultSet.
     */
    public static ClientSearch getInstance() {
        if (theInstance == null) {
            theInstance = new ClientSearch();
        }
        return theInstance;
    }

    /**
     * Finds the client whose UUID column equals uuid and maps only the first row returned. Unlike
     * lookup(ip, port), a miss is reported by throwing ObjectDoesNotExistException rather than by
     * returning null.
     */
    public KLMClient lookup(String uuid) throws TklmDataStoreException {
        String methodName = "lookup (uuid)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {uuid});
        Search search = new Search();
        ResultSet rs = search.lookup("KMT_CLIENT", "", "UUID", uuid);
        KLMClient client = null;
        try {
            if (rs.next()) {
                client = processRow(rs);
            } else {
                // The exit trace is written here because the throw below leaves the method before
                // the normal exit trace at the end is reached.
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "Client=null");
                ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
                // The exception carries the missing UUID and the CLIENT object type. It is not an
                // SQLException, so the catch below does not take it; it leaves the method after
                // the finally block has closed the result set.
                odnee.setObjectUUID(uuid);
                odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CLIENT);
                throw odnee;
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // Closing the Statement that produced rs releases the query's database
                    // resources. Under JDBC this also closes rs, and the rs.close() that follows
                    // on an already closed ResultSet is a no-op.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, (client == null) ? null : client.toString());
        return client;
    }

    /**
     * Both IP_HOSTNAME and PORT must match, and only the first matching row is mapped; a miss
     * returns null instead of throwing. Example: lookup("h1", 5696) filters on IP_HOSTNAME = h1
     * AND PORT = 5696.
     */
    public KLMClient lookup(String ip, int port) throws TklmDataStoreException {
        String methodName = "lookup (ip,port)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {ip,port});
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("IP_HOSTNAME", ip);
        filterParams.addParam("PORT", port);
        Search search = new Search();
        ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
        KLMClient client = null;
        try {
            if (rs.next()) {
                client = processRow(rs);
            } else {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "Client=null");
                // Returning from inside the try still runs the finally block, so the statement is
                // closed on this path too.
                return null;
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, (client == null) ? null : client.toString());
        return client;
    }

    /**
     * Query by example: every field set on client becomes an equality condition, the conditions
     * are combined with AND, and every matching row is returned. The ArrayList is empty when
     * nothing matches. client must not be null, because mapColumnsToFilterParams calls its
     * getters.
     */
    public Collection<KLMClient> search(KLMClient client) throws TklmDataStoreException {
        String methodName = "search (client)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {client});
        NamedParameters filterParams = new NamedParameters();
        mapColumnsToFilterParams(client, filterParams);
        Search search = new Search();
        ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
        Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
        try {
            while (rs.next()) {
                KLMClient thisClient = processRow(rs);
                klmClientList.add(thisClient);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, ("search Count = " + klmClientList.size()));
        return klmClientList;
    }

    /**
     * Maps every KMT_CLIENT row to a KLMClient; an empty table gives an empty list.
     */
    public Collection<KLMClient> getAll() throws TklmDataStoreException {
        String methodName = "getAll()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Search search = new Search();
        ResultSet rs = search.searchAll("KMT_CLIENT", "");
        Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
        try {
            while (rs.next()) {
                KLMClient client = processRow(rs);
                klmClientList.add(client);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, ("AllClients Count = " + klmClientList.size()));
        return klmClientList;
    }
    
    /**
     * Paged and filtered form of search. The template becomes AND conditions as in search, and
     * clientTemplate must not be null for the same reason. offset, count, the filters map,
     * needCount and cntHolder go straight to Search.searchByANDFilter, which decides how they
     * apply; this method only maps the rows that come back.
     */
    public Collection<KLMClient> getAll(KLMClient clientTemplate, int offset, int count, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        String methodName = "getAll(offset,count)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Search search = new Search();
        NamedParameters filterParams = new NamedParameters();
        mapColumnsToFilterParams(clientTemplate, filterParams);
        ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams, offset, count, null, filters, needCount, cntHolder);
        Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
        try {
            while (rs.next()) {
                KLMClient client = processRow(rs);
                klmClientList.add(client);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, ("AllClients Count = " + klmClientList.size()));
        return klmClientList;
    }
    
    /**
     * Builds a KLMClient from the row at the cursor's current position, so the caller must already
     * have called rs.next() and had it return true. Each column is read only if the result set
     * contains it. A query that returns fewer columns therefore leaves the remaining fields at
     * KLMClient's defaults instead of failing.
     */
    private KLMClient processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String methodName = "processRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        KLMClient klmClient = new KLMClient();
        // The column names come from the result set through Utils.getColumnNameSet and are looked
        // up once per row.
        Set<String> colNameSet = Utils.getColumnNameSet(rs);
        if (colNameSet.contains("UUID")) {
            klmClient.setUuid(rs.getString("UUID"));
        }
        if (colNameSet.contains("IP_HOSTNAME")) {
            klmClient.setHost(rs.getString("IP_HOSTNAME"));
        }
        if (colNameSet.contains("PORT")) {
            // getInt returns 0 for an SQL NULL, so a NULL PORT arrives as 0 rather than the -1
            // that mapColumnsToFilterParams treats as unset. The same holds for TYPE and
            // DEV_TYPE_UUID below.
            klmClient.setPort(rs.getInt("PORT"));
        }
        if (colNameSet.contains("PRI_EMAIL")) {
            klmClient.setPrimaryEMail(rs.getString("PRI_EMAIL"));
        }
        if (colNameSet.contains("PRI_PHONE")) {
            klmClient.setPrimaryPhone(rs.getString("PRI_PHONE"));
        }
        if (colNameSet.contains("BKUP_EMAIL")) {
            klmClient.setBackupEMail(rs.getString("BKUP_EMAIL"));
        }
        if (colNameSet.contains("BKUP_PHONE")) {
            klmClient.setBackupPhone(rs.getString("BKUP_PHONE"));
        }
        if (colNameSet.contains("CAPABILITIES")) {
            klmClient.setCapabilities(rs.getString("CAPABILITIES"));
        }
        if (colNameSet.contains("MECHANISMS")) {
            klmClient.setMechanisms(rs.getString("MECHANISMS"));
        }
        if (colNameSet.contains("INFO")) {
            klmClient.setInformation(rs.getString("INFO"));
        }
        if (colNameSet.contains("CRYPTO_USAGE")) {
            klmClient.setCryptoUsage(rs.getString("CRYPTO_USAGE"));
        }
        if (colNameSet.contains("NAME")) {
            klmClient.setName(rs.getString("NAME"));
        }
        if (colNameSet.contains("TYPE")) {
            klmClient.setType(rs.getInt("TYPE"));
        }
        if (colNameSet.contains("DEV_TYPE_UUID")) {
            klmClient.setDeviceTypeUUID(rs.getInt("DEV_TYPE_UUID"));
        }
        if (colNameSet.contains("ADD_COL_1")) {
            klmClient.setAdditionalInfo1(rs.getString("ADD_COL_1"));
        }
        if (colNameSet.contains("ADD_COL_2")) {
            klmClient.setAdditionalInfo2(rs.getString("ADD_COL_2"));
        }
        if (colNameSet.contains("ADD_COL_3")) {
            klmClient.setAdditionalInfo3(rs.getString("ADD_COL_3"));
        }
        if (colNameSet.contains("ADD_COL_4")) {
            klmClient.setAdditionalInfo4(rs.getString("ADD_COL_4"));
        }
        if (colNameSet.contains("ADD_COL_5")) {
            klmClient.setAdditionalInfo5(rs.getString("ADD_COL_5"));
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, (klmClient != null) ? klmClient.toString() : null);
        return klmClient;
    }

    /**
     * Adds one equality filter for each set field of client, covering the same 19 columns that
     * processRow reads. A string field counts as set when it is non-null, so an empty string still
     * becomes a filter. The int fields port, type and deviceTypeUUID use -1 to mean not set. A
     * template with no set field adds no filters. Example: a template with only host "h1" and port
     * 5696 yields IP_HOSTNAME = h1 and PORT = 5696.
     */
    private void mapColumnsToFilterParams(KLMClient client, NamedParameters filterParams) {

        String uuid = client.getUuid();
        if (uuid != null) {
            filterParams.addParam("UUID", uuid);
        }
        String host = client.getHost();
        if (host != null) {
            filterParams.addParam("IP_HOSTNAME", host);
        }
        int port = client.getPort();
        if (port != -1) {
            filterParams.addParam("PORT", port);
        }
        String primaryEmail = client.getPrimaryEMail();
        if (primaryEmail != null) {
            filterParams.addParam("PRI_EMAIL", primaryEmail);
        }
        String primaryPhone = client.getPrimaryPhone();
        if (primaryPhone != null) {
            filterParams.addParam("PRI_PHONE", primaryPhone);
        }
        String backupEmail = client.getBackupEMail();
        if (backupEmail != null) {
            filterParams.addParam("BKUP_EMAIL", backupEmail);
        }
        String backupPhone = client.getBackupPhone();
        if (backupPhone != null) {
            filterParams.addParam("BKUP_PHONE", backupPhone);
        }
        int type = client.getType();
        if (type != -1) {
            filterParams.addParam("TYPE", type);
        }
        String name = client.getName();
        if (name != null) {
            // The name is upper-cased before it is added, so a template name of "tape1" is matched
            // as "TAPE1". Only the local copy changes; the client object keeps its original name.
            name = name.toUpperCase();
            filterParams.addParam("NAME", name);
        }
        int deviceTypeUUID = client.getDeviceTypeUUID();
        if (deviceTypeUUID != -1) {
            filterParams.addParam("DEV_TYPE_UUID", deviceTypeUUID);
        }
        String information = client.getInformation();
        if (information != null) {
            filterParams.addParam("INFO", information);
        }
        String cryptoUsage = client.getCryptoUsage();
        if (cryptoUsage != null) {
            filterParams.addParam("CRYPTO_USAGE", cryptoUsage);
        }
        String capabilities = client.getCapabilities();
        if (capabilities != null) {
            filterParams.addParam("CAPABILITIES", capabilities);
        }
        String mechanisms = client.getMechanisms();
        if (mechanisms != null) {
            filterParams.addParam("MECHANISMS", mechanisms);
        }
        String additionalInfo1 = client.getAdditionalInfo1();
        if (additionalInfo1 != null) {
            filterParams.addParam("ADD_COL_1", additionalInfo1);
        }
        String additionalInfo2 = client.getAdditionalInfo2();
        if (additionalInfo2 != null) {
            filterParams.addParam("ADD_COL_2", additionalInfo2);
        }
        String additionalInfo3 = client.getAdditionalInfo3();
        if (additionalInfo3 != null) {
            filterParams.addParam("ADD_COL_3", additionalInfo3);
        }
        String additionalInfo4 = client.getAdditionalInfo4();
        if (additionalInfo4 != null) {
            filterParams.addParam("ADD_COL_4", additionalInfo4);
        }
        String additionalInfo5 = client.getAdditionalInfo5();
        if (additionalInfo5 != null) {
            filterParams.addParam("ADD_COL_5", additionalInfo5);
        }
    }
}
