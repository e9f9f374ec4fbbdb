/*
 * Reads certificate records from KMT_CERT and its relation, group, KMIP-attribute and device-type
 * tables, and turns each row into a KLMCertificate or KLMClientCertificate. Each search gets its
 * SQL from fixed text, from CertificateMetaDataSQLFactory and the related factories, or through
 * Search, then runs it and maps the rows with processRow or processClientRow. Keystore relations
 * and group ids are then added to each result by further queries. Stored certificate bytes are
 * decrypted by getDecryptedCertificate, which picks a device-type key or the general
 * EncryptionManager from the certificate's first keystore relation. SQL errors go to
 * Utils.defaultSqlExceptionHandler, and each result set is closed with its statement in a finally
 * block. Debug output shows certificate contents and SQL text only when
 * PropertyChecker.shouldDisplaySecretTags allows it.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;
import com.ibm.tklm.server.db.dao.jdbc.FilterSQLFactory;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;
import com.ibm.tklm.server.db.dao.jdbc.impl.TableColumn;
import com.ibm.tklm.server.db.daokmip.KMIPSQLFactory;
import com.ibm.tklm.server.db.daokmip.KmipAttributeSearch;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.tklm.server.db.vobjects.TklmGroupMember;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private singleton reached through getInstance. Its only mutable per-instance state is
 * the cached KMT_CERT column set used by searchByFilter; every other method works on local
 * variables and fresh statements per call.
 */
class CertificateMetaDataSearch 
{

    private static final String CLASS_NAME = CertificateMetaDataSearch.class.getName();
    /**
     * Row cap used by the expiry searches when the caller passes a negative count, so FETCH FIRST
     * always gets a number: numOfCerts -1 yields " FETCH FIRST 1000000 ROWS ONLY".
     */
    private static final String LARGE_NUMBEROF_CERTS = "1000000";
    private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Created on the first getInstance call and then shared by every later caller.
     */
    private static CertificateMetaDataSearch theInstance = null;
    /**
     * Columns of KMT_CERT, filled on the first searchByFilter call from DataBaseMetaData and
     * reused afterwards; it stays null until that first call.
     */
    private Set<TableColumn> s_tableColumns = null;
    /**
     * Returns at most one UUID: a certificate with no DESTROYDATE and PENDING_TRUST 0 that either
     * has no LASTBACKUPDATE or was created after it. KMT_CERT and KMT_BACKUP are listed with no
     * join condition, so each certificate is tested against every backup row and a single match is
     * enough.
     */
    private static final String EXIST_CERTIFICATES_WITH_NO_BACKUP_SQL_TEMPLATE = "SELECT KMT_CERT.UUID FROM KMT_CERT, KMT_BACKUP WHERE KMT_CERT.DESTROYDATE IS NULL AND ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_CERT.CREATIONDATE > KMT_BACKUP.LASTBACKUPDATE)) AND KMT_CERT.PENDING_TRUST = 0 FETCH FIRST ROW ONLY";

	/**
	 * Private so that instances come only from getInstance.
	 */
	private CertificateMetaDataSearch() {}

	/**
	 * Returns the shared instance, creating it on the first call; later calls get the same object
	 * and so the same cached column set.
	 */
	public static CertificateMetaDataSearch getInstance()
    {
    	if (theInstance == null)
    	{
    		theInstance = new CertificateMetaDataSearch();
    	}
    	return theInstance;
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value)
    {
        // A null value comes back as null; otherwise each single quote is doubled, so a'b becomes
        // a''b and the value cannot end the surrounding literal early.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads one certificate by UUID from KMT_CERT, then adds its keystore relations and group ids.
     * A missing row raises ObjectDoesNotExistException with the UUID and the CERTIFICATE object
     * type. That exception is not an SQLException, so it leaves the method, but the finally block
     * still closes the result set and its statement first.
     */
    public KLMCertificate lookup(String uuid) throws TklmDataStoreException
    {
        String methodName = "lookup (String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
        Search search = new Search();
        ResultSet rs = search.lookup("KMT_CERT","", "UUID", uuid);
        KLMCertificate cert = null;
        try
        {
            // Search.lookup hands back a result set positioned before its first row, so next()
            // both tests for a match and moves onto the row that processRow reads.
            if (!rs.next())
            {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate=null");
                ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
                odnee.setObjectUUID(uuid);
                odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
                throw odnee;
            }
            cert = processRow(rs);
        }
        catch (SQLException sqlException) 
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME,
                    methodName,
                    sqlException);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    // Search.lookup returns only the result set, so the statement that produced it
                    // is reached and closed through getStatement before the result set itself is
                    // closed.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException)
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME,
                        methodName,
                        sqlException);
            }
        } 
        // Relation and group data are fetched only after the row's statement has been closed, each
        // through its own queries, so they never share the main cursor.
        appendCertKeystoreRelationAttributes(cert);
        appendGroupAttributes(cert);

        // The full certificate text goes to the trace only when secret tags may be shown;
        // otherwise a masked marker is written in its place.
        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, cert == null? null : cert.toString());
        }
        else {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, cert == null? null : "******");
        }
        return cert;
    }

	/**
	 * Fetches only the UUID and VERSION of one certificate through Search.lookupForUpdate; unlike
	 * lookup it adds no relation, group or KMIP data. A null UUID returns null at once, and a
	 * missing row raises ObjectDoesNotExistException with the UUID and CERTIFICATE type.
	 */
	public KLMCertificate lookupForUpdate(String uuid) throws TklmDataStoreException
    {
		String methodName = "lookupForUpdate (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
	    if (uuid == null) 
        {
            return null;
        } 
        else 
        {
            Search search = new Search();
            ResultSet rs = search.lookupForUpdate("KMT_CERT", "", uuid);
            KLMCertificate klmCertificate = null;
            try
            {
                if (!rs.next())
                {
                    debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate with uuid " + uuid + "does not exist.");
                    ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
                    odnee.setObjectUUID(uuid);
                    odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
                    throw odnee;
                }
                // processForUpdateRow reads just UUID and VERSION, so the returned object carries
                // no other attributes.
                klmCertificate = processForUpdateRow(rs);
            }
            catch (SQLException sqlException)
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME,
                        methodName,
                        sqlException);
            }
            finally
            {
                try
                {
                    if (rs != null)
                    {
                        rs.getStatement().close();
                        rs.close();
                        rs = null;
                    }
                } catch (SQLException sqlException)
                {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME,
                            methodName,
                            sqlException);
                }
            } 
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate.toString());
            }
            else {
                debug.exit("klmstoreapi", CLASS_NAME, methodName);
            }
            return klmCertificate;
        } 
	}

    /**
     * Resolves a certificate by alias inside one named keystore: the keystore name gives the
     * keystore UUID, the lowercased alias plus that UUID give a relation, and the relation's UUID
     * gives the full certificate through lookup. Returns null when the keystore or the alias in it
     * is missing. A relation whose certificate row is gone surfaces as ObjectDoesNotExistException
     * from lookup.
     */
    public KLMCertificate lookupCertificateByAlias(String certAlias, String keyStoreName) throws TklmDataStoreException 
    {
        String methodName = "lookupCertificateByAlias (String, String)";
        String keyStoreUuid = null;
        KLMCertificate klmCertificate = null;
        String certUuid = null;
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{certAlias, keyStoreName});
        // KeyStoreMetaDataSearch resolves the name; a null result means the keystore is unknown,
        // and the method returns null without querying any relation.
        KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
        KLMKeyStore keyStore = ksSearch.searchByName(keyStoreName);
        if (keyStore != null) 
        {
            keyStoreUuid = keyStore.getKeyStoreUuid();
            if (certAlias != null)
            {
                // All operations on alias should be to make it lowercase at this point
                certAlias = certAlias.toLowerCase();
            }
            CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
            // The alias is matched only within this keystore's UUID, so the same alias in another
            // keystore is not found here.
            TklmCertStoreRelation relation = csrSearch.searchByAlias(certAlias, keyStoreUuid);
            if (relation != null) {
                certUuid = relation.getUuid();
                // lookup already fills aliases, device types and keystore names for every
                // relation; the next lines set the single alias and device type from this
                // relation.
                klmCertificate = lookup(certUuid);
                if (klmCertificate != null)
                {
                    klmCertificate.setAlias(relation.getAlias());
                    klmCertificate.setDeviceType(relation.getDeviceType());
                }
                appendGroupAttributes(klmCertificate);
                // The keystore name is set from the argument, not read back from the stored row.
                klmCertificate.setKeyStoreName(keyStoreName);
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : klmCertificate.toString());
                }
                else {
                    debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : "******");
                }
                return klmCertificate;

            } 
            else 
            {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "The alias " + certAlias + "does not exist in the key store " + keyStoreName);
                return null;
            }
        } 
        else 
        {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, "The key store name " + keyStoreName + " does not exit.");
            return null;
        }
    }
    /**
     * Follows KMIP link records from a private key to a certificate. The inner query takes the
     * link target of the private key, and the outer query takes that object's link target with
     * LINK_TYPE 257. The certificate is then loaded by lookup, given its group ids and the
     * caller's keystore name. Returns null when no link chain leads to a certificate UUID.
     */
    public KLMCertificate lookupCertificateByPrivateKey(String privateKeyUUID, String keyStoreName) throws TklmDataStoreException 
    {

    	String methodName = "lookupCertificateByPrivateKey (String, String)";
    	KLMCertificate klmCertificate = null;
    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{privateKeyUUID,keyStoreName});
    	
    	// The inner SELECT is compared with '=', so it must return at most one row; with several
    	// links from the private key the database rejects the statement and the error goes to
    	// defaultSqlExceptionHandler.
    	String sql="Select LINK_TARGET_OBJECT_UUID FROM KMT_KMIP_ATTR_LINK where LINK_TYPE=257"+
    	" and LINK_SOURCE_OBJECT_UUID= ( Select LINK_TARGET_OBJECT_UUID FROM KMT_KMIP_ATTR_LINK where LINK_SOURCE_OBJECT_UUID= ? )";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String certUUID=null;
        try
        {
        	pstmt=Utils.createPreparedStatement(sql);
        	// The private key UUID is bound as parameter 1, the only placeholder, inside the inner
        	// query.
        	pstmt.setString(1, privateKeyUUID);
        	rs = pstmt.executeQuery();
        	// Only the first matching row is used; any further link targets are ignored.
        	if((rs!=null)&&(rs.next())){
            certUUID=rs.getString("LINK_TARGET_OBJECT_UUID");
        	}
        }
        catch (SQLException sqlException)
        {
        	Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        finally
        {
        	try
        	{
        		if (rs != null)
        		{
        			rs.getStatement().close();
        			rs.close();
        			rs = null;
        		}
        	} catch (SQLException sqlException)
        	{
        		Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        	}
        } 
        if(certUUID!=null){
        	klmCertificate=lookup(certUUID);
        	appendGroupAttributes(klmCertificate);
        	// The keystore name comes from the argument; the link query itself does not involve
        	// any keystore.
        	klmCertificate.setKeyStoreName(keyStoreName);
        	if (PropertyChecker.shouldDisplaySecretTags()) {
        		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : klmCertificate.toString());
        	}
        	else {
        		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : "******");
        	}
        	return klmCertificate;
        	
        }
        	else{
        		debug.exit("klmstoreapi", CLASS_NAME, methodName, "The certificate not exists for  " + privateKeyUUID + "" + keyStoreName);
        		return null;
        	}
         
     
    }
    /**
     * Finds a certificate by lowercased alias and numeric device type id, with no keystore
     * involved. If no relation matches, it returns null rather than throwing. If one matches, the
     * certificate comes from lookup and takes that relation's alias and device type.
     */
    public KLMCertificate lookupCertificateByAliasAndDeviceType(String certAlias, int DeviceTypeId) throws TklmDataStoreException 
    {
        String methodName = "lookupCertificateByAlias (String, String)";
        String keyStoreUuid = null;
        KLMCertificate klmCertificate = null;
        String certUuid = null;
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{certAlias, DeviceTypeId});
       
            if (certAlias != null)
            {
                // All operations on alias should be to make it lowercase at this point
                certAlias = certAlias.toLowerCase();
            }
            CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
            // The relation is chosen by alias and device type id alone, so it may belong to any
            // keystore.
            TklmCertStoreRelation relation = csrSearch.searchByAliasAndDeviceType(certAlias, DeviceTypeId);
            if (relation != null) {
                certUuid = relation.getUuid();
                klmCertificate = lookup(certUuid);
                if (klmCertificate != null)
                {
                    klmCertificate.setAlias(relation.getAlias());
                    klmCertificate.setDeviceType(relation.getDeviceType());
                }
            			                
            }
        
            // Group ids are added only to a found certificate, so a null result skips the group
            // query.
            if (klmCertificate != null)
            {
                appendGroupAttributes(klmCertificate);
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : klmCertificate.toString());
            }
            else {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null? null : "******");
            }
            return klmCertificate;

        
    }

    /**
     * Lists certificates for one device type id by walking its keystore relations and loading each
     * through searchCertificateByAlias. Returns null, not an empty collection, when no relation
     * exists. The list holds one entry per relation, so a certificate related under two aliases
     * appears twice.
     */
    public Collection<KLMCertificate> searchCertificatesByDeviceType(int deviceType) throws TklmDataStoreException 
    {
        String methodName = "searchCertificatesByDeviceType (deviceType)";
        KLMCertificate klmCertificate = null;
        Collection<KLMCertificate> klmCertificates = null;
        String certAlias = null;
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{deviceType});
        KeyStoreMetaDataSearch.getInstance();
        CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
        Collection<TklmCertStoreRelation> relations = csrSearch.searchByDeviceType(deviceType);

        if (relations != null && relations.size() != 0) 
        {
            // Presized to the relation count, one slot per relation.
            klmCertificates = new ArrayList<KLMCertificate>(relations.size());

            for (TklmCertStoreRelation relation : relations) 
            {
                certAlias = relation.getAlias();
                // searchCertificateByAlias fills only UUID, VERSION and decrypted certificate
                // material, not the full KMIP attributes that lookup adds; alias and device type
                // are then set from the relation.
                klmCertificate = searchCertificateByAlias(certAlias);
                if (klmCertificate != null) {
                    klmCertificate.setAlias(relation.getAlias());
                    klmCertificate.setDeviceType(relation.getDeviceType());
                }
                appendGroupAttributes(klmCertificate);
                klmCertificates.add(klmCertificate);
            }
            debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificates == null? null : "certificates found: " + klmCertificates.size());
            return klmCertificates;
        } 
        else 
        {
            return null;
        }
    }

    /**
     * Convenience form for a single device type name; it wraps the name in a one-element array and
     * delegates to the array overload.
     */
    public List<KLMCertificate> searchToBeExpiredCertificate(
            Date startDate, Date endDate, String owner, Integer notify, 
            int numOfCerts, String deviceTypeName
            ) throws TklmDataStoreException 
    {
    	return searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, 
    			new String[] {deviceTypeName});
    }

    /**
     * Returns live, non-pending certificates whose expiration date is at or before endDate,
     * optionally narrowed by owner, notify flag and device type names, capped at numOfCerts rows.
     * numOfCerts 0 returns null without a query, and a negative count means the 1000000 cap.
     * Destroyed certificates are dropped in Java after the row cap is applied, so the list can be
     * shorter than numOfCerts.
     */
    public List<KLMCertificate> searchToBeExpiredCertificate(
            Date startDate, Date endDate, String owner, Integer notify, 
            int numOfCerts, String[] deviceTypeNames
            ) throws TklmDataStoreException 
    {
        String methodName = "searchCertsToBeExpiredCertificate(startDate, endDate," +
                "owner, notify, numOfCerts, deviceTypeName)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
        		new Object[]{startDate, endDate, owner, notify, numOfCerts, deviceTypeNames});

        String numCertStr = null;
        KLMCertificate cert = null;

        SQLFactoryUtil sqlUtil = new SQLFactoryUtil();

    	// Zero asks for no rows, so nothing is queried. For example, numOfCerts 25 gives " FETCH
    	// FIRST 25 ROWS ONLY", and -1 gives the LARGE_NUMBEROF_CERTS cap.
    	if (numOfCerts == 0) {
    		debug.exit("klmstoreapi", CLASS_NAME, methodName, "returning null");
    		return null;
    	}
    	else if (numOfCerts < 0) {
    		numCertStr = LARGE_NUMBEROF_CERTS;
    	}
    	else {
    		numCertStr = Integer.toString(numOfCerts);
    	}
    	String sqlNumOfCerts = " FETCH FIRST " + numCertStr + " ROWS ONLY";

        String endTs = null;
    	String sqlOwner = null;
    	// With no owner the clause is left out entirely. Otherwise the owner is escaped and
    	// quoted, e.g. a'b gives " AND T1.OWNER='a''b'".
    	if (owner == null)
    		sqlOwner = "";
    	else
        	sqlOwner = " AND T1.OWNER='" + escapeSqlLiteral(owner)+"'";

    	String sqlNotify = null;
    	// notify is an Integer, so its decimal text goes into the SQL unquoted; null drops the
    	// condition.
    	if (notify == null) {
    		sqlNotify = "";
    	}
    	else {
    		sqlNotify = " AND T1.NOTIFY=" + notify;
    	}

        // Certificates with pending trust are always excluded from this search.
        String sqlNonPending = " AND T1.PENDING_TRUST=0";

        // SQLFactoryUtil.convertToTimestamp produces the text, which is wrapped in single quotes
        // to form a timestamp literal for the comparison below.
        if (endDate != null) {
        	endTs =  "'" + sqlUtil.convertToTimestamp(endDate) + "'";
        }

        String sqlExpiration =
		    " AND T1.EXPIRATIONDATE <= " + endTs;
        
        // The device type condition is built against alias T4 in the base query supplied by
        // CertificateMetaDataSQLFactory.
        String sqlDeviceTypes = 
                DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                        deviceTypeNames, "T4");

        // Every fragment is empty or begins with a space and AND, so they join without extra
        // separators; the FETCH FIRST clause comes last because it ends the SELECT.
        String sqlFilter = 
                sqlExpiration +
                sqlNotify + 
                sqlOwner +
                sqlNonPending + 
                sqlDeviceTypes + 
                sqlNumOfCerts;

        // CertificateMetaDataSQLFactory combines the filter with its base certificate query; the
        // aliases T1 and T4 used above refer to tables in that query.
        String sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter);

        Statement stmt = null;
        ResultSet rs = null;
		try {
            // A plain Statement is used because every value is already written into the SQL text.
            stmt = Utils.createStatement();
            rs = stmt.executeQuery(sql);
		} catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		}

        List<KLMCertificate> klmCertList = null;
        try
        {
            // If no result set was obtained, null is returned here rather than an empty list.
            if (rs == null) return null;
            klmCertList = new ArrayList<KLMCertificate>();
            while (rs.next()) 
            {
            	// processRow maps the row and also queries KMIP attributes for it; the state test
            	// then drops DESTROYED and DESTROYED_COMPROMISED certificates.
            	cert = processRow(rs);
            	if ((cert.getState() != KeyState.DESTROYED_COMPROMISED) &&
            		(cert.getState() != KeyState.DESTROYED)) {
            		klmCertList.add(cert);
            	}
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
        // Relation and group data are added in a second pass, after the result set and its
        // statement are closed, so those lookups never run while the cursor is open.
        Iterator<KLMCertificate> certIter = klmCertList.iterator();
        while (certIter.hasNext())
        {
        	cert = certIter.next();
            appendCertKeystoreRelationAttributes(cert);
            appendGroupAttributes(cert);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;

    }


    /**
     * Paged and sortable form of the expiry search: same filters as the array overload, plus
     * caller column filters, an optional ORDER BY column and an optional total count written to
     * cntHolder. The numOfCerts cap applies to the sorted query, and the outer query then skips
     * the first offset rows. Example: offset 20 and numOfCerts 30 return rows 21 to 30; offset 0
     * returns rows 1 to 30.
     */
    public List<KLMCertificate> searchToBeExpiredCertificate(
            Date startDate, Date endDate, String owner, Integer notify, 
            int numOfCerts, String[] deviceTypeNames,int offset ,String sortCol,
            Map<String,String> filters,boolean needCount,CountHolder cntHolder
            ) throws TklmDataStoreException 
    {
        String methodName = "searchCertsToBeExpiredCertificate(startDate, endDate," +
                "owner, notify, numOfCerts, deviceTypeName)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
        		new Object[]{startDate, endDate, owner, notify, numOfCerts, deviceTypeNames});

        String numCertStr = null;
        KLMCertificate cert = null;

        SQLFactoryUtil sqlUtil = new SQLFactoryUtil();
        int startRowNum = offset;
    	if (numOfCerts == 0) {
    		debug.exit("klmstoreapi", CLASS_NAME, methodName, "returning null");
    		return null;
    	}
    	else if (numOfCerts < 0) {
    		numCertStr = LARGE_NUMBEROF_CERTS;
    	}
    	else {
    		numCertStr = Integer.toString(numOfCerts);
    	}
    	String sqlNumOfCerts = " FETCH FIRST " + numCertStr + " ROWS ONLY";

        String endTs = null;
    	String sqlOwner = null;
    	if (owner == null)
    		sqlOwner = "";
    	else
        	sqlOwner = " AND T1.OWNER='" + escapeSqlLiteral(owner)+"'";

    	String sqlNotify = null;
    	if (notify == null) {
    		sqlNotify = "";
    	}
    	else {
    		sqlNotify = " AND T1.NOTIFY=" + notify;
    	}

        String sqlNonPending = " AND T1.PENDING_TRUST=0";

        if (endDate != null) {
        	endTs =  "'" + sqlUtil.convertToTimestamp(endDate) + "'";
        }

        String sqlExpiration =
		    " AND T1.EXPIRATIONDATE <= " + endTs;
        
        String sqlDeviceTypes = 
                DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                        deviceTypeNames, "T4");

        String sqlFilter = 
                sqlExpiration +
                sqlNotify + 
                sqlOwner +
                sqlNonPending + 
                sqlDeviceTypes;

        String sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter);
        // filters must be non-null; an empty map adds nothing, otherwise FilterSQLFactory appends
        // AND conditions built from the map.
        if (!filters.isEmpty()){
        	    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters,true);
        	    sql =sql + filterSQL;
        	
        }
        // The count runs on the filtered query before ORDER BY and the row cap are added, so it
        // covers all matches rather than one page.
        if(needCount) {
        	Search.getRecordCount(sql,cntHolder,null);
        }
        // sortCol is placed into the SQL as given, after the filters and before FETCH FIRST.
        if (sortCol!= null){
        	sql = sql + " ORDER BY "+ sortCol;
        }
       
        sql = sql +sqlNumOfCerts;
        // ROW_NUMBER() OVER() numbers the capped inner rows from 1, and keeping ROW_NUM greater
        // than startRowNum skips the first offset of them.
        String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, " +
        		"INNER_TABLE.* FROM(" +sql +
        ") AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " +String.valueOf(startRowNum);
     
        Statement stmt = null;
        ResultSet rs = null;
         try {
            stmt = Utils.createStatement();
            rs = stmt.executeQuery(pagingSQL);
         } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
         }
         List<KLMCertificate> klmCertList = null;
         try
         {
            // As in the unpaged form, a missing result set returns null instead of an empty list.
            if (rs == null) return null;
            klmCertList = new ArrayList<KLMCertificate>();
            while (rs.next()) 
            {
            	cert = processRow(rs);
            	if ((cert.getState() != KeyState.DESTROYED_COMPROMISED) &&
            		(cert.getState() != KeyState.DESTROYED)) {
            		klmCertList.add(cert);
            	}
            }
         } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
         } 
         finally {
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
         Iterator<KLMCertificate> certIter = klmCertList.iterator();
         while (certIter.hasNext())
         {
        	 cert = certIter.next();
             appendCertKeystoreRelationAttributes(cert);
             appendGroupAttributes(cert);
         }
         debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
         return klmCertList;
         }

/**
 * Same search with no device type restriction.
 */
public Collection<KLMCertificate> searchCertsInKeyStore(
        String keyStoreName, String certAlias, int certState)
        throws TklmDataStoreException
{
        return searchCertsInKeyStore(keyStoreName, certAlias, certState, null);
}

/**
 * Lists certificates by optional keystore name, alias and state; a null keystore or alias, or a
 * negative state, leaves that filter out. For DESTROYED or DESTROYED_COMPROMISED the query reads
 * KMT_CERT directly with the state condition alone, so keystore, alias and device type filters do
 * not apply then. For other states, destroyed rows the query returns are skipped. An empty list,
 * never null, is returned when no result set is obtained.
 */
public Collection<KLMCertificate> searchCertsInKeyStore(
        String keyStoreName, String certAlias, int certState, String[] deviceTypeNames)
        throws TklmDataStoreException
{
        String methodName = "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)";
        debug.entry("klmstoreapi", CLASS_NAME, 
                "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                new Object[]{keyStoreName, certAlias, certState, deviceTypeNames});

        KLMCertificate cert = null;

        if (certAlias != null)
        {
                // All operations on alias should be to make it lowercase at this point
                certAlias = certAlias.toLowerCase();
        }

        StringBuffer sqlFilter = new StringBuffer();
        // Keystore name and alias are escaped, quoted, and matched against aliases T2 and T3 of
        // the generated join.
        if (keyStoreName != null) {
        	sqlFilter.append(" AND " +
        			"T2.KEYSTORENAME = '" + escapeSqlLiteral(keyStoreName) + "' ");
        }
        if (certAlias != null) {
        	sqlFilter.append(" AND " +
        			"T3.ALIAS = '" + escapeSqlLiteral(certAlias) + "'");
        }

        boolean keyStateDestroyed = false, keyStateDestroyedCompromised = false;
        // These two flags select the direct KMT_CERT query further down.
        if (certState == KeyState.DESTROYED) {
            keyStateDestroyed = true;
        } else if (certState == KeyState.DESTROYED_COMPROMISED) {
            keyStateDestroyedCompromised = true;
        }
        String sqlCertState = "";
        // A negative state means any state; otherwise KMIPSQLFactory turns the single state into a
        // condition on T1.
        if (certState > -1) {
            sqlCertState = KMIPSQLFactory.generateStateSQL(
                    new Integer[] { certState }, 
                    "T1", 
                    ObjectType.ObjectTypes.CERTIFICATE);
            // An ACTIVE certificate must also have a serial number, so ACTIVE rows without one are
            // left out.
            if (certState == KeyState.ACTIVE) {
            	sqlCertState += " AND T1.SERIALNUMBER IS NOT NULL ";
            }
            if (sqlCertState.length() > 0) {
            	sqlFilter.append(" AND " + sqlCertState);
            }
        }

        String sqlDeviceType = 
                DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                        deviceTypeNames,
                        "T4");
        sqlFilter.append(sqlDeviceType);

        String sql = null;
        // On this path the WHERE clause is the state condition alone.
        if (keyStateDestroyed || keyStateDestroyedCompromised)
        {
                // Destroyed certificates are selected directly from KMT_CERT
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlCertState;
        }
        else { 
        	sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
                stmt = Utils.createStatement();
                // The SQL can hold keystore names and aliases, so it is traced in full only when
                // secret tags may be shown.
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmstoreapi", CLASS_NAME, 
                            "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                            "selectCmd=" + sql);
                }
                else {
                    debug.trace("klmstoreapi", CLASS_NAME, 
                            "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                            "selectCmd= ******");
                }
                rs = stmt.executeQuery(sql);
        } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, 
                        "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                        sqlException);
        }

        Collection<KLMCertificate> klmCertList = new ArrayList<KLMCertificate>();
        try
        {
                if (rs == null) return klmCertList;
                while (rs.next()) 
                {
                    cert = processRow(rs);
                    // if keystatetoGet is DESTROYED or DESTROYED_COMPROMISED return those objects too.
                    if (certState != KeyState.DESTROYED && 
                        certState != KeyState.DESTROYED_COMPROMISED)
                    {
                        // When a destroyed state was requested every row is kept; otherwise
                        // destroyed rows are skipped before any relation or group query is spent
                        // on them.
                        if (cert.getState() == KeyState.DESTROYED_COMPROMISED ||
                            cert.getState() == KeyState.DESTROYED)
                        {
                                continue;
                        }
                    }
                    // Here relations and groups are appended while the cursor is still open, one
                    // certificate at a time.
                    appendCertKeystoreRelationAttributes(cert);
                    appendGroupAttributes(cert);
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace("klmstoreapi", CLASS_NAME, 
                                "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", "Cert=" + cert.toString());
                    }
                    else {
                        debug.trace("klmstoreapi", CLASS_NAME, 
                                "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", "Cert= ******" 
                        );
                    }
                    klmCertList.add(cert);

                }
        } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, 
                        "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                        sqlException);
        } finally {
                try {
                        if (rs != null) {
                                rs.getStatement().close();
                                rs.close();
                                rs = null;
                        }
                } catch (SQLException sqlException) {
                        Utils.defaultSqlExceptionHandler(CLASS_NAME, 
                                "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                                sqlException);
                }

        }
        debug.exit("klmstoreapi", CLASS_NAME, 
                "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)", 
                "certs matched=" + klmCertList.size());
        return klmCertList;
}

    /**
     * Returns those of the given aliases that the query from CertificateMetaDataSQLFactory reports
     * as having a private key, read from its ALIAS column. The result is a HashSet, so each alias
     * appears once and input order is not kept.
     */
    public Collection<String> searchCertificatesWithPrivateKey(Collection<String> aliases) 
    throws TklmDataStoreException 
    {
        String methodName = "searchCertificatesWithPrivateKey (klm)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{aliases});
        Collection<String> klmCertAliases = new HashSet<String>();

        String sql = CertificateMetaDataSQLFactory.getInstance().generateSearchCertsWithPrivateKeySQL(aliases);
        PreparedStatement prepSt = null;
        ResultSet rs = null;
        try 
        {
            prepSt = Utils.createPreparedStatement(sql);
            // Aliases are bound to placeholders 1, 2, 3 and on in iteration order, so the
            // generated SQL must hold one placeholder per alias in that order; with aliases [a,
            // b], parameter 1 is a and parameter 2 is b.
            if (aliases != null) 
            {
                int i = 1;
                Iterator<String> it = aliases.iterator();
                while (it.hasNext())
                {
                    prepSt.setString(i++, it.next());
                }    
            }
            rs = prepSt.executeQuery();
        } 
        catch (SQLException sqlException) 
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        String alias = null;
        // Errors reading a row's ALIAS are handled inside the loop; errors from next() are handled
        // by the outer catch.
        if (rs != null) 
        {
            try 
            {
                while (rs.next()) 
                {   
                    try 
                    {   
                        alias = rs.getString("ALIAS");
                        // Null aliases are skipped rather than added to the set.
                        if (alias != null) 
                        {
                            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Get a key alias " + alias);
                            klmCertAliases.add(alias);
                        }
                                        
                    } 
                    catch(SQLException ex) 
                    {
                        Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
                    }
                }
            } 
            catch(SQLException ex) 
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
            }
        } 
        // The result set and the prepared statement are closed separately here, because this
        // method holds the statement itself.
        try
        {
            if (rs != null)
            {
                rs.close();
                rs = null;
            }
            if (prepSt != null)
            {
                prepSt.close();
            }
        }
        catch (SQLException ex)
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{aliases});
        return klmCertAliases;
    }

    /**
     * Searches certificates matching a template. A hash value in the template wins, then a UUID;
     * either selects KMT_CERT rows by that one column through Search, and no SQL is built from the
     * other template fields. Otherwise SQL is built from template fields, device types and state:
     * the joined query from CertificateMetaDataSQLFactory for live states, a direct KMT_CERT query
     * for destroyed ones. Destroyed rows are dropped unless the template asks for a destroyed
     * state. Returns an empty list, never null.
     */
    protected Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames)
    throws TklmDataStoreException
    {
        String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames)";
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmCertificateTemplate, returnAll, deviceTypeNames});
        else
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******", returnAll, deviceTypeNames});

        KLMCertificate cert = null;
        String sql = null;

        // When searching by UUID or hash value, no SQL is built here.
        String uuid = klmCertificateTemplate.getUUID();
        byte[] hashValue = klmCertificateTemplate.getHashValue();
        
        if (uuid == null && hashValue == null)
        {
            // Device type ids set in the template replace the deviceTypeNames argument; the
            // argument is used only when the template yields no names.
            List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
            String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
            if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
        	deviceTypeNames = deviceTypeNamesInTemplate;
            }

            // A template with pending 1 has its state set to PREACTIVE on the caller's object. No
            // state condition is generated for it, since that needs pending != 1, but the later
            // destroyed test reads the PREACTIVE state.
            int pending = klmCertificateTemplate.getPending();
            if (pending==1) {
                klmCertificateTemplate.setState(KeyState.PREACTIVE);
            }
            int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false, certificateStateDestroyedCompromised = false;
            if (state == KeyState.DESTROYED) {
                certificateStateDestroyed = true;
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                certificateStateDestroyedCompromised = true;
            }
            String sqlCertificateState = "";
            // A negative state means any state, so no condition is produced.
            if (state > -1 && pending != 1) {
                sqlCertificateState = KMIPSQLFactory.generateStateSQL(
                        new Integer[] { state }, 
                        "T1", 
                        ObjectType.ObjectTypes.CERTIFICATE);
            }
            StringBuffer sqlFilter = new StringBuffer();
            // For live states the template fragment is prefixed with AND and passed to the
            // factory's base query, followed by the device type condition.
            if (!certificateStateDestroyed && !certificateStateDestroyedCompromised) {
                String sqlFromTemplate = 
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(" AND " + sqlFromTemplate);
                }
                String sqlDeviceTypes = 
                    DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                            deviceTypeNames,
                            "T4");
                if (sqlDeviceTypes.length() > 0) {
                    sqlFilter.append(sqlDeviceTypes);
                }    
                // The state condition is joined with AND only when something already precedes it
                // in sqlFilter; for ACTIVE a serial number is also required.
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                    if (state == KeyState.ACTIVE) {
                        sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
                    }
                }
                sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
            }
            else {
                // Destroyed certificates are selected directly from KMT_CERT
                String sqlFromTemplate =
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
                // Here the first fragment follows WHERE directly, so it takes no AND prefix;
                // template fragment X and state condition Y give SELECT * FROM KMT_CERT T1 WHERE X
                // AND Y.
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(sqlFromTemplate);
                }
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                }
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlFilter;
            }
        }

        ResultSet rs = null;
        Collection<KLMCertificate> klmCertList = new ArrayList<KLMCertificate>();
        try
        {
            // A hash lookup wins over a UUID lookup when both are set; each goes through
            // Search.searchByANDFilter on KMT_CERT with one named parameter.
            if (hashValue != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else if (uuid != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else
            {
                Statement stmt = Utils.createStatement();
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
                else
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

                rs = stmt.executeQuery(sql);
            }
            if (rs == null) return klmCertList;
            while (rs.next()) 
            {
                cert = processRow(rs);
                // if keystatetoGet is DESTROYED or DESTROYED_COMPROMISED return those objects too.
                int certState = klmCertificateTemplate.getState();
                // The template state is read for each row, after any PREACTIVE rewrite made above.
                if (    certState != KeyState.DESTROYED && 
                        certState != KeyState.DESTROYED_COMPROMISED)
                {
                    if (    cert.getState() == KeyState.DESTROYED_COMPROMISED ||
                            cert.getState() == KeyState.DESTROYED)
                    {
                            continue;
                    }
                }
                appendCertKeystoreRelationAttributes(cert);
                appendGroupAttributes(cert);
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
                }
                else {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******" 
                    );
                }
                klmCertList.add(cert);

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
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;
    }

    /**
     * Same as the unpaged template search, but the built query is paged by page number: offset is
     * a 1-based page index and numRecords the page size. Example: offset 3 and numRecords 10 give
     * startRowNum 20 and endRowNum 30, so 30 inner rows are fetched and rows 21 to 30 kept. UUID
     * and hash lookups are not paged. Destroyed rows are dropped after paging, so a page can hold
     * fewer than numRecords certificates.
     */
    protected Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames,int offset,int numRecords)
    throws TklmDataStoreException
    {
        String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames,offset,numRecords)";
        // Offset 1 gives startRowNum 0 and endRowNum numRecords, which is the first page.
        int startRowNum = (offset -1) * numRecords;
        int endRowNum =offset*numRecords;
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmCertificateTemplate, returnAll, deviceTypeNames});
        else
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******", returnAll, deviceTypeNames});

        KLMCertificate cert = null;
        String sql = null;
        String pagingSQL =null;
        
        // When searching by UUID or hash value, no SQL is built here.
        String uuid = klmCertificateTemplate.getUUID();
        byte[] hashValue = klmCertificateTemplate.getHashValue();
        
        if (uuid == null && hashValue == null)
        {
            List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
            String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
            if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
        	deviceTypeNames = deviceTypeNamesInTemplate;
            }

            int pending = klmCertificateTemplate.getPending();
            if (pending==1) {
                klmCertificateTemplate.setState(KeyState.PREACTIVE);
            }
            int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false, certificateStateDestroyedCompromised = false;
            if (state == KeyState.DESTROYED) {
                certificateStateDestroyed = true;
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                certificateStateDestroyedCompromised = true;
            }
            String sqlCertificateState = "";
            if (state > -1 && pending != 1) {
                sqlCertificateState = KMIPSQLFactory.generateStateSQL(
                        new Integer[] { state }, 
                        "T1", 
                        ObjectType.ObjectTypes.CERTIFICATE);
            }
            StringBuffer sqlFilter = new StringBuffer();
            if (!certificateStateDestroyed && !certificateStateDestroyedCompromised) {
                String sqlFromTemplate = 
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(" AND " + sqlFromTemplate);
                }
                String sqlDeviceTypes = 
                    DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                            deviceTypeNames,
                            "T4");
                if (sqlDeviceTypes.length() > 0) {
                    sqlFilter.append(sqlDeviceTypes);
                }    
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                    if (state == KeyState.ACTIVE) {
                        sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
                    }
                }
                sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
            }
            else {
                // Destroyed certificates are selected directly from KMT_CERT
                String sqlFromTemplate =
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(sqlFromTemplate);
                }
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                }
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlFilter;
            }
        }

        ResultSet rs = null;
        Collection<KLMCertificate> klmCertList = new ArrayList<KLMCertificate>();
        try
        {
            if (hashValue != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else if (uuid != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else
            {
                Statement stmt = Utils.createStatement();
                // FETCH FIRST endRowNum caps the inner query and ROW_NUM > startRowNum drops
                // earlier pages; ROW_NUMBER() OVER() numbers the inner rows in the order they
                // arrive.
                pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM," +
                		" INNER_TABLE.* FROM(" +sql +
                		"  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE)" +
                				" AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " +String.valueOf(startRowNum);
                
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
                else
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

                rs = stmt.executeQuery(pagingSQL);
                
            }
            if (rs == null) return klmCertList;
            while (rs.next()) 
            {
                cert = processRow(rs);
                // if keystatetoGet is DESTROYED or DESTROYED_COMPROMISED return those objects too.
                int certState = klmCertificateTemplate.getState();
                if (    certState != KeyState.DESTROYED && 
                        certState != KeyState.DESTROYED_COMPROMISED)
                {
                    if (    cert.getState() == KeyState.DESTROYED_COMPROMISED ||
                            cert.getState() == KeyState.DESTROYED)
                    {
                            continue;
                    }
                }
                appendCertKeystoreRelationAttributes(cert);
                appendGroupAttributes(cert);
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
                }
                else {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******" 
                    );
                }
                klmCertList.add(cert);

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
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;
    }


    /**
     * Paged, sortable and filterable template search. Here offset is the number of rows to skip
     * and numRecords is used as the last row number, not a page size. Example: offset 20 and
     * numRecords 30 fetch 30 inner rows and keep rows 21 to 30. Caller filters, sorting and the
     * optional count apply only to the built query; UUID and hash lookups use none of them.
     */
    protected Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames,int offset,int numRecords,String sortCol,Map<String, String> filters,boolean needCount, CountHolder cntHolder)
    throws TklmDataStoreException
    {
        String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames,offset,numRecords, sortCol, filters)";
        int startRowNum = offset;
        // numRecords becomes endRowNum directly, so it acts as an absolute row number in the FETCH
        // FIRST clause.
        int endRowNum =numRecords;
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmCertificateTemplate, returnAll, deviceTypeNames,offset,numRecords,sortCol,filters});
        else
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******", returnAll, deviceTypeNames,offset,numRecords,sortCol,filters});

        KLMCertificate cert = null;
        String sql = null;
        String pagingSQL =null;
        
        // When searching by UUID or hash value, no SQL is built here.
        String uuid = klmCertificateTemplate.getUUID();
        byte[] hashValue = klmCertificateTemplate.getHashValue();
        
        if (uuid == null && hashValue == null)
        {
            List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
            String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
            if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
        	deviceTypeNames = deviceTypeNamesInTemplate;
            }

            int pending = klmCertificateTemplate.getPending();
            if (pending==1) {
                klmCertificateTemplate.setState(KeyState.PREACTIVE);
            }
            int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false, certificateStateDestroyedCompromised = false;
            if (state == KeyState.DESTROYED) {
                certificateStateDestroyed = true;
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                certificateStateDestroyedCompromised = true;
            }
            String sqlCertificateState = "";
            if (state > -1 && pending != 1) {
                sqlCertificateState = KMIPSQLFactory.generateStateSQL(
                        new Integer[] { state }, 
                        "T1", 
                        ObjectType.ObjectTypes.CERTIFICATE);
            }
            StringBuffer sqlFilter = new StringBuffer();
            if (!certificateStateDestroyed && !certificateStateDestroyedCompromised) {
                String sqlFromTemplate = 
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(" AND " + sqlFromTemplate);
                }
                String sqlDeviceTypes = 
                    DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                            deviceTypeNames,
                            "T4");
                if (sqlDeviceTypes.length() > 0) {
                    sqlFilter.append(sqlDeviceTypes);
                }    
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                    if (state == KeyState.ACTIVE) {
                        sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
                    }
                }
                sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
            }
            else {
                // Destroyed certificates are selected directly from KMT_CERT
                String sqlFromTemplate =
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(sqlFromTemplate);
                }
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                }
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlFilter;
            }
        }

        ResultSet rs = null;
        Collection<KLMCertificate> klmCertList = new ArrayList<KLMCertificate>();
        try
        {
            if (hashValue != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else if (uuid != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else
            {
            	 // filters must be non-null. Filters are appended before the count so the count
            	 // reflects them, and ORDER BY after it so the count query carries no sort.
            	 if (!filters.isEmpty()){
            		    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters,true);
            		    sql =sql + filterSQL;
            		}
            	 if(needCount) {
					Search.getRecordCount(sql, cntHolder,null);
				}
                if (sortCol!= null){
                	sql = sql + " ORDER BY "+ sortCol;
                }
                Statement stmt = Utils.createStatement();
                // startRowNum and endRowNum come straight from offset and numRecords; the FETCH
                // FIRST cap applies to the sorted inner query.
                pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM," +
                		" INNER_TABLE.* FROM(" +sql +
                		"  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE)" +
                				" AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " +String.valueOf(startRowNum);
                
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
                else
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

                rs = stmt.executeQuery(pagingSQL);
                
            }
            if (rs == null) return klmCertList;
            while (rs.next()) 
            {
                cert = processRow(rs);
                // if keystatetoGet is DESTROYED or DESTROYED_COMPROMISED return those objects too.
                int certState = klmCertificateTemplate.getState();
                if (    certState != KeyState.DESTROYED && 
                        certState != KeyState.DESTROYED_COMPROMISED)
                {
                    if (    cert.getState() == KeyState.DESTROYED_COMPROMISED ||
                            cert.getState() == KeyState.DESTROYED)
                    {
                            continue;
                    }
                }
                appendCertKeystoreRelationAttributes(cert);
                appendGroupAttributes(cert);
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
                }
                else {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******" 
                    );
                }
                klmCertList.add(cert);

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
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;
    }


    /**
     * Builds the same template query as searchCertificateByTemplate but maps rows with
     * processClientRow and keeps only rows whose PENDING_TRUST is 1. No destroyed-state test is
     * made here, so pending rows are kept whatever their state. Relations and groups are added
     * only to the kept rows, and an empty list, never null, is returned.
     */
    protected Collection<KLMClientCertificate> searchClientCertificateByTemplate(KLMClientCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames)
            throws TklmDataStoreException
    {
            String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames)";
            if (PropertyChecker.shouldDisplaySecretTags())
               debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmCertificateTemplate, returnAll, deviceTypeNames});
            else
               debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******", returnAll, deviceTypeNames});

            String sql = null;

           // When searching by UUID or hash value, no SQL is built here.
           String uuid = klmCertificateTemplate.getUUID();
           byte[] hashValue = klmCertificateTemplate.getHashValue();

           if (uuid == null && hashValue == null) {
              List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
               String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
                if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
                 deviceTypeNames = deviceTypeNamesInTemplate;
               }

               int pending = klmCertificateTemplate.getPending();
               if (pending==1) {
                   klmCertificateTemplate.setState(KeyState.PREACTIVE);
               }
               int state = klmCertificateTemplate.getState();
               boolean certificateStateDestroyed = false, certificateStateDestroyedCompromised = false;

               if (state == KeyState.DESTROYED) {
                   certificateStateDestroyed = true;
               } else if (state == KeyState.DESTROYED_COMPROMISED) {
                   certificateStateDestroyedCompromised = true;
               }

               String sqlCertificateState = "";

               if (state > -1 && pending != 1) {
                   sqlCertificateState = KMIPSQLFactory.generateStateSQL(
                           new Integer[] { state }, 
                           "T1", 
                           ObjectType.ObjectTypes.CERTIFICATE);
               }

               StringBuffer sqlFilter = new StringBuffer();

               if (!certificateStateDestroyed && !certificateStateDestroyedCompromised) {
                   String sqlFromTemplate = 
                           CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
                   if (sqlFromTemplate.length() > 0) {
                        sqlFilter.append(" AND " + sqlFromTemplate);
                   }
                   String sqlDeviceTypes = 
                           DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                                   deviceTypeNames,
                                   "T4");
                   if (sqlDeviceTypes.length() > 0) {
                         sqlFilter.append(sqlDeviceTypes);
                   }

                   if (sqlCertificateState.length() > 0) {
                       if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                       }
                       sqlFilter.append(sqlCertificateState);
                       if (state == KeyState.ACTIVE) {
                        sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
                       }
                   }
                   sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
             }
             else {
                // Destroyed certificates are selected directly from KMT_CERT
                String sqlFromTemplate =
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(sqlFromTemplate);
                }
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                }
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlFilter;
             }
       }

       ResultSet rs = null;
       Collection<KLMClientCertificate> klmCertList = new ArrayList<KLMClientCertificate>();

       try
       {
            if (hashValue != null)
            {
               NamedParameters filterParams = new NamedParameters();
               filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
               Search search = new Search();
               rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else if (uuid != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
                Search search = new Search();
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
            }
            else
            {
                Statement stmt = Utils.createStatement();
                // Unlike the certificate searches, the SQL is run here without tracing its text.
                rs = stmt.executeQuery(sql);
            }

            if (rs == null) return klmCertList;
            while (rs.next()) 
            {
                KLMClientCertificate clientcert = null;
                clientcert = processClientRow(rs);

                // The pending flag is traced for every row, before the filter below.
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPending=" + clientcert.isPending());
                // check pending state to return
                if (clientcert.isPending())
                {
                    // Only pending certificates get relation and group queries; non-pending rows
                    // cost just the row mapping and its decryption.
                    appendCertKeystoreRelationAttributes(clientcert);
                    appendGroupAttributes(clientcert);

                    if (PropertyChecker.shouldDisplaySecretTags()) 
                    {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + clientcert.toString());
                    }
                    else 
                    {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
                    }

                    klmCertList.add(clientcert);
                }

            }
        } 
        catch (SQLException sqlException)       
        {
             Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } 
        finally 
        {
             try {
                if (rs != null) {
                     rs.getStatement().close();
                     rs.close();
                     rs = null;
                }
             } 
             catch (SQLException sqlException) 
             {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
             }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;
    }

    /**
     * Paged form of the client template search, with offset as the rows to skip and count as the
     * last row number; offset 0 and count 25 return the first 25 rows before the pending filter.
     * Unlike the certificate versions, the hash and UUID lookups also pass paging, sort, filter
     * and count arguments to Search.searchByANDFilter.
     */
    protected Collection<KLMClientCertificate> searchClientCertificateByTemplate(KLMClientCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames , int offset, int count,String sortCol,Map<String,String> filters,boolean needCount,CountHolder cntHolder)
    throws TklmDataStoreException
    {
        String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames, offset, count, sortCol, filters)";
        String pagingSQL =null;
        int startRowNum = offset;
        int endRowNum =count;
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmCertificateTemplate, returnAll, deviceTypeNames, offset,count,sortCol,filters});
        else
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{"******", returnAll, deviceTypeNames, offset,count,sortCol,filters});
      
        String sql = null;

        // When searching by UUID or hash value, no SQL is built here.
        String uuid = klmCertificateTemplate.getUUID();
        byte[] hashValue = klmCertificateTemplate.getHashValue();
        
        if (uuid == null && hashValue == null) {
            List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
            String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
            if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
        	deviceTypeNames = deviceTypeNamesInTemplate;
            }

            int pending = klmCertificateTemplate.getPending();
            if (pending==1) {
                klmCertificateTemplate.setState(KeyState.PREACTIVE);
            }
            int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false, certificateStateDestroyedCompromised = false;
            if (state == KeyState.DESTROYED) {
                certificateStateDestroyed = true;
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                certificateStateDestroyedCompromised = true;
            }
            String sqlCertificateState = "";
            if (state > -1 && pending != 1) {
                sqlCertificateState = KMIPSQLFactory.generateStateSQL(
                        new Integer[] { state }, 
                        "T1", 
                        ObjectType.ObjectTypes.CERTIFICATE);
            }
            StringBuffer sqlFilter = new StringBuffer();
            if (!certificateStateDestroyed && !certificateStateDestroyedCompromised) {
                String sqlFromTemplate = 
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(" AND " + sqlFromTemplate);
                }
                String sqlDeviceTypes = 
                    DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(
                            deviceTypeNames,
                            "T4");
                if (sqlDeviceTypes.length() > 0) {
                    sqlFilter.append(sqlDeviceTypes);
                }    
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                    if (state == KeyState.ACTIVE) {
                        sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
                    }
                }
                sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
            }
            else {
                // Destroyed certificates are selected directly from KMT_CERT
                String sqlFromTemplate =
                    CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
                if (sqlFromTemplate.length() > 0) {
                    sqlFilter.append(sqlFromTemplate);
                }
                if (sqlCertificateState.length() > 0) {
                    if (sqlFilter.length() > 0) {
                        sqlFilter.append(" AND ");
                    }
                    sqlFilter.append(sqlCertificateState);
                }
                sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlFilter;
            }
        }

        ResultSet rs = null;
        Collection<KLMClientCertificate> klmCertList = new ArrayList<KLMClientCertificate>();
        try
        {
            if (hashValue != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
                Search search = new Search();
                 rs = search.searchByANDFilter("KMT_CERT", "",filterParams,offset,count,sortCol,filters,needCount,cntHolder);
            }
            else if (uuid != null)
            {
                NamedParameters filterParams = new NamedParameters();
                filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
                Search search = new Search();
                
                rs = search.searchByANDFilter("KMT_CERT", "", filterParams,offset,count,sortCol,filters,needCount,cntHolder);
            }
            else
            {
            	 // The filter map must be non-null; it is applied before counting, and the sort
            	 // after it.
            	 if (!filters.isEmpty()){
         		    String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters,true);
         		    sql =sql + filterSQL;
         		}
            	if(needCount){
            		Search.getRecordCount(sql, cntHolder,null);
            	}
                if(sortCol!= null){
                		sql = sql + " ORDER BY "+ sortCol;
                }
   
                Statement stmt = Utils.createStatement();
                pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM," +
                		" INNER_TABLE.* FROM(" +sql +
                		"  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE)" +
                				" AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " +String.valueOf(startRowNum);
                
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
                else
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

                rs = stmt.executeQuery(pagingSQL);
                
            }
            if (rs == null) return klmCertList;
              
            while (rs.next()) 
            {
                KLMClientCertificate clientcert = null;
                clientcert = processClientRow(rs);

                debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPending=" + clientcert.isPending());
               // check pending state to return
               if (clientcert.isPending())
                {
                    appendCertKeystoreRelationAttributes(clientcert);
                    appendGroupAttributes(clientcert);
                    if (PropertyChecker.shouldDisplaySecretTags()) 
                    {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + clientcert.toString());
                    }
                    else 
                    {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
                    }
                    klmCertList.add(clientcert);
                }
            }
        } 
        catch (SQLException sqlException) 
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } 
        finally 
        {
            try 
            {
                if (rs != null) 
                {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } 
            catch (SQLException sqlException) 
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
        return klmCertList;
    }

	/**
	 * Maps the current row to a KLMCertificate, reading each optional column only if the result
	 * set has it, since callers select different column lists: joined queries, KMT_CERT alone, or
	 * paged wrappers. KmipEntityUtils then adds single-valued attributes from the same row and
	 * multi-valued ones for the certificate, and KmipAttributeSearch fills KMIP attributes. The
	 * cursor is not moved, so callers call next() first.
	 */
	private KLMCertificate processRow(ResultSet rs)
	throws TklmDataStoreException, SQLException
	{
            String methodName = "processRow(ResultSet, processJoinedTableColumns)";
            debug.entry("klmstoreapi", CLASS_NAME, methodName);

            KLMCertificate klmCertificate = new KLMCertificate();

            // The column name set is taken once per row and shared by every check below and by
            // KmipEntityUtils.
            Set<String> colNameSet = Utils.getColumnNameSet(rs);

            try 
            {
                if (colNameSet.contains("HASHVALUE"))
                {
                        byte[] b = rs.getBytes("HASHVALUE");
                        klmCertificate.setHashValue(b);
                }
                if(colNameSet.contains("DEVICE_TYPE_ID"))       
                {   
                    klmCertificate.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
                }
                if (colNameSet.contains("ALIAS"))
                {
                        klmCertificate.setAlias(rs.getString("ALIAS"));
                }
                if (colNameSet.contains("KEYSTORENAME"))
                {
                        klmCertificate.setKeyStoreName(rs.getString("KEYSTORENAME"));
                }
                if (colNameSet.contains("VERSION"))
                {
                        klmCertificate.setVersion(rs.getInt("VERSION"));
                }
                if (colNameSet.contains("TRUSTED"))
                {
                        klmCertificate.setTrusted(rs.getInt("TRUSTED"));
                }
                if (colNameSet.contains("DESCRIPTION"))
                {
                        klmCertificate.setDescription(rs.getString("DESCRIPTION"));
                }
                if (colNameSet.contains("PREVSTATE")) {
                    klmCertificate.setPreviousState(rs.getInt("PREVSTATE"));
                }
                if (colNameSet.contains("CREATED_BY")) {
                    klmCertificate.setCreatedBy(rs.getString("CREATED_BY"));
                }
            } 
            catch (SQLException sqle) 
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
            }

            // Single-valued attributes come from this row, so this must run while the cursor is
            // still on it, before the caller's next().
            KmipEntityUtils.appendSinglevaluedAttributes(rs, klmCertificate, colNameSet);
            KmipEntityUtils.appendMultivaluedAttributes(klmCertificate);

            try {
                // ObjectDoesNotExistException is caught here so that a certificate without KMIP
                // attribute records is still returned.
                KmipAttributeSearch.getInstance().lookup(klmCertificate);
            }
            catch (ObjectDoesNotExistException e) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName,
                        klmCertificate != null? klmCertificate.toString() : null);
            }
            else {
                debug.exit("klmstoreapi", CLASS_NAME, methodName);
            }
            return klmCertificate;
	}

    /**
     * Maps a row like processRow, then also reads the pending-trust fields and decrypts KEY_DATA
     * into an X509Certificate. It does not call KmipAttributeSearch. A certificate parsing failure
     * becomes a TklmDataStoreException rather than being passed over.
     */
    private KLMClientCertificate processClientRow(ResultSet rs)
            throws TklmDataStoreException, SQLException
    {
       String methodName = "processClientRow(ResultSet, processJoinedTableColumns)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName);
       KLMClientCertificate klmCertificate = new KLMClientCertificate();
       Set<String> colNameSet = Utils.getColumnNameSet(rs);

       try 
       {
            if (colNameSet.contains("HASHVALUE")) {
                byte[] b = rs.getBytes("HASHVALUE");
                klmCertificate.setHashValue(b);
            }
            if(colNameSet.contains("DEVICE_TYPE_ID"))   {   
                klmCertificate.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
            }
            if (colNameSet.contains("ALIAS")) {
                klmCertificate.setAlias(rs.getString("ALIAS"));
            }
            if (colNameSet.contains("KEYSTORENAME")) {
                klmCertificate.setKeyStoreName(rs.getString("KEYSTORENAME"));
            }
            if (colNameSet.contains("VERSION")) {
                klmCertificate.setVersion(rs.getInt("VERSION"));
            }
            if (colNameSet.contains("TRUSTED")) {
                klmCertificate.setTrusted(rs.getInt("TRUSTED"));
            }
            if (colNameSet.contains("DESCRIPTION")) {
                klmCertificate.setDescription(rs.getString("DESCRIPTION"));
            }
            if (colNameSet.contains("PREVSTATE")) {
                klmCertificate.setPreviousState(rs.getInt("PREVSTATE"));
            }
            if (colNameSet.contains("CREATED_BY")) {
                klmCertificate.setCreatedBy(rs.getString("CREATED_BY"));
            }
            // PENDING_TRUST 1 marks the certificate pending, and any other value, including 0,
            // clears the flag; without the column the object keeps its default.
            if (colNameSet.contains("PENDING_TRUST"))   
            {   
                int pendstate = rs.getInt("PENDING_TRUST");
                if (pendstate == 1)
                {
                    klmCertificate.setClientPending(true);
                }
                else
                {
                    klmCertificate.setClientPending(false);
                }
            }

            debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPendingTemplate=" + klmCertificate.isPending());

            if (colNameSet.contains("PENDING_TRUST_DATE"))   
            {   
                Timestamp ts = rs.getTimestamp("PENDING_TRUST_DATE");
                // convertToDate turns a null timestamp into null, so a missing date stays unset.
                klmCertificate.setPendingDate(convertToDate(ts));
            }

            if (colNameSet.contains("KEY_DATA"))
            {
                // UUID is read because decryption chooses its key from this certificate's keystore
                // relations; a result set with KEY_DATA but no UUID column fails on this read.
                String uuid = rs.getString("UUID");
                byte[] arrKeyEnc = rs.getBytes("KEY_DATA");

                if (arrKeyEnc != null)
                {
                    byte[] decrypted = null;
                    decrypted = getDecryptedCertificate(arrKeyEnc, uuid);

                    // The decrypted bytes are parsed with the standard X.509 CertificateFactory.
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");

                    X509Certificate theCert = (X509Certificate)cf.generateCertificate(
                              new ByteArrayInputStream(decrypted));
                    klmCertificate.setCertificateMaterial(theCert);
                }
            }
        } 
        catch (SQLException sqle) 
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
            // The parse error is wrapped in TklmDataStoreException, which ends the whole search
            // that called this mapper.
            throw new TklmDataStoreException(e);
        }
        KmipEntityUtils.appendSinglevaluedAttributes(rs, klmCertificate, colNameSet);
        KmipEntityUtils.appendMultivaluedAttributes(klmCertificate);
        

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName,
                    klmCertificate != null? klmCertificate.toString() : null);
        }
        else {
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }
        return klmCertificate;
    }

		/**
		 * Reads only UUID and VERSION. Unlike the other mappers it neither checks which columns
		 * exist nor handles SQLException itself, so errors go to the caller's catch.
		 */
		private KLMCertificate processForUpdateRow(ResultSet rs) 
				throws SQLException
		{
            String methodName = "processForUpdateRow(ResultSet)";
			KLMCertificate klmCertificate = new KLMCertificate();

			klmCertificate.setUUID(rs.getString("UUID"));
			klmCertificate.setVersion(rs.getInt("VERSION"));
            debug.exit("klmstoreapi", CLASS_NAME, methodName, 
                    "UUID=" + klmCertificate.getUUID() + 
                    ",Version=" + klmCertificate.getVersion());

			return klmCertificate;
		}

		/**
		 * Fills four parallel lists from every keystore relation of the certificate, so index i of
		 * aliases, device types, keystore names and keystore UUIDs describes one relation. A
		 * relation whose keystore no longer exists adds a null name but keeps its place; null
		 * entries are skipped in all four lists. Example: relations (ks1, alias a, type 4) and
		 * (ks2, alias b, type 7) give aliases [a, b] and device types [4, 7], with names in that
		 * order.
		 */
		private void appendCertKeystoreRelationAttributes(KLMCertificate klmCertificate)
                throws TklmDataStoreException
        {
            String methodName = "appendCertKeystoreRelationAttributes(klmCertificate)";
            debug.entry("klmstoreapi", CLASS_NAME, methodName);
            CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
            KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
            String certUuid = klmCertificate.getUUID();
            TklmCertStoreRelation[] tklmCertStoreRelations = null;

            List<String> keyStoreNames = new ArrayList<String>();
            List<String> aliases       = new ArrayList<String>();
            List<Integer> deviceTypes   = new ArrayList<Integer>();
            List<String> keyStoreIds   = new ArrayList<String>();
            
            String keyStoreName = null;

           // Each relation costs one keystore lookup, so a certificate held in n keystores
           // triggers n keystore lookups here.
           tklmCertStoreRelations = csrSearch.searchByCertId(certUuid);
           for (int ix = 0; tklmCertStoreRelations != null && ix < tklmCertStoreRelations.length;ix++)
           {
               if (tklmCertStoreRelations[ix] != null)
               {
            	   KLMKeyStore keyStore = ksSearch.lookup(tklmCertStoreRelations[ix].getKeyStoreId());
                   keyStoreName = keyStore != null? keyStore.getKeyStoreName() : null;
                   debug.trace("klmstoreapi", CLASS_NAME, methodName, "keystore name= " + keyStoreName);
                   keyStoreIds.add(tklmCertStoreRelations[ix].getKeyStoreId());
                   aliases.add(tklmCertStoreRelations[ix].getAlias());
            	   deviceTypes.add(tklmCertStoreRelations[ix].getDeviceType());
                   keyStoreNames.add(keyStoreName);
               }
           }
           // The lists replace whatever the certificate held before; with no relations they are
           // set to empty lists, not null.
           klmCertificate.setAliases(aliases);
           klmCertificate.setDeviceTypes(deviceTypes);
           klmCertificate.setKeyStoreNames(keyStoreNames);
           klmCertificate.setKeyStoreUuids(keyStoreIds);
           
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }

       /**
        * Sets the certificate's group ids from GroupMemberSearch by its UUID; null members are
        * skipped, and the list is empty, never null, when there are none. The certificate must be
        * non-null because its UUID is read first.
        */
       private void appendGroupAttributes(KLMCertificate klmCertificate)
               throws TklmDataStoreException
       {
           String methodName = "appendUsageAttributes(klmCertificate)";
           debug.entry("klmstoreapi", CLASS_NAME, methodName);
           GroupMemberSearch gmSearch = GroupMemberSearch.getInstance();
           String certUuid = klmCertificate.getUUID();
           List<String> groupIds = new ArrayList<String>();
           TklmGroupMember groupMember = null;
           Collection<TklmGroupMember> groupMembers = gmSearch.searchByMemberId(certUuid);
           
           if (groupMembers != null) {
               Iterator<TklmGroupMember> it = groupMembers.iterator();
               while (it.hasNext()) {
                   groupMember = it.next();
                   if (groupMember != null) {
                       groupIds.add(groupMember.getGroupId());
                   }
               }
           }
           klmCertificate.setCertGroupIds(groupIds);
       }

		
	    /**
	     * Runs SQL built by TklmSearchParameters once the named query cert.query.KeyStoreSelect is
	     * installed as its predefined filter. Each row goes through processRow. With a custom
	     * select, selected names not in the cached KMT_CERT column set are added to the
	     * certificate as auxiliary attributes. Returns null if no result set is obtained.
	     */
	    public Collection<KLMCertificate> searchByFilter(TklmSearchParameters searchParams)
        throws TklmDataStoreException
        {
	        String methodName = "search(searchParams)";
	        debug.entry("klmstoreapi", CLASS_NAME, methodName);

            searchParams.setPredefinedFilter(
                    CertificateMetaDataSQLFactory.getInstance().getSQL("cert.query.KeyStoreSelect"));

	        // getSQL is read only after the predefined filter has been set, so the executed text
	        // is produced with it in place.
	        String sql = searchParams.getSQL();
	        Statement stmt = null;
	        ResultSet rs = null;
	        Collection<KLMCertificate> klmCertList = null;
	        try
	        {
	            stmt = Utils.createStatement();
	            rs = stmt.executeQuery(sql);
	        }
	        catch (SQLException sqlException) 
	        {
	            Utils.defaultSqlExceptionHandler(CLASS_NAME,
	                    methodName,
	                    sqlException);
	        }

            // The columns of KMT_CERT are computed once and cached
            if (s_tableColumns == null)
            {
                // The table is found by name in the DataBaseMetaData table map, and its columns
                // are copied into a HashSet so that each contains test is a hash lookup.
                Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get("KMT_CERT");
                s_tableColumns = new HashSet<TableColumn>(table.getColumns());
            }

            Set<String> customSelectColumnNames = searchParams.getCustomSelectAttributeNames();

	        try
	        {
	            if (rs == null) return null;
	            klmCertList = new ArrayList<KLMCertificate>();         
	            while (rs.next()) 
	            {
	                KLMCertificate cert = null;
	                cert = processRow(rs);
	                
                    if (searchParams.hasCustomSelect())
                    {
                        if (cert == null)
                            cert = new KLMCertificate();	                        
	                    // Add any other columns as aux. data that was selected explicitly. 
	                    // The columns names which identify actual attributes of a certificate, are not added as aux. data                   
	                    for (String colNameOrAlias : customSelectColumnNames)
	                    {
	                        if (!s_tableColumns.contains(colNameOrAlias))
	                        {
	                            // Custom values are read with getObject, so they keep the JDBC
	                            // type of their column, and are stored under the selected name or
	                            // alias.
	                            Object customValue = rs.getObject(colNameOrAlias);
	                            cert.addAuxiliaryAttribute(colNameOrAlias, customValue);
	                        }
                        }
                    }	                
     				klmCertList.add(cert);
	            }
	        } catch (SQLException sqlException) {
	            Utils.defaultSqlExceptionHandler(CLASS_NAME,
	                    methodName,
	                    sqlException);
	        } finally {
	           try {
	                if (rs != null) {
	                    rs.getStatement().close();
	                    rs.close();
	                    rs = null;
	                }
	            } catch (SQLException sqlException) {
	                Utils.defaultSqlExceptionHandler(CLASS_NAME,
	                        methodName,
	                        sqlException);
	                }

	        }

	        debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
	        return klmCertList;


        }


    /**
     * Reports whether at least one live, non-pending certificate falls outside the latest backup,
     * running the fixed template through Search.executeSQL. The query stops after one row, so
     * next() alone gives the answer. Returns false when no result set is obtained or an SQL error
     * is handled.
     */
    public boolean existCertificatesWithNoBackup()
        throws TklmDataStoreException
    {
        String methodName = "existCertificatesWithNoBackup()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);


        Search search = new Search();
        String sql = EXIST_CERTIFICATES_WITH_NO_BACKUP_SQL_TEMPLATE;
        ResultSet rs = null;
        NamedParameters filterParams = new NamedParameters();
        // The parameter set is empty because the template has no placeholders.
        rs = search.executeSQL(sql, filterParams);

        if (rs == null)
            return false;

        try
        {
            // The value of next() is computed before the finally block closes the result set and
            // its statement, so the close does not change the answer.
            return rs.next();
        }
        catch (SQLException sqlException)
        {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
                    sqlException);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException)
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
                        sqlException);
            }
        }
        return false;
    }
    /**
     * Copies a Timestamp into a java.util.Date by milliseconds, and null stays null. Nanoseconds
     * below the millisecond are dropped, so a time ending .123456789 becomes .123. The method is
     * static and gets its own KMSDebug because it has no instance.
     */
    protected static Date convertToDate(Timestamp ts)
    {
        String methodName = "convertToDate (Timestamp)";
        Date date = null;
        KMSDebug debug = KMSDebug.getDebug();
        debug.entry("klmapi", CLASS_NAME, "convertToDate (Timestamp)", new Object[]{ts});

        if (ts != null)
        {
            date = new Date(ts.getTime()); 
        }
        debug.exit("klmapi", CLASS_NAME, "convertToDate (Timestamp)", date == null? null : date.toString());
        return date;
    }

        /**
         * Finds a certificate by exact alias across all keystores by joining KMT_CERT with
         * KMT_CERTSTR_RN on UUID, reading only ALIAS, KEY_DATA, UUID and VERSION. When the alias
         * exists in several keystores, each row is mapped and the last one wins. Returns null when
         * no result set is obtained or no row matches. The alias is not lowercased here, so
         * callers pass it as stored.
         */
        public KLMCertificate searchCertificateByAlias(String certAlias) throws TklmDataStoreException {
            String methodName = "selectCertificateByAlias(String)";
            debug.entry("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", new Object[]{certAlias});
            // The alias is escaped and quoted into the text; UUID equality between the two tables
            // forms the join.
            String sql = "select ALIAS, KEY_DATA,KMT_CERT.UUID,VERSION" +
            " from KMT_CERT, KMT_CERTSTR_RN"
            + " where ALIAS = '" + escapeSqlLiteral(certAlias) + "' and KMT_CERT.UUID="
            + "KMT_CERTSTR_RN.UUID";

            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", "selectCmd=" + sql);
            else
                debug.trace("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", "selectCmd= ******");


            Statement st = null;
            ResultSet rs = null;
            try {
                    st = Utils.createStatement();
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                      debug.trace("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", "selectCmd=" + sql);
                    }
                    else {
                      debug.trace("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", "selectCmd= ******");
                    }                   
                    rs = st.executeQuery(sql);
            } catch (SQLException sqlException) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, "selectCertificateByAlias(String)", sqlException);
                    // The statement is closed here only on failure; on success it is closed later
                    // through rs.getStatement().
                    if (st != null)
                    {
                        try { st.close(); } catch (SQLException sql1Exception) 
                        {
                            Utils.defaultSqlExceptionHandler(CLASS_NAME, 
                                    "selectCertificateByAlias(String)", sql1Exception);
                        }
                    }                   
            }
            if (rs == null) {
                   debug.exit("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", new Object[]{0});
                   return null;
            }
            
            KLMCertificate cert = null;
            try {
                    
                    // Each row overwrites cert, so only the last matching row is returned.
                    while (rs.next()) {
                                    cert = processCertificateRow(rs);
                    }
            } catch (SQLException sqlException) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, "selectCertificateByAlias(String)", sqlException);
            } finally {
                    try {
                            if (rs != null) {
                                    rs.getStatement().close();
                                    rs.close();
                                    rs = null;
                            }
                    } catch (SQLException sqlException) {
                            Utils.defaultSqlExceptionHandler(CLASS_NAME, "selectCertificateByAlias(String)",
                                            sqlException);
                    }

            }

            debug.exit("klmstoreapi", CLASS_NAME, "selectCertificateByAlias(String)", "keys matched=");
            return cert;
    }

    /**
     * Builds a minimal certificate from UUID, decrypted KEY_DATA and VERSION. The UUID is read
     * first because getDecryptedCertificate chooses its key from that certificate's relations. A
     * parsing failure is printed and the certificate is returned without material, and a null
     * KEY_DATA also leaves the material unset.
     */
    private KLMCertificate processCertificateRow(ResultSet rs) throws TklmDataStoreException, SQLException {
           String methodName = "processCertificateRow(ResultSet)";
           debug.entry("klmstoreapi", CLASS_NAME, "processCertificateRow(ResultSet)");
            KLMCertificate klmCert= new KLMCertificate();
            try 
            {
                String uuid = rs.getString("UUID");
                klmCert.setUUID(uuid);
                byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
                if (arrKeyEnc != null)
                {
                    byte[] decrypted = null;
                    decrypted = getDecryptedCertificate(arrKeyEnc, uuid);

                    try 
                    {   
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate xklmCert=(X509Certificate)certFactory.generateCertificate(
            		  new ByteArrayInputStream(decrypted));
                        klmCert.setCertificateMaterial(xklmCert);
                    } 
                    catch (CertificateException e) {
                        e.printStackTrace();
                      }
                }
            } 
            catch (SQLException sqle) 
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, "processCertificateRow(ResultSet)", sqle);
            }
            // VERSION is read outside the try, so an error here reaches the caller as
            // SQLException.
            klmCert.setVersion(rs.getInt("VERSION"));
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.exit("klmstoreapi", CLASS_NAME, "processCertificateRow(ResultSet)", klmCert.toString());
            }
            else {
                debug.exit("klmstoreapi", CLASS_NAME, "processCertificateRow(ResultSet)");
            }
            return klmCert;
    }
    
    /**
     * Loads certificate material by subject key identifier, preferring the template's
     * SHA1PUBKEY_SKI value and using X509EXT_SKI only when the first is null; the value is bound
     * as a parameter. All matching rows write into one KLMCertificate, so the material from the
     * last row that parses remains. Only the material is set, not UUID or other attributes, and
     * null is returned when no row matches.
     */
    public KLMCertificate searchCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException {
        String methodName = "searchCertificateMaterialBySKI";
        KLMCertificate klmCert = null;
        String sql = "";
        String skiValue = null;
        if (certWithSki.getSha1PubKeySKI() != null) {
            sql = "select KEY_DATA,KMT_CERT.UUID from KMT_CERT, "
                    + "KMT_CERTSTR_RN where SHA1PUBKEY_SKI = ?"
                    + " and KMT_CERT.UUID="
                    + "KMT_CERTSTR_RN.UUID";
            skiValue = certWithSki.getSha1PubKeySKI();
        } else if (certWithSki.getX509ExtSKI() != null) {
            sql = "select KEY_DATA,KMT_CERT.UUID from KMT_CERT, "
                    + "KMT_CERTSTR_RN where X509EXT_SKI = ?"
                    + " and KMT_CERT.UUID="
                    + "KMT_CERTSTR_RN.UUID";
            skiValue = certWithSki.getX509ExtSKI();
        }

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
        } else {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        }

        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = Utils.createPreparedStatement(sql);
            if (skiValue != null) {
                st.setString(1, skiValue);
            }

            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
            } else {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
            }
            rs = st.executeQuery();
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }
        }
        if (rs == null) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
            return null;
        }
        try {

            // The certificate object is created on the first row only, so an empty result leaves
            // klmCert null.
            while (rs.next()) {
                if (klmCert == null) {
                    klmCert = new KLMCertificate();
                }
                byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
                String uuid = rs.getString("UUID");

                if (arrKeyEnc != null) {
                    byte[] decrypted = null;
                    decrypted = getDecryptedCertificate(arrKeyEnc, uuid);

                    try {
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate xklmCert = (X509Certificate) certFactory
                                .generateCertificate(new ByteArrayInputStream(decrypted));
                        klmCert.setCertificateMaterial(xklmCert);
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    }
                }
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
        if (klmCert != null) {
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName,
                        "Certificate: " + klmCert.getCertificateMaterial().toString());
            } else {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate: ******");
            }
        } else {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate: null");
        }

        return klmCert;
    }
    
    /**
     * Returns UUID mapped to still-encrypted KEY_DATA for every live certificate that has stored
     * material. When DeviceTypeEntity reports device types with DGMK enabled, the query joins
     * KMT_CERTSTR_RN and leaves out rows whose DEVICE_TYPE_ID is in the nested selection built
     * from those ids. Otherwise it reads KMT_CERT alone. Returns null if no result set is
     * obtained.
     */
    public Map<String, byte[]> getAllWithCertificateMaterial() throws TklmDataStoreException
    {
        String methodName = "getAllWithCertificateMaterial";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        // Get all certs which have certificate material.
        String GET_ALL_WITH_CERTMATERIAL = null;
         
        // Get the device types with DGMK enabled
        Integer[] devices = DeviceTypeEntity.getInstance().getDGMKEnabledDevices();
        if(devices != null)
        {
          // Arrays.toString gives text like "[3, 7]", and the regex strips the brackets, leaving
          // "3, 7" for the IN list.
          String devicestr = (Arrays.toString(devices)).replaceAll("\\[|\\]", "");
          String getdevices = "SELECT KMT_DEVICE_TYPE.UUID from KMT_DEVICE_TYPE,KMT_CERTSTR_RN"+
          " where BASE_FAMILY_ID IN (1,3) AND DEVICE_TYPE_ID IN ("+devicestr+")";  
          // Both query forms require DESTROYDATE null and KEY_DATA not null, so destroyed
          // certificates and rows without material are never returned.
          GET_ALL_WITH_CERTMATERIAL="SELECT KMT_CERT.UUID,KEY_DATA FROM KMT_CERT,KMT_CERTSTR_RN WHERE "+
           "DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL AND KMT_CERT.UUID"
           +"=KMT_CERTSTR_RN.UUID AND DEVICE_TYPE_ID NOT IN ("+getdevices+")";
        }
        else
          GET_ALL_WITH_CERTMATERIAL = "SELECT UUID,KEY_DATA FROM KMT_CERT WHERE DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL";

        Statement st = null;
        ResultSet rs = null;
        try {
            st = Utils.createStatement();
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_ALL_WITH_CERTMATERIAL);
            else
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

            rs = st.executeQuery(GET_ALL_WITH_CERTMATERIAL);
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null)
            {
                try { st.close(); } catch (SQLException sql1Exception) 
                {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }                   
        }
        // null here means the query could not run; an empty map means it ran and found nothing.
        if (rs == null) {
               debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{0});
               return null;
        }
        Map<String, byte[]> certDataMap = new HashMap<String, byte[]>();
        
        try {
                while (rs.next())
                {
                    String uuid = rs.getString("UUID");
                    byte[] keyData = rs.getBytes("KEY_DATA");                    
                    // With the join, a certificate in several keystores yields several rows with
                    // the same UUID; the map keeps one entry per UUID, a later row replacing an
                    // earlier one.
                    certDataMap.put(uuid, keyData);
                }
        } 
        catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } 
        finally {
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

        debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate Count: " + certDataMap.size());
        return certDataMap;
        
    }
    
    /**
     * Chooses the key for stored certificate bytes from the certificate's first keystore relation.
     * For the two base families checked below: with DGMK enabled it tries the current DGMK, then
     * the old one, then EncryptionManager; with DGMK only pending it tries the current DGMK, then
     * EncryptionManager. Every other case, including no relations, goes straight to
     * EncryptionManager. A null UUID returns null without decrypting.
     */
    private byte[] getDecryptedCertificate( byte[] arrCertEncoded,String uuid  ) throws TklmDataStoreException
    {
        String methodName = "getDecryptedCertificate(arrCertEncoded,uuid)";
        if(uuid!=null)
        {
          TklmCertStoreRelation [] relation=CertStoreRelationSearch.getInstance().searchByCertId(uuid);
          if(relation==null)
          {
            return getDecryptedCertificate(arrCertEncoded);
          }
    	  else
          {
            // Look up the certificate's device type and check whether DGMK is enabled for it.
    		int deviceType=relation[0].getDeviceType();
     		DeviceTypeEntity devicetypeInsatance=DeviceTypeEntity.getInstance();
            // The device type record is looked up by the id taken from relation[0], so a
            // certificate in several keystores is decrypted using the device type of the first
            // relation listed.
            KLMDeviceType klmDeviceType= devicetypeInsatance.lookup(deviceType);
            // The stored base family is compared with the ordinals of the two
            // KLMDeviceType.BaseDeviceFamily constants named here; other families use
            // EncryptionManager.
            if (klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() ||
            	klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) 
            {
    		  Boolean isDGMKEnabled= devicetypeInsatance.isDGMKEnabled(deviceType);
              if(isDGMKEnabled)
              {
    			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey=devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
    			try
    			{
    			  // Decrypts with the current DGMK cipher; any exception, not only a wrong-key
    			  // failure, moves on to the old key.
    			  return EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrCertEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
                }
    			catch (Exception dec)
    			{
    			  debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
    			  // Get Old DGMK and decrypt.
    			  klmDeviceTypeMasterKey=devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
    			  // Without an old DGMK, or when it also fails, the bytes go to EncryptionManager,
    			  // whose failure is raised as TklmDataStoreException.
    			  if(klmDeviceTypeMasterKey!=null)
    			  {
    			    try
    			    {
        			  return EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrCertEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
    			    }
    			    catch(Exception e)
    			    {
    				  debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
    				  return getDecryptedCertificate(arrCertEncoded);
    			    }
    			  }
    			  else
    			    return getDecryptedCertificate(arrCertEncoded);
    			}
              }
              else
              {
            	// If a DGMK is pending, decrypt with it; otherwise use the master key.
            	if(devicetypeInsatance.isDGMKPending(deviceType))
            	{
            	  KLMDeviceTypeMasterKey klmDeviceTypeMasterKey=devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
            	  // A pending DGMK that cannot be fetched, or that fails to decrypt, falls back to
            	  // EncryptionManager.
            	  if (klmDeviceTypeMasterKey != null) 
            	  {
            		try
            		{
            		  return EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrCertEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
            		}
            		catch (Exception dec)
            		{
            		  debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
            		  return getDecryptedCertificate(arrCertEncoded);
            		}
            	  }
            	  else
            	  {
            		return getDecryptedCertificate(arrCertEncoded);
            	  }
            	}
            	else
            	{
                  return getDecryptedCertificate(arrCertEncoded);
            	}
              }
            }
            else
            {
              return getDecryptedCertificate(arrCertEncoded);
            }
    	 }
       }
       // Reached only when uuid is null; the bytes are then not decrypted at all.
       return null;
    }
    
    
    /**
     * Decrypts through EncryptionManager. Null input gives null, and an EncryptionException is
     * wrapped in TklmDataStoreException, so a failure never returns the encrypted bytes as if
     * decrypted.
     */
    private byte[] getDecryptedCertificate( byte[] arrCertEncoded  ) throws TklmDataStoreException
    {
        String methodName = "getDecryptedKey(byte[])";
        if (arrCertEncoded != null)
        {
            try 
            {
                return EncryptionManager.getInstance().decrypt(arrCertEncoded);
            } 
            catch (EncryptionException e) 
            {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
            }
        }
        return null;
    }

	/**
	 * Returns UUID mapped to encrypted KEY_DATA for live certificates with material whose
	 * relation's DEVICE_TYPE_ID is in the nested selection for the given id with BASE_FAMILY_ID 1
	 * or 3. This reverses the exclusion in the no-argument form, for one device type. The id is an
	 * int, so it enters the SQL as a plain number. Duplicate UUIDs from several relations share
	 * one map entry, and null is returned when no result set is obtained.
	 */
	public Map<String, byte[]> getAllWithCertificateMaterial(int deviceTypeId) throws TklmDataStoreException {

        String methodName = "getAllWithCertificateMaterial";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        // Get all certs which have certificate material.
        String GET_ALL_WITH_CERTMATERIAL = null;

		// Device types with the given id in the DGMK base families
		String getdevices = "SELECT KMT_DEVICE_TYPE.UUID from KMT_DEVICE_TYPE,"
				+ "KMT_CERTSTR_RN where BASE_FAMILY_ID IN ("
				+ "1,3) AND DEVICE_TYPE_ID = "
				+ deviceTypeId;
		GET_ALL_WITH_CERTMATERIAL = "SELECT KMT_CERT.UUID,KEY_DATA FROM "
				+ "KMT_CERT,KMT_CERTSTR_RN WHERE DESTROYDATE IS NULL AND "
				+ "KEY_DATA IS NOT NULL AND KMT_CERT.UUID="
				+ "KMT_CERTSTR_RN.UUID AND DEVICE_TYPE_ID IN ("
				+ getdevices + ")";

		Statement st = null;
        ResultSet rs = null;
        try {
            st = Utils.createStatement();
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_ALL_WITH_CERTMATERIAL);
            else
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");

            rs = st.executeQuery(GET_ALL_WITH_CERTMATERIAL);
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null)
            {
                try { st.close(); } catch (SQLException sql1Exception) 
                {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }                   
        }
        if (rs == null) {
               debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{0});
               return null;
        }
        Map<String, byte[]> certDataMap = new HashMap<String, byte[]>();
        
        try {
                while (rs.next())
                {
                    String uuid = rs.getString("UUID");
                    byte[] keyData = rs.getBytes("KEY_DATA");                    
                    certDataMap.put(uuid, keyData);
                }
        } 
        catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } 
        finally {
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

        debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate Count: " + certDataMap.size());
        return certDataMap;
	}
}
