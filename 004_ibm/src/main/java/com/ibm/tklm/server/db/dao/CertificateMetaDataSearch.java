package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private with a private constructor, so code in com.ibm.tklm.server.db.dao reaches it
 * only through getInstance and always works against the same instance and its cached state.
 */
class CertificateMetaDataSearch {
	private final static String CLASS_NAME = CertificateMetaDataSearch.class.getName();
   /**
    * Row cap put into "FETCH FIRST ... ROWS ONLY" when a caller of searchToBeExpiredCertificate
    * passes a negative numOfCerts; for example numOfCerts = -1 yields " FETCH FIRST 1000000 ROWS
    * ONLY", while 25 yields " FETCH FIRST 25 ROWS ONLY".
    */
   private final static String LARGE_NUMBEROF_CERTS = "1000000";
	private KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created on the first getInstance call and then returned to every caller, so the fields below
	 * are shared by all users of this class.
	 */
	private static CertificateMetaDataSearch theInstance = null;
	/**
	 * Column metadata of KMT_CERT, loaded the first time searchByFilter runs and kept for later
	 * calls; searchByFilter uses it to decide which custom select names become auxiliary
	 * attributes.
	 */
	private Set<TableColumn> s_tableColumns = null;
	/**
	 * Finds at most one certificate that is not destroyed, not pending trust, and either has no
	 * recorded backup date or was created after the last backup. KMT_CERT and KMT_BACKUP are
	 * listed with no join predicate, so each certificate is compared with every KMT_BACKUP row.
	 * FETCH FIRST ROW ONLY stops at the first match because existCertificatesWithNoBackup only
	 * needs to know whether a row exists.
	 */
	private static final String EXIST_CERTIFICATES_WITH_NO_BACKUP_SQL_TEMPLATE = 
	      "SELECT KMT_CERT.UUID FROM KMT_CERT, KMT_BACKUP "
         + "WHERE KMT_CERT.DESTROYDATE IS NULL "
         +   "AND ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_CERT.CREATIONDATE > KMT_BACKUP.LASTBACKUPDATE)) "
         + "AND KMT_CERT.PENDING_TRUST = 0 "
         + "FETCH FIRST ROW ONLY";
	
	
	/**
	 * Selects UUID and KEY_DATA of every non-destroyed certificate that has stored material.
	 * KEY_DATA holds the bytes that processClientRow and processCertificateRow pass through
	 * EncryptionManager.decrypt; getAllWithCertificateMaterial returns them exactly as read.
	 */
	private final static String GET_ALL_WITH_CERTMATERIAL = 
      "SELECT UUID,KEY_DATA" 
      + " FROM KMT_CERT"
      + " WHERE DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL";
	
  /**
   * Read once when the shared instance is built, so a later change to the property does not reach
   * this instance; when false, every debug call below logs "******" in place of certificate
   * contents and SQL text.
   */
  private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	private CertificateMetaDataSearch() {
	}

	/**
	 * Lazily creates the instance on first use; every later call returns that same object.
	 */
	public static CertificateMetaDataSearch getInstance() {
		if (theInstance == null) {
			theInstance = new CertificateMetaDataSearch();
		}
		return theInstance;
	}

	/**
	 * Loads one certificate by UUID through Search.lookup and maps it with processRow, which also
	 * pulls KMIP attributes. After the result set is closed it fills in the keystore relation
	 * lists and group ids, because those helpers run their own queries. When no row matches, an
	 * ObjectDoesNotExistException carrying the UUID and the CERTIFICATE object type is thrown in
	 * place of returning null, and the finally block still closes the statement first.
	 */
	public KLMCertificate lookup(String uuid)
			throws TklmDataStoreException {
		final String methodName = "lookup (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {uuid});

		Search search = new Search();
		ResultSet rs = search.lookup("KMT_CERT", "", "UUID", uuid);
		
		
		KLMCertificate cert = null;
		
		try {
			
	
			// we only expect 1 row or none
			if (rs.next()) {
				// The UUID is expected to match one row or none, so only the first row is read and
				// any further rows are ignored.
				cert = processRow(rs);
			} else {
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate=null");
        ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
        odnee.setObjectUUID(uuid);
        odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
        throw odnee;
      }
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
        if (rs != null) {
          // The statement is fetched from the result set because Search created it internally and
          // this is the only handle left to it; it is closed before the result set, and closing a
          // result set that is already closed is a no-op under JDBC.
          rs.getStatement().close();
          rs.close();
          rs = null;
        }
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}

        // Runs after the finally block so that the row's statement is released before the relation
        // and group searches open statements of their own.
        appendCertKeystoreRelationAttributes(cert);
        appendGroupAttributes(cert);
		// With secret tags hidden, only "******" or null is logged, so the log still shows whether
		// a certificate was found without its contents.
		if ( shouldDisplaySecretTags )
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, cert == null ? null : cert.toString());
		}else
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, cert == null ? null : "******");
		}
		return cert;
	}

	/**
	 * Returns a minimal certificate holding only UUID and VERSION, read through
	 * Search.lookupForUpdate and processForUpdateRow; KMIP attributes, relations and groups are
	 * not loaded. A null uuid returns null at once without any query, while a UUID with no row
	 * throws ObjectDoesNotExistException just as lookup does.
	 */
	public KLMCertificate lookupForUpdate(String uuid)
			throws TklmDataStoreException {
		final String methodName = "lookupForUpdate (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {uuid});
		if (uuid == null) {
			return null;
		}
		Search search = new Search();
		ResultSet rs = search.lookupForUpdate("KMT_CERT", "", uuid);
		KLMCertificate klmCertificate = null;
		
		try {
			// we only expect 1 row or none
			if (rs.next()) {
				klmCertificate = processForUpdateRow(rs);
			} else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate with uuid " + uuid + "does not exist.");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
        odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
				throw odnee;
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
		if ( shouldDisplaySecretTags )
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate.toString());
		}else
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}
		return klmCertificate;
	}

	/**
	 * Finds a certificate by alias within one named keystore. It resolves the keystore, searches
	 * the certificate-to-keystore relation by the lowercased alias and that keystore's UUID, then
	 * loads the certificate with lookup. Null is returned when the keystore or the alias is
	 * missing, while a relation whose certificate row is missing ends in the
	 * ObjectDoesNotExistException from lookup.
	 */
	public KLMCertificate lookupCertificateByAlias(String certAlias, String keyStoreName) throws TklmDataStoreException
	{
		final String methodName = "lookupCertificateByAlias (String, String)";
		String keyStoreUuid = null;
		KLMCertificate klmCertificate = null;
		String certUuid = null;
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{certAlias, keyStoreName});

		KeyStoreMetaDataSearch ksSearch  = KeyStoreMetaDataSearch.getInstance();
		KLMKeyStore keyStore = ksSearch.searchByName(keyStoreName);
		if ( keyStore != null )
		{
			keyStoreUuid = keyStore.getKeyStoreUuid();
			// Aliases are matched in lower case, so a request for "MyCert" searches the relation
			// table for "mycert"; a null alias is passed on unchanged.
			if ( certAlias != null )
				certAlias = certAlias.toLowerCase();
			
			CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
			TklmCertStoreRelation relation = csrSearch.searchByAlias(certAlias, keyStoreUuid);
			if ( relation != null )
			{
				certUuid = relation.getUuid();
				klmCertificate = lookup(certUuid);
				if ( klmCertificate != null )
				{
					// The single alias and device type fields take the values of this relation,
					// while the aliases and deviceTypes lists filled by lookup still hold every
					// keystore the certificate belongs to.
					klmCertificate.setAlias(relation.getAlias());
					klmCertificate.setDeviceType(relation.getDeviceType());
				}
				// lookup has already set the group ids; this call reads them again and replaces
				// that list.
				appendGroupAttributes(klmCertificate);
				klmCertificate.setKeyStoreName(keyStoreName);
				if ( shouldDisplaySecretTags )
				{
					debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null ? null : klmCertificate.toString());
				}else
				{
					debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificate == null ? null : "******");	
				}
				return klmCertificate;
			}
			else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "The alias " + certAlias + "does not exist in the key store " + keyStoreName);
				return null;
			}
		}
		else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "The key store name " + keyStoreName + " does not exit.");
			return null;
		}
	}
	
	/**
	 * Returns every certificate related to the named keystore with the given device type, each
	 * loaded fully through lookup and stamped with that relation's alias, device type and the
	 * keystore name. A missing keystore or no matching relation gives null rather than an empty
	 * collection. A certificate appears once per matching relation, and a relation whose
	 * certificate row is gone makes lookup throw, which ends the whole search.
	 */
	public Collection<KLMCertificate> searchCertificatesByDeviceType(int deviceType, String keyStoreName) throws TklmDataStoreException
	{

		final String methodName = "searchCertificatesByDeviceType (deviceType, keyStoreName)";
		String keyStoreUuid = null;
		String certUuid = null;
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{deviceType, keyStoreName});

		KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
		KLMKeyStore keyStore = ksSearch.searchByName(keyStoreName);
		
		if ( keyStore != null )
		{
			keyStoreUuid = keyStore.getKeyStoreUuid();
			
			CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
			Collection<TklmCertStoreRelation> relations = csrSearch.searchByDeviceType(deviceType, keyStoreUuid);
			if ( ( relations == null ) || ( relations.size() == 0 ) )
			{
				return null;
			}
			else {
				Collection<KLMCertificate> klmCertificates = new ArrayList<KLMCertificate>(relations.size());
				for (TklmCertStoreRelation relation : relations)
				{
					certUuid = relation.getUuid();
					KLMCertificate klmCertificate = lookup(certUuid);
					if ( klmCertificate != null )
					{
						klmCertificate.setAlias(relation.getAlias());
						klmCertificate.setDeviceType(relation.getDeviceType());
					}
					klmCertificate.setKeyStoreName(keyStoreName);
					appendGroupAttributes(klmCertificate);
					klmCertificates.add(klmCertificate);
				}
				// klmCertificates is always non-null at this point, so the count is always what
				// gets logged.
				debug.exit("klmstoreapi", CLASS_NAME, methodName, klmCertificates == null ? null : ("certificates found: " + klmCertificates.size()));
				return klmCertificates;
			}
		}
		else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "The key store name " + keyStoreName + " does not exit.");
			return null;
		}
	
	}

	/*
	 * Variant taking a single device type name.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String deviceTypeName) throws TklmDataStoreException 
	{
		// Wraps the single name in a one-element array, so a null name is passed on as an array
		// holding null rather than as a null array.
		String[] deviceTypeNames = { deviceTypeName };
		return searchToBeExpiredCertificate(startDate,endDate,owner,notify,numOfCerts,deviceTypeNames);
	}

	/**
	 * Finds certificates expiring on or before endDate, optionally narrowed by owner and notify
	 * flag, always limited to PENDING_TRUST = 0 and to the given device types, and capped by
	 * numOfCerts. numOfCerts = 0 returns null without a query, and a negative value uses
	 * LARGE_NUMBEROF_CERTS. Destroyed certificates are dropped in Java after the cap is applied,
	 * so fewer rows than requested can come back. Each kept certificate then gets its relation
	 * lists and group ids.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String[] deviceTypeNames) throws TklmDataStoreException {
		
		final String methodName = "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)";
		debug.entry("klmstoreapi", CLASS_NAME, "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)",
				new Object[] {  startDate,  endDate,owner, notify, numOfCerts, deviceTypeNames });
		String numCertStr = null;
		SQLFactoryUtil sqlUtil = new SQLFactoryUtil();

		if ( numOfCerts == 0 ) {
			debug.exit("klmstoreapi", CLASS_NAME, "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)", "returning null");
			return null;
		}
		if (numOfCerts < 0)
		      numCertStr = LARGE_NUMBEROF_CERTS;
		    else
		      numCertStr = Integer.toString(numOfCerts);


		// The cap is the last fragment of the filter, after every predicate, so with numOfCerts =
		// 10 the query ends with " FETCH FIRST 10 ROWS ONLY".
		String sqlNumOfCerts = " FETCH FIRST " + numCertStr + " ROWS ONLY";
		
		String endTs = null;
		String sqlOwner = null;
		if(owner ==null) {
			sqlOwner = "";
		} else {
			// The owner becomes a quoted SQL literal with any single quote doubled, so an owner of
			// O'Neil produces " AND T1.OWNER='O''Neil'".
			sqlOwner = " AND T1.OWNER='" + escapeSqlLiteral(owner) + "'";
		}
		String sqlNotify = null;
		if(notify ==null) {
			sqlNotify = "";
		} else {
			// notify is an Integer and is appended as a bare number, for example " AND
			// T1.NOTIFY=1"; a null notify adds no predicate.
			sqlNotify = " AND T1.NOTIFY=" + notify;
		}
		String sqlNonPending = " AND T1.PENDING_TRUST=0";

		if ( endDate != null ) {
		  // The text from SQLFactoryUtil.convertToTimestamp is wrapped in single quotes so it
		  // forms a timestamp literal for the EXPIRATIONDATE comparison.
		  endTs = "'" + sqlUtil.convertToTimestamp(endDate) + "'";
		}
      String sqlExpiration = " AND T1.EXPIRATIONDATE <= " + endTs;

      // T4 is the alias for the device type table in the generated join; getDeviceTypeFilter turns
      // the names into a predicate on that alias.
      String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");

      // put all together
      String sqlFilter = sqlExpiration + sqlNotify + sqlOwner + sqlNonPending + sqlDeviceTypes + sqlNumOfCerts;
		// put the query together
		String sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter);
		  

  	Statement stmt = null;
    ResultSet rs = null;
    try {
      // If creating or running the statement fails and the handler returns without throwing, rs
      // stays null and the method returns null below.
      stmt = Utils.createStatement();
      rs = stmt.executeQuery(sql);
    } catch (SQLException sqlException) {
      Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
    }


    List<KLMCertificate> klmCertList = null;

    try {
      if (rs == null) {
        return null;
      }
      klmCertList=new ArrayList<KLMCertificate>();
        
      // The destroyed check runs on the state that processRow maps from the row; with a cap of 10
      // and two destroyed rows among them, eight certificates are returned.
      while (rs.next()) {
        KLMCertificate cert = processRow(rs);
        int state = cert.getState();
        if ((state == KeyState.DESTROYED_COMPROMISED) || (state == KeyState.DESTROYED)) {
          continue;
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

    //Get the Groups and KeyStore Relations for the certificate. 
    Iterator<KLMCertificate> certIter = klmCertList.iterator();
    while(certIter.hasNext()){
    	KLMCertificate cert = certIter.next();
    	appendCertKeystoreRelationAttributes(cert);
    	appendGroupAttributes(cert);
    }
    
    debug.exit("klmstoreapi", CLASS_NAME, methodName,
        "certs matched=" + klmCertList.size());
    return klmCertList;
	}
	
	/*
	 * Search the to be expired certificate list with batch, paging, sorting and filtering features.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificate(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String[] deviceTypeNames, int offset, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException 
	{
		
		// Paged form of the expiry search. The same base filter is built, then the filters map is
		// added through FilterSQLFactory, a total count is optionally taken, and ORDER BY sortCol
		// and the numOfCerts cap are applied. Finally the query is wrapped so that only rows
		// numbered above offset are kept. numOfCerts is therefore the last row number, not the
		// page size: offset 20 with numOfCerts 30 returns at most rows 21 to 30.
		final String methodName = "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)";
		debug.entry("klmstoreapi", CLASS_NAME, "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)",
				new Object[] {  startDate,  endDate,owner, notify, numOfCerts, deviceTypeNames });
		String numCertStr = null;
		SQLFactoryUtil sqlUtil = new SQLFactoryUtil();

		// offset is the number of leading rows to skip, compared with ROW_NUM, which starts at 1,
		// so offset 0 keeps every row up to the cap.
		int startRowNum = offset; 


		if ( numOfCerts == 0 ) {
			debug.exit("klmstoreapi", CLASS_NAME, "searchCertsToBeExpiredCertificate(startDate, endDate,owner, notify, numOfCerts, deviceTypeName)", "returning null");
			return null;
		}
		if (numOfCerts < 0)
		      numCertStr = LARGE_NUMBEROF_CERTS;
		    else
		      numCertStr = Integer.toString(numOfCerts);


		    String sqlNumOfCerts = " FETCH FIRST " + numCertStr + " ROWS ONLY";

		String endTs = null;
		String sqlOwner = null;
		if(owner ==null) {
			sqlOwner = "";
		} else {
			sqlOwner = " AND T1.OWNER='" + escapeSqlLiteral(owner) + "'";
		}
		String sqlNotify = null;
		if(notify ==null) {
			sqlNotify = "";
		} else {
			sqlNotify = " AND T1.NOTIFY=" + notify;
		}
		String sqlNonPending = " AND T1.PENDING_TRUST=0";

		if ( endDate != null ) {
		  endTs = "'" + sqlUtil.convertToTimestamp(endDate) + "'";
		}
	    String sqlExpiration = " AND T1.EXPIRATIONDATE <= " + endTs;

	    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");

	    // put all together
	    String sqlFilter = sqlExpiration + sqlNotify + sqlOwner + sqlNonPending + sqlDeviceTypes;
		// put the query together
		String sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter);

		// filters must not be null because isEmpty is called on it; an empty map adds nothing to
		// the query.
		if (!filters.isEmpty()) {
			   String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
			   sql = sql + filterSQL;
	    }
		
		if(needCount) {
			      // The count runs on the query before ORDER BY and before the row cap, so
			      // cntHolder receives the number of all matching rows, not the page size;
			      // destroyed rows dropped later in Java are included in that count.
			      Search.getRecordCount(sql, cntHolder, null);
	    }
		
		// sortCol is appended verbatim after ORDER BY, so it must be a column expression valid for
		// the generated join; null leaves the order to the database.
		if (sortCol != null)
		   sql = sql + " ORDER BY " + sortCol;

		sql = sql + sqlNumOfCerts;

	    // Form SQL query to include paging data
	    String pagingSQL = "SELECT * FROM (" + "SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + ") AS INNER_TABLE) " + "AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);
	    

	    
	    Statement stmt = null;
	    ResultSet rs = null;
	    try {
	      stmt = Utils.createStatement();
	      // Runs the wrapped query, so the result also carries a ROW_NUM column; processRow reads
	      // only the columns it knows by name and does not use it.
	      rs = stmt.executeQuery(pagingSQL);
	    } catch (SQLException sqlException) {
	      Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
	    }


	    List<KLMCertificate> klmCertList = null;

	    try {
	      if (rs == null) {
	        return null;
	      }
	      klmCertList=new ArrayList<KLMCertificate>();
	        
	      while (rs.next()) {
	        KLMCertificate cert = processRow(rs);
	        int state = cert.getState();
	        if ((state == KeyState.DESTROYED_COMPROMISED) || (state == KeyState.DESTROYED)) {
	          continue;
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

	    //Get the Groups and KeyStore Relations for the certificate. 
	    Iterator<KLMCertificate> certIter = klmCertList.iterator();
	    while(certIter.hasNext()){
	    	KLMCertificate cert = certIter.next();
	    	appendCertKeystoreRelationAttributes(cert);
	    	appendGroupAttributes(cert);
	    }
	    
	    debug.exit("klmstoreapi", CLASS_NAME, methodName,
	        "certs matched=" + klmCertList.size());
	    return klmCertList;
	}



	/**
	 * Same as the four-argument form with no device type restriction.
	 */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState) throws TklmDataStoreException {
		return searchCertsInKeyStore(keyStoreName, certAlias, certState, null);
	}



	/**
	 * Lists certificates, optionally narrowed by keystore name (T2), alias (T3, lowercased), state
	 * and device types (T4). A certState of -1 or lower applies no state filter, and ACTIVE also
	 * requires a serial number. For DESTROYED or DESTROYED_COMPROMISED the query reads KMT_CERT
	 * alone with only the state predicate, so keystore, alias and device type filters are not
	 * applied to those states. The result is never null: a failed query yields an empty
	 * collection.
	 */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState, String[] deviceTypeNames) throws TklmDataStoreException {
		final String methodName = "searchCertsInKeyStore (keyStoreName, certAlias, certState, deviceTypeNames)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { keyStoreName, certAlias, certState, deviceTypeNames });
		
		if ( certAlias != null )
			certAlias = certAlias.toLowerCase();
		
		StringBuffer sqlFilter = new StringBuffer();
		if ( keyStoreName != null ) 
			sqlFilter.append(" AND T2.KEYSTORENAME = '" + escapeSqlLiteral(keyStoreName) + "' ");
		
		if ( certAlias != null ) 
			sqlFilter.append(" AND T3.ALIAS = '" + escapeSqlLiteral(certAlias) + "'");

		boolean keyStateDestroyed = false;
		boolean keyStateDestroyedCompromised = false;
		
		// Both flags choose the plain KMT_CERT query further down and leave the row loop keeping
		// destroyed certificates.
		if ( certState == KeyState.DESTROYED )
			keyStateDestroyed = true;
        else if ( certState ==  KeyState.DESTROYED_COMPROMISED)
        	keyStateDestroyedCompromised = true;

		String sqlCertState = "";
		  
		// -1 means any state; generateStateSQL receives the single requested state, and a
		// non-empty result is joined with " AND ".
		if ( certState > -1) 
		{
		  sqlCertState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(certState)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
		  if (certState == KeyState.ACTIVE) {
		        // active certificates must also have a serial number
		        sqlCertState = sqlCertState + " AND T1.SERIALNUMBER IS NOT NULL ";
		      }
		  if (sqlCertState.length() > 0)
			sqlFilter.append(" AND " + sqlCertState);
		}
		
		
	    String sqlDeviceType = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
	   
	    sqlFilter.append(sqlDeviceType);
		
		String sql = null;
		if ( keyStateDestroyed || keyStateDestroyedCompromised )
		{
			// sqlCertState is the whole WHERE clause here, for example the state predicate alone
			// on alias T1.
			sql = "SELECT * FROM KMT_CERT T1 WHERE " + sqlCertState;
		}
		else {
		
			// put the query together
			sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
		}
		
		Statement stmt = null;
        ResultSet rs = null;
        try {
          stmt = Utils.createStatement();
        		  if ( shouldDisplaySecretTags ){
        			  debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
        		    }else{
        		    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        		    }
          rs = stmt.executeQuery(sql);
        } catch (SQLException sqlException) {
          Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        Collection<KLMCertificate> klmCertList=new ArrayList<KLMCertificate>();
        try {
          if (rs == null) {
            return klmCertList;
          }

          while (rs.next()) {
            KLMCertificate cert = processRow(rs);
		
			// A row is skipped only when a non-destroyed state (or any state, -1) was requested
			// and the row itself is destroyed; with certState = DESTROYED every row is kept, and
			// with certState = -1 a DESTROYED row is dropped.
			if ( ( certState != KeyState.DESTROYED ) && ( certState != KeyState.DESTROYED_COMPROMISED) &&
			     ( (  cert.getState() == KeyState.DESTROYED_COMPROMISED ) || ( cert.getState() == KeyState.DESTROYED ) ) 
			    ) {
				continue;
			}
	    	// Unlike the expiry searches, enrichment runs while the result set is still open, so
	    	// each certificate's relation and group queries run during the row loop.
	    	appendCertKeystoreRelationAttributes(cert);
	    	appendGroupAttributes(cert);
	    	if ( shouldDisplaySecretTags )
	    	{
	    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
	    	}
	    	else {
	    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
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
	 * Returns the subset of the given aliases whose certificates are marked as having a private
	 * key, collected into a HashSet so duplicate ALIAS values collapse. The result is never null,
	 * and it is empty when nothing matches or the query fails. The statement is prepared from SQL
	 * built for these aliases, and the outer try/finally closes the result set and then the
	 * prepared statement.
	 */
	public Collection<String> searchCertificatesWithPrivateKey(Collection<String> aliases)
			throws TklmDataStoreException {
		final String methodName = "searchCertificatesWithPrivateKey (klm)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { aliases });
		// retrieve the aliases, out of the given ones, of certificates marked with a private key
		Collection<String> klmCertAliases=new HashSet<String>();
		String sql = CertificateMetaDataSQLFactory.getInstance().generateSearchCertsWithPrivateKeySQL(aliases);
		PreparedStatement prepSt = null;
		ResultSet rs=null;
		try {
		
		try {
			prepSt = Utils.createPreparedStatement(sql);
			if(aliases!=null) {
			  int i=1;
		      Iterator<String> it = aliases.iterator();
			  while(it.hasNext()) {	      
				  // Parameters are bound from 1 upward in the collection's iteration order, so the
				  // generated SQL must hold exactly one placeholder per alias; a null collection
				  // binds nothing.
				  prepSt.setString(i++,it.next());
			  }
			}
			rs = prepSt.executeQuery();
			
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} 
		
		String alias=null;
		
		if(rs!=null){			
			try {
				while (rs.next()){ 
					try {
						// A row whose ALIAS is null is skipped, and a read failure on one row goes
						// to the handler without stopping the loop.
						alias=rs.getString("ALIAS");
						if(alias!=null){
							debug.trace("klmstoreapi", CLASS_NAME, methodName, "Get a key alias " + alias);
							klmCertAliases.add(alias);
						}
					}
					catch (SQLException ex){
						Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
						
					}
				}
			} catch (SQLException ex) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
				
			}	
		}
		
		
		
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (prepSt != null)
					prepSt.close();
			} catch (SQLException ex) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, ex);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { aliases });
		return klmCertAliases;
		
	}

	/**
	 * Searches certificates by a template with three exclusive routes. A hash value searches
	 * KMT_CERT on HASHVALUE alone and takes precedence over a UUID, which searches on UUID alone.
	 * Only when both are null is SQL built from the template's other fields, device types and
	 * state. In the built route, pending == 1 sets the template's state to PREACTIVE, which
	 * changes the caller's object, and it suppresses the state predicate. Destroyed rows are
	 * dropped unless the template asks for a destroyed state.
	 */
	protected Collection<KLMCertificate> searchCertificateByTemplate(
			KLMCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames)
			throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames)";
		
	    if ( shouldDisplaySecretTags )
	    {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { klmCertificateTemplate, returnAll, deviceTypeNames });
	    }
	    else {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { "******", returnAll, deviceTypeNames });
	    }
	    String sql = null;
	    // Read before the template is changed below, so the PREACTIVE override never affects the
	    // hash or UUID route choice.
	    String uuid = klmCertificateTemplate.getUUID();
	    byte[] hashValue = klmCertificateTemplate.getHashValue();
		if ( ( uuid == null ) && ( hashValue == null ) )
	    {
			String[] deviceTypeNamesInTemplate = null;
			List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
			// Device types listed on the template replace the deviceTypeNames argument whenever
			// they resolve to at least one name.
			deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (  ( deviceTypeNamesInTemplate != null ) && (deviceTypeNamesInTemplate.length) > 0)
			deviceTypeNames = deviceTypeNamesInTemplate;
			int pending = klmCertificateTemplate.getPending();
			if ( pending == 1 )
				klmCertificateTemplate.setState(KeyState.PREACTIVE);
			int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false;
            boolean certificateStateDestroyedCompromised = false;
            if ( state == KeyState.DESTROYED)
            	certificateStateDestroyed = true;
            else if ( state ==  KeyState.DESTROYED_COMPROMISED )
            	certificateStateDestroyedCompromised = true;
           
            
            String sqlCertificateState = "";
            // The state predicate is built only for a concrete state on a non-pending template;
            // with pending = 1 and state ACTIVE, state becomes PREACTIVE yet no state predicate is
            // added.
            if ( ( state > -1 ) && ( pending != 1 ))
            {
            	sqlCertificateState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(state)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
             }
            		
			StringBuffer sqlFilter = new StringBuffer();
			if ( ( certificateStateDestroyed == false ) &&  ( certificateStateDestroyedCompromised == false ))
			{
				// The true argument requests the template filter for the joined query; its result
				// is prefixed with " AND " like every other fragment passed to generateSQL.
				String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(" AND " + sqlFromTemplate);
				//check Device Type
			    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
			    if ( sqlDeviceTypes.length() > 0 )
			    {
			    	sqlFilter.append(sqlDeviceTypes);
			    	
			    }
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    	// As in searchCertsInKeyStore, an ACTIVE request also requires a serial
			    	// number.
			    	if(state == KeyState.ACTIVE) {
			    		 sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
			    	}
			    }

			    // put the query together
				sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
			else
			{
                 // For destroyed states the template filter is requested with false and goes
                 // straight after WHERE on KMT_CERT alone, so " AND " is only put between it and
                 // the state predicate.
                 String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
 				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(sqlFromTemplate);
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    }
				sql = "SELECT * FROM KMT_CERT T1 WHERE "+ sqlFilter;
			}
		}
		
		  ResultSet rs = null;

		  Collection<KLMCertificate> klmCertList  	=	 new ArrayList<KLMCertificate>();
		  try {
			if ( hashValue != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else if ( uuid != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else {
			        Statement stmt = Utils.createStatement();
        		    if ( shouldDisplaySecretTags ){
        			      debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
        		    }else{
        		    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        		    }
			        rs = stmt.executeQuery(sql);
			}
	
			if ( rs == null ) {
				return klmCertList;
			}
        
    	    
	        while (rs.next()) {
	    	     KLMCertificate cert = processRow(rs);
	        	
				// Read from the template on each row, after any PREACTIVE override, so a pending
				// template never keeps destroyed rows.
				int certState = klmCertificateTemplate.getState();

				if ( ( certState != KeyState.DESTROYED ) && ( certState != KeyState.DESTROYED_COMPROMISED) &&
				     ( (  cert.getState() == KeyState.DESTROYED_COMPROMISED ) || ( cert.getState() == KeyState.DESTROYED ) ) 
				    ) {
					continue;
				}
				
				appendCertKeystoreRelationAttributes(cert);
		    	appendGroupAttributes(cert);
		    	if ( shouldDisplaySecretTags )
		    	{
		       		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
		    	}
	    		else {
		    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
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

	}//End of searchCertificateByTemplate
	
	
	
	/**
	 * Same search as the three-argument form with paging for the built-SQL route only; hash and
	 * UUID routes return every match. offset is a 1-based page number and numRecords the page
	 * size: offset 3 and numRecords 20 give startRowNum 40 and endRowNum 60, so rows 41 to 60 come
	 * back.
	 */
	protected Collection<KLMCertificate> searchCertificateByTemplate(
			KLMCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames, int offset, int numRecords)
			throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames,offset,numRecords)";
		
		int startRowNum = (offset - 1) * numRecords; 
		int endRowNum = offset * numRecords; 
				
	    if ( shouldDisplaySecretTags )
	    {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { klmCertificateTemplate, returnAll, deviceTypeNames });
	    }
	    else {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { "******", returnAll, deviceTypeNames });
	    }
	    String sql = null;
	    String pagingSQL = null;
	    String uuid = klmCertificateTemplate.getUUID();
	    byte[] hashValue = klmCertificateTemplate.getHashValue();
		if ( ( uuid == null ) && ( hashValue == null ) )
	    {
			String[] deviceTypeNamesInTemplate = null;
			List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
			deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (  ( deviceTypeNamesInTemplate != null ) && (deviceTypeNamesInTemplate.length) > 0)
			deviceTypeNames = deviceTypeNamesInTemplate;
			int pending = klmCertificateTemplate.getPending();
			if ( pending == 1 )
				klmCertificateTemplate.setState(KeyState.PREACTIVE);
			int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false;
            boolean certificateStateDestroyedCompromised = false;
            if ( state == KeyState.DESTROYED)
            	certificateStateDestroyed = true;
            else if ( state ==  KeyState.DESTROYED_COMPROMISED )
            	certificateStateDestroyedCompromised = true;
           
            
            String sqlCertificateState = "";
            if ( ( state > -1 ) && ( pending != 1 ))
            {
            	sqlCertificateState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(state)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
             }
            		
			StringBuffer sqlFilter = new StringBuffer();
			if ( ( certificateStateDestroyed == false ) &&  ( certificateStateDestroyedCompromised == false ))
			{
				String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(" AND " + sqlFromTemplate);
				//check Device Type
			    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
			    if ( sqlDeviceTypes.length() > 0 )
			    {
			    	sqlFilter.append(sqlDeviceTypes);
			    	
			    }
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 // " AND " is added only when sqlFilter already holds text; otherwise the
			    	 // state predicate is appended on its own.
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    	if(state == KeyState.ACTIVE) {
			    		 sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
			    	}
			    }

			    // put the query together
				sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
			else
			{
                 String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
 				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(sqlFromTemplate);
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    }
				sql = "SELECT * FROM KMT_CERT T1 WHERE "+ sqlFilter;
			}
		}
		  ResultSet rs = null;

		  Collection<KLMCertificate> klmCertList  	=	 new ArrayList<KLMCertificate>();
		  try {
			if ( hashValue != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else if ( uuid != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else {
				
			        Statement stmt = Utils.createStatement();
			        // The inner query is capped at endRowNum and the outer query drops rows
			        // numbered up to startRowNum; with the numbers above it reads " FETCH FIRST 60
			        // ROWS ONLY" and "ROW_NUM > 40".
			        pagingSQL = "SELECT * FROM (" + "SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST "+String.valueOf(endRowNum)+ " ROWS ONLY) " 
						 + "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);

        		    if ( shouldDisplaySecretTags ){
        			      debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
        		    }else{
        		    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        		    }
			        rs = stmt.executeQuery(pagingSQL);
			}
	
			if ( rs == null ) {
				return klmCertList;
			}
        
    	    
	        while (rs.next()) {
	    	     KLMCertificate cert = processRow(rs);
	        	
				int certState = klmCertificateTemplate.getState();

				if ( ( certState != KeyState.DESTROYED ) && ( certState != KeyState.DESTROYED_COMPROMISED) &&
				     ( (  cert.getState() == KeyState.DESTROYED_COMPROMISED ) || ( cert.getState() == KeyState.DESTROYED ) ) 
				    ) {
					continue;
				}
				
				appendCertKeystoreRelationAttributes(cert);
		    	appendGroupAttributes(cert);
		    	if ( shouldDisplaySecretTags )
		    	{
		       		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
		    	}
	    		else {
		    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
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

	}//End of searchCertificateByTemplate
	
	/**
	 * Search the certificate based on the filters. 
	 */
	protected Collection<KLMCertificate> searchCertificateByTemplate(KLMCertificate klmCertificateTemplate, boolean returnAll,
			String[] deviceTypeNames, int offset, int numRecords, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// Template search with paging, extra filters, sorting and an optional total count, all
		// applied only on the built-SQL route; hash and UUID routes ignore them. Here offset is
		// the number of rows to skip and numRecords the last row to fetch, not a page number and
		// size: offset 40 with numRecords 60 returns rows 41 to 60.
		final String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames,offset,numRecords, sortCol, filters)";
		
		int startRowNum = offset; 
		int endRowNum = numRecords; 
				
	    if ( shouldDisplaySecretTags )
	    {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { klmCertificateTemplate, returnAll, deviceTypeNames, offset,numRecords, sortCol, filters});
	    }
	    else {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { "******", returnAll, deviceTypeNames, offset,numRecords, sortCol, filters});
	    }
	    String sql = null;
	    String pagingSQL = null;
	    String uuid = klmCertificateTemplate.getUUID();
	    byte[] hashValue = klmCertificateTemplate.getHashValue();
		if ( ( uuid == null ) && ( hashValue == null ) )
	    {
			String[] deviceTypeNamesInTemplate = null;
			List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
			deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (  ( deviceTypeNamesInTemplate != null ) && (deviceTypeNamesInTemplate.length) > 0)
			deviceTypeNames = deviceTypeNamesInTemplate;
			int pending = klmCertificateTemplate.getPending();
			if ( pending == 1 )
				klmCertificateTemplate.setState(KeyState.PREACTIVE);
			int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false;
            boolean certificateStateDestroyedCompromised = false;
            if ( state == KeyState.DESTROYED)
            	certificateStateDestroyed = true;
            else if ( state ==  KeyState.DESTROYED_COMPROMISED )
            	certificateStateDestroyedCompromised = true;
           
            
            String sqlCertificateState = "";
            if ( ( state > -1 ) && ( pending != 1 ))
            {
            	sqlCertificateState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(state)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
             }
            		
			StringBuffer sqlFilter = new StringBuffer();
			if ( ( certificateStateDestroyed == false ) &&  ( certificateStateDestroyedCompromised == false ))
			{
				String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(" AND " + sqlFromTemplate);
				//check Device Type
			    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
			    if ( sqlDeviceTypes.length() > 0 )
			    {
			    	sqlFilter.append(sqlDeviceTypes);
			    	
			    }
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    	if(state == KeyState.ACTIVE) {
			    		 sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
			    	}
			    }

			    // put the query together
				sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
			else
			{
                 String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
 				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(sqlFromTemplate);
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    }
				sql = "SELECT * FROM KMT_CERT T1 WHERE "+ sqlFilter;
			}
		}
		  ResultSet rs = null;

		  Collection<KLMCertificate> klmCertList  	=	 new ArrayList<KLMCertificate>();
		  try {
			if ( hashValue != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else if ( uuid != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else {
			        
				    // The filters map is read only on this route and must not be null there; an
				    // empty map adds nothing.
				    if (!filters.isEmpty()) {
						   String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
						   sql = sql + filterSQL;
				    }
					
					if(needCount) {
						      // The count is taken before ORDER BY and paging, so cntHolder gets
						      // all matching rows; destroyed rows removed in the loop below are
						      // still counted.
						      Search.getRecordCount(sql, cntHolder, null);
				    }
					
					if (sortCol != null)
					   sql = sql + " ORDER BY " + sortCol;

			    Statement stmt = Utils.createStatement();
			    // sql already ends with any ORDER BY here, so FETCH FIRST caps the sorted rows and
			    // the outer filter drops the first startRowNum of them.
			    pagingSQL = "SELECT * FROM (" + "SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST "+String.valueOf(endRowNum)+ " ROWS ONLY) " 
						 + "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);

        		    if ( shouldDisplaySecretTags ){
        			      debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
        		    }else{
        		    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        		    }
			        rs = stmt.executeQuery(pagingSQL);
			}
	
			if ( rs == null ) {
				return klmCertList;
			}
        
    	    
	        while (rs.next()) {
	    	     KLMCertificate cert = processRow(rs);
	        	
				int certState = klmCertificateTemplate.getState();

				if ( ( certState != KeyState.DESTROYED ) && ( certState != KeyState.DESTROYED_COMPROMISED) &&
				     ( (  cert.getState() == KeyState.DESTROYED_COMPROMISED ) || ( cert.getState() == KeyState.DESTROYED ) ) 
				    ) {
					continue;
				}
				
				appendCertKeystoreRelationAttributes(cert);
		    	appendGroupAttributes(cert);
		    	if ( shouldDisplaySecretTags )
		    	{
		       		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
		    	}
	    		else {
		    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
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

	}//End of searchCertificateByTemplate
	
	


	/**
	 * Client-certificate form of the template search: the SQL is built the same way, but each row
	 * is mapped with processClientRow, which also decodes the stored X.509 material, pending flag
	 * and date. Only certificates whose isPending is true are kept. There is no destroyed-state
	 * check on rows, and a destroyed state in the template still selects the plain KMT_CERT query.
	 */
	protected Collection<KLMClientCertificate> searchClientCertificateByTemplate(
			KLMClientCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames)
			throws TklmDataStoreException {
		final String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames)";
		
	    if ( shouldDisplaySecretTags )
	    {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { klmCertificateTemplate, returnAll, deviceTypeNames });
	    }
	    else {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { "******", returnAll, deviceTypeNames });
	    }
	    String sql = null;
	    String uuid = klmCertificateTemplate.getUUID();
	    byte[] hashValue = klmCertificateTemplate.getHashValue();
		if ( ( uuid == null ) && ( hashValue == null ) )
	    {
			String[] deviceTypeNamesInTemplate = null;
			List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
			deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (  ( deviceTypeNamesInTemplate != null ) && (deviceTypeNamesInTemplate.length) > 0)
			deviceTypeNames = deviceTypeNamesInTemplate;
			int pending = klmCertificateTemplate.getPending();
			if ( pending == 1 )
				klmCertificateTemplate.setState(KeyState.PREACTIVE);
			int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false;
            boolean certificateStateDestroyedCompromised = false;
            if ( state == KeyState.DESTROYED)
            	certificateStateDestroyed = true;
            else if ( state ==  KeyState.DESTROYED_COMPROMISED )
            	certificateStateDestroyedCompromised = true;
           
            
            String sqlCertificateState = "";
            if ( ( state > -1 ) && ( pending != 1 ))
            {
            	sqlCertificateState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(state)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
             }
            		
			StringBuffer sqlFilter = new StringBuffer();
			if ( ( certificateStateDestroyed == false ) &&  ( certificateStateDestroyedCompromised == false ))
			{
				String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(" AND " + sqlFromTemplate);
				//check Device Type
			    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
			    if ( sqlDeviceTypes.length() > 0 )
			    {
			    	sqlFilter.append(sqlDeviceTypes);
			    	
			    }
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    	if(state == KeyState.ACTIVE) {
			    		 sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
			    	}
			    }

			    // put the query together
				sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
			else
			{
                 String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
 				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(sqlFromTemplate);
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    }
				sql = "SELECT * FROM KMT_CERT T1 WHERE "+ sqlFilter;
			}
		}
		  ResultSet rs = null;

		  Collection<KLMClientCertificate> klmCertList  	=	 new ArrayList<KLMClientCertificate>();
		  try {
			if ( hashValue != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else if ( uuid != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams);
			}
			else {
			        Statement stmt = Utils.createStatement();
			        rs = stmt.executeQuery(sql);
			}
	
			if ( rs == null ) {
				return klmCertList;
			}
        
    	    
	        while (rs.next()) {
	    	     KLMClientCertificate cert = processClientRow(rs);
	        	debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPending="+cert.isPending()); 
				// The pending filter runs in Java after the query, so a certificate that is not
				// pending is read and decrypted before being dropped.
				if (cert.isPending()) {
					appendCertKeystoreRelationAttributes(cert);
			    	appendGroupAttributes(cert);
			    	if ( shouldDisplaySecretTags )
			    	{
			       		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
			    	}
		    		else {
			    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
		    		}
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
	    debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
	    return klmCertList;

	}
	
	
	/*
	 * Search the client certificate based on the search parameters
	 */
	protected Collection<KLMClientCertificate> searchClientCertificateByTemplate(
			KLMClientCertificate klmCertificateTemplate, boolean returnAll, String[] deviceTypeNames,int offset,
			int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// Paged client-certificate search. On the hash and UUID routes the paging, sort, filters
		// and count arguments go to Search.searchByANDFilter. On the built-SQL route offset is the
		// number of rows to skip and count the last row fetched, so offset 0 with count 25 gives
		// rows 1 to 25. As in the unpaged form, only pending certificates are returned, so a page
		// can hold fewer rows than requested.
		final String methodName = "searchCertificateByTemplate (klmCertificateTemplate, returnAll, deviceTypeNames, offset, count, sortCol, filters)";
		String pagingSQL = null;
		int startRowNum = offset; 
		int endRowNum = count; 
	    if ( shouldDisplaySecretTags )
	    {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { klmCertificateTemplate, returnAll, deviceTypeNames, offset, count, sortCol, filters });
	    }
	    else {
	    	debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { "******", returnAll, deviceTypeNames, offset, count, sortCol, filters });
	    }
	    String sql = null;
	    String uuid = klmCertificateTemplate.getUUID();
	    byte[] hashValue = klmCertificateTemplate.getHashValue();
		if ( ( uuid == null ) && ( hashValue == null ) )
	    {
			String[] deviceTypeNamesInTemplate = null;
			List<Integer> deviceTypeIds = klmCertificateTemplate.getDeviceTypes();
			deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (  ( deviceTypeNamesInTemplate != null ) && (deviceTypeNamesInTemplate.length) > 0)
			deviceTypeNames = deviceTypeNamesInTemplate;
			int pending = klmCertificateTemplate.getPending();
			if ( pending == 1 )
				klmCertificateTemplate.setState(KeyState.PREACTIVE);
			int state = klmCertificateTemplate.getState();
            boolean certificateStateDestroyed = false;
            boolean certificateStateDestroyedCompromised = false;
            if ( state == KeyState.DESTROYED)
            	certificateStateDestroyed = true;
            else if ( state ==  KeyState.DESTROYED_COMPROMISED )
            	certificateStateDestroyedCompromised = true;
           
            
            String sqlCertificateState = "";
            if ( ( state > -1 ) && ( pending != 1 ))
            {
            	sqlCertificateState = KMIPSQLFactory.generateStateSQL(new Integer[]{Integer.valueOf(state)}, "T1", ObjectType.ObjectTypes.CERTIFICATE);
             }
            		
			StringBuffer sqlFilter = new StringBuffer();
			if ( ( certificateStateDestroyed == false ) &&  ( certificateStateDestroyedCompromised == false ))
			{
				String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, true);
				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(" AND " + sqlFromTemplate);
				//check Device Type
			    String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
			    if ( sqlDeviceTypes.length() > 0 )
			    {
			    	sqlFilter.append(sqlDeviceTypes);
			    	
			    }
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    	if(state == KeyState.ACTIVE) {
			    		 sqlFilter.append(" AND T1.SERIALNUMBER IS NOT NULL ");
			    	}
			    }

			    // put the query together
				sql = CertificateMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
			else
			{
                 String sqlFromTemplate = CertificateMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(klmCertificateTemplate, false);
 				if ( sqlFromTemplate.length() > 0)
					sqlFilter.append(sqlFromTemplate);
			    // check Certificate State
			    if ( sqlCertificateState.length() > 0 )
			    {
			    	 if ( sqlFilter.length() > 0 )
			    		 sqlFilter.append(" AND ");
			    	sqlFilter.append(sqlCertificateState);
			    }
				sql = "SELECT * FROM KMT_CERT T1 WHERE "+ sqlFilter;
			}
		}
		  ResultSet rs = null;

		  Collection<KLMClientCertificate> klmCertList  	=	 new ArrayList<KLMClientCertificate>();
		  try {
			if ( hashValue != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("HASHVALUE", klmCertificateTemplate.getHashValue());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams,offset,count,
						       sortCol, filters, needCount, cntHolder);
			}
			else if ( uuid != null )
			{
				NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmCertificateTemplate.getUUID());
			    Search search = new Search();
			    rs = search.searchByANDFilter("KMT_CERT", "", filterParams,offset,count,
						       sortCol, filters, needCount, cntHolder);
			}
			else {
				
				    if (!filters.isEmpty()) {
						   String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(filters, true);
						   sql = sql + filterSQL;
				    }
					
					if(needCount) {
						      // The total count comes from the query before sorting and paging and
						      // includes certificates the pending filter later drops.
						      Search.getRecordCount(sql, cntHolder, null);
				    }
					
					if (sortCol != null)
					   sql = sql + " ORDER BY " + sortCol;

			    Statement stmt = Utils.createStatement();
			    // Same wrapping as the other paged searches: the inner query stops at count rows
			    // and the outer one keeps ROW_NUM above offset.
			    pagingSQL = "SELECT * FROM (" + "SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST "+String.valueOf(endRowNum)+ " ROWS ONLY) " 
						 + "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);

        		    if ( shouldDisplaySecretTags ){
        			      debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + pagingSQL);
        		    }else{
        		    	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
        		    }
			        rs = stmt.executeQuery(pagingSQL);
			        
			}
	
			if ( rs == null ) {
				return klmCertList;
			}
        
    	    
	        while (rs.next()) {
	    	     KLMClientCertificate cert = processClientRow(rs);
	        	debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPending="+cert.isPending()); 
				if (cert.isPending()) {
					appendCertKeystoreRelationAttributes(cert);
			    	appendGroupAttributes(cert);
			    	if ( shouldDisplaySecretTags )
			    	{
			       		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert=" + cert.toString());
			    	}
		    		else {
			    		debug.trace("klmstoreapi", CLASS_NAME, methodName, "Cert= ******");
		    		}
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
	    debug.exit("klmstoreapi", CLASS_NAME, methodName, "certs matched=" + klmCertList.size());
	    return klmCertList;

	}

	/**
	 * Builds a certificate from the current row, setting each field only when its column is in the
	 * result. This lets the same method serve both the joined query and plain KMT_CERT queries. It
	 * then adds the KMIP single-valued attributes from the same row, the multi-valued attributes,
	 * and stored KMIP attributes through KmipAttributeSearch. A missing KMIP attribute record is
	 * only traced. The method always returns a new object and never null.
	 */
	private KLMCertificate processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
		final String methodName = "processRow(ResultSet, processJoinedTableColumns)";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	
    	KLMCertificate klmCertificate = new KLMCertificate();
    	
    	// Column names of the current result, checked before each read so that a column absent
    	// from a narrower query is skipped instead of raising an SQLException.
    	Set<String> colNameSet = Utils.getColumnNameSet(rs);
        try {
            if(colNameSet.contains("HASHVALUE")) klmCertificate.setHashValue(rs.getBytes("HASHVALUE"));
            
            if(colNameSet.contains("DEVICE_TYPE_ID")) klmCertificate.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
            if(colNameSet.contains("ALIAS")) klmCertificate.setAlias(rs.getString("ALIAS"));
            if(colNameSet.contains("KEYSTORENAME")) klmCertificate.setKeyStoreName(rs.getString("KEYSTORENAME"));
            if(colNameSet.contains("VERSION")) klmCertificate.setVersion(rs.getInt("VERSION"));
            if(colNameSet.contains("TRUSTED")) klmCertificate.setTrusted(rs.getInt("TRUSTED"));
            if(colNameSet.contains("DESCRIPTION")) klmCertificate.setDescription(rs.getString("DESCRIPTION"));
            if(colNameSet.contains("PREVSTATE")) klmCertificate.setPreviousState(rs.getInt("PREVSTATE"));
        } catch (SQLException sqle) {
        	Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
        }

        // Runs after the certificate-specific columns, with the same column set, so the KMIP
        // entity fields are filled from the same row.
        KmipEntityUtils.appendSinglevaluedAttributes(rs, klmCertificate, colNameSet);
        
        KmipEntityUtils.appendMultivaluedAttributes(klmCertificate);
        
        
        
        try {
			// Must come after the single-valued attributes are set, because the lookup is given
			// the certificate object populated from the row.
			KmipAttributeSearch.getInstance().lookup(klmCertificate);
		} catch (ObjectDoesNotExistException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
		}
		if ( shouldDisplaySecretTags )
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, (klmCertificate != null ? klmCertificate.toString(): null));
		}
		else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}
		return klmCertificate;
	}

	/**
	 * Client-certificate counterpart of processRow without the KmipAttributeSearch lookup. It also
	 * maps the pending-trust flag and date, and decrypts KEY_DATA before parsing it as an X.509
	 * certificate. A decryption failure or a parse failure is raised as TklmDataStoreException, so
	 * one unreadable row ends the whole search that called this method.
	 */
	private KLMClientCertificate processClientRow(ResultSet rs) throws TklmDataStoreException, SQLException {
		final String methodName = "processClientRow(ResultSet, processJoinedTableColumns)";
    	debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	
    	KLMClientCertificate klmCertificate = new KLMClientCertificate();
    	
    	Set<String> colNameSet = Utils.getColumnNameSet(rs);
        try {
            if(colNameSet.contains("HASHVALUE")) klmCertificate.setHashValue(rs.getBytes("HASHVALUE"));
            
            if(colNameSet.contains("DEVICE_TYPE_ID")) klmCertificate.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
            if(colNameSet.contains("ALIAS")) klmCertificate.setAlias(rs.getString("ALIAS"));
            if(colNameSet.contains("KEYSTORENAME")) klmCertificate.setKeyStoreName(rs.getString("KEYSTORENAME"));
            if(colNameSet.contains("VERSION")) klmCertificate.setVersion(rs.getInt("VERSION"));
            if(colNameSet.contains("TRUSTED")) klmCertificate.setTrusted(rs.getInt("TRUSTED"));
            if(colNameSet.contains("DESCRIPTION")) klmCertificate.setDescription(rs.getString("DESCRIPTION"));
            if(colNameSet.contains("PREVSTATE")) klmCertificate.setPreviousState(rs.getInt("PREVSTATE"));
            // A PENDING_TRUST value of 1 marks the certificate as pending; any other value,
            // including 0, clears the flag.
            if(colNameSet.contains("PENDING_TRUST")) {
            	int pendstate = rs.getInt("PENDING_TRUST");
            	if(pendstate == 1) {
            		klmCertificate.setClientPending(true);
            	}else {
            		klmCertificate.setClientPending(false);
            	}
            	
            }
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "isPendingTemplate="+klmCertificate.isPending()); 
            if(colNameSet.contains("PENDING_TRUST_DATE")) {
            	Timestamp ts = rs.getTimestamp("PENDING_TRUST_DATE");
            	// convertToDate turns a null timestamp into a null date, so a row without a
            	// pending date leaves the date null.
            	klmCertificate.setPendingDate(convertToDate(ts));
            }
            // KEY_DATA holds encrypted certificate bytes; a null column leaves the certificate
            // without material rather than failing.
            if (colNameSet.contains("KEY_DATA")) {
                byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
                if (arrKeyEnc != null) // not null
                {
                  byte[] decrypted = null;
                  try {
                    decrypted = EncryptionManager.getInstance().decrypt(arrKeyEnc);
                  } catch (EncryptionException e) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                    throw new TklmDataStoreException(e);
                  }
                  // The standard JCA X.509 factory parses the decrypted bytes; generateCertificate
                  // reads one certificate from the stream.
                  CertificateFactory cf = CertificateFactory.getInstance("X.509");
                  X509Certificate theCert = (X509Certificate) cf
                      .generateCertificate(new ByteArrayInputStream(decrypted));
                  klmCertificate.setCertificateMaterial(theCert);
                }
              }//Getting CertificateMaterial from database.
        } catch (SQLException sqle) {
        	Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
        } catch (CertificateException e) {
            e.printStackTrace();
            // The parse failure is printed and then rethrown wrapped, unlike
            // processCertificateRow, which only prints it.
            throw new TklmDataStoreException(e);
        }

        KmipEntityUtils.appendSinglevaluedAttributes(rs, klmCertificate, colNameSet);
        
        KmipEntityUtils.appendMultivaluedAttributes(klmCertificate);
        
        
        
		if ( shouldDisplaySecretTags )
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, (klmCertificate != null ? klmCertificate.toString(): null));
		}
		else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}
		return klmCertificate;
	}

	
	

	/**
	 * Minimal object creation for update
	 */
	private KLMCertificate processForUpdateRow(ResultSet rs) throws SQLException {
		// Only UUID and VERSION are read, so the result set must contain both columns; nothing
		// else is mapped.
		final String methodName = "processForUpdateRow(ResultSet)";
		KLMCertificate klmCertificate = new KLMCertificate();
		klmCertificate.setUUID(rs.getString("UUID"));
		klmCertificate.setVersion(rs.getInt("VERSION"));
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "UUID=" + klmCertificate.getUUID() + ",Version=" + klmCertificate.getVersion());
		return klmCertificate;
	}

	/**
	 * Fills four parallel lists from every relation of the certificate, so index i of keyStoreIds,
	 * aliases, deviceTypes and keyStoreNames always describes the same relation. Each relation
	 * costs one keystore lookup to turn its id into a name. A keystore that cannot be found adds a
	 * null name at that index. The lists replace whatever the certificate held, and a certificate
	 * with no relations ends up with four empty lists.
	 */
	private void appendCertKeystoreRelationAttributes(KLMCertificate klmCertificate) throws TklmDataStoreException {
		final String methodName = "appendCertKeystoreRelationAttributes(klmCertificate)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		CertStoreRelationSearch csrSearch = CertStoreRelationSearch.getInstance();
		KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
		String certUuid = klmCertificate.getUUID();
		TklmCertStoreRelation tklmCertStoreRelations[] = null;
		List<String> keyStoreNames = new ArrayList<String>();
		List<String> aliases = new ArrayList<String>();
		List<Integer> deviceTypes = new ArrayList<Integer>();
		List<String> keyStoreIds = new ArrayList<String>();
		String keyStoreName = null;
		tklmCertStoreRelations = csrSearch.searchByCertId(certUuid);
		// The loop condition also guards a null array, so a null result from searchByCertId simply
		// leaves every list empty.
		for (int ix = 0; ((tklmCertStoreRelations != null) && (ix < tklmCertStoreRelations.length)); ix++) {
			// Null entries are skipped, which keeps the four lists the same length.
			if (tklmCertStoreRelations[ix] != null) {
				KLMKeyStore keyStore = ksSearch.lookup(tklmCertStoreRelations[ix].getKeyStoreId());
				keyStoreName = ((keyStore != null) ? keyStore.getKeyStoreName() : null);
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "keystore name= " + keyStoreName);
				keyStoreIds.add(tklmCertStoreRelations[ix].getKeyStoreId());
				aliases.add(tklmCertStoreRelations[ix].getAlias());
				deviceTypes.add(Integer.valueOf(tklmCertStoreRelations[ix].getDeviceType()));
				keyStoreNames.add(keyStoreName);
			}
		}
		klmCertificate.setAliases(aliases);
		klmCertificate.setDeviceTypes(deviceTypes);
		klmCertificate.setKeyStoreNames(keyStoreNames);
		klmCertificate.setKeyStoreUuids(keyStoreIds);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

    /**
     * Replaces the certificate's group id list with the group ids of every membership record for
     * its UUID. Null membership entries are skipped, and a null collection gives an empty list
     * rather than null.
     */
    private void appendGroupAttributes(KLMCertificate klmCertificate) throws TklmDataStoreException {
        final String methodName = "appendUsageAttributes(klmCertificate)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        GroupMemberSearch gmSearch = GroupMemberSearch.getInstance();
        String certUuid = klmCertificate.getUUID();
        Collection<TklmGroupMember> groupMembers = null;
        List<String> groupIds = new ArrayList<String> ();
        groupMembers = gmSearch.searchByMemberId(certUuid);
        if (groupMembers != null) {
          for (Iterator<TklmGroupMember> it = groupMembers.iterator(); it.hasNext();)
          {
            TklmGroupMember groupMember = it.next();
            if (groupMember != null) {
              groupIds.add(groupMember.getGroupId());
            }
          }
        }
        klmCertificate.setCertGroupIds(groupIds);
      }
	
	/**
	 * Runs a caller-defined search: the factory's "cert.query.KeyStoreSelect" statement is set as
	 * the predefined filter on searchParams, which then produces the full SQL. Each row is mapped
	 * with processRow. For a custom select, each selected name not found in s_tableColumns is read
	 * with getObject and stored as an auxiliary attribute on the certificate. Unlike the other
	 * searches, relations and groups are not added. A failed query returns null.
	 */
	public Collection<KLMCertificate> searchByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException
	{
		final String methodName = "search(searchParams)";
		
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		String selectSQL = CertificateMetaDataSQLFactory.getInstance().getSQL("cert.query.KeyStoreSelect");
		
		searchParams.setPredefinedFilter(selectSQL);
		
		String sql = searchParams.getSQL();
		
		Statement stmt = null;
        ResultSet rs = null;
        try {
          stmt = Utils.createStatement();
          rs = stmt.executeQuery(sql);
        } catch (SQLException sqlException) {
          Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        
        // Filled once from the DataBaseMetaData table map and then reused on every later call
        // through the shared instance.
        if ( s_tableColumns == null )
        {
            Table table = (Table) DataBaseMetaData.getInstance().getTableMap().get("KMT_CERT");
            s_tableColumns = new HashSet<TableColumn>(table.getColumns());
        }
        Set<String> customSelectColumnNames = searchParams.getCustomSelectAttributeNames();
        Collection<KLMCertificate> klmCertList = null;
        try {
		            if (rs == null) {
		              return null;
		            }
		            klmCertList=new ArrayList<KLMCertificate>();

		        	    
		            while (rs.next()) {
		              KLMCertificate cert = null;
		              cert = processRow(rs);
		              if ( searchParams.hasCustomSelect() )
		              {
		            	  if ( cert == null )
		            		  cert = new KLMCertificate();
		            	  for ( String colNameOrAlias : customSelectColumnNames )
		            	  {
		            		  // Names found in s_tableColumns are left to processRow, so only
		            		  // extra expressions or aliases become auxiliary attributes.
		            		  if ( !s_tableColumns.contains(colNameOrAlias) )
		            		  {
		            			  Object customValue = rs.getObject(colNameOrAlias);
		            			  cert.addAuxiliaryAttribute(colNameOrAlias, customValue);
		            		  }
		            	  }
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
	 * Reports whether any certificate still needs a backup by running
	 * EXIST_CERTIFICATES_WITH_NO_BACKUP_SQL_TEMPLATE with no parameters. A null result set or a
	 * handled SQL failure both give false.
	 */
	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException
	{
	    final String methodName = "existCertificatesWithNoBackup()";
	    debug.entry("klmstoreapi", CLASS_NAME, methodName);
	    Search search = new Search();
	    String sql = EXIST_CERTIFICATES_WITH_NO_BACKUP_SQL_TEMPLATE;
	    NamedParameters filterParams = new NamedParameters();
	    ResultSet rs = search.executeSQL(sql, filterParams);
	    if (rs == null)
	      return false;
	    // we only expect 1 row or none
	    try {
	      // Returning from inside the try still runs the finally block, so the statement is closed
	      // on both the true and false paths.
	      if (rs.next())
	        return true;
	      return false;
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
	    return false;
	}

	/**
	 * A null timestamp returns null; otherwise getTime keeps the value down to the millisecond, so
	 * finer nanoseconds are dropped.
	 */
	protected static Date convertToDate(Timestamp ts) {
		final String methodName = "convertToDate (Timestamp)";
		Date date = null;
		KMSDebug debug = KMSDebug.getDebug();
		debug.entry("klmapi", CLASS_NAME, methodName, new Object[] { ts });
		if (ts != null)
			date = new Date(ts.getTime());
		debug.exit("klmapi", CLASS_NAME, methodName, (date == null) ? null : date.toString());
		return date;
	}

	// doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeSqlLiteral(String value) {
		// For example, a'b becomes a''b, which reads back as a'b inside '...'.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Finds certificate material by alias across all keystores, joining KMT_CERT to KMT_CERTSTR_RN
	 * on UUID. The alias is compared exactly as given, not lowercased as lookupCertificateByAlias
	 * does. Every matching row is decoded and the last one wins. The returned certificate carries
	 * only the decoded material, and null comes back when the query fails or no row matches.
	 */
	public KLMCertificate searchCertificateByAlias(String certAlias) throws TklmDataStoreException
	{
		final String methodName = "selectCertificateByAlias(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object [] {certAlias});
		
		String sql = "select ALIAS, KEY_DATA from KMT_CERT, KMT_CERTSTR_RN where ALIAS = " + "'" + escapeSqlLiteral(certAlias) + "'" + " and " + "KMT_CERT.UUID" + "=" + "KMT_CERTSTR_RN.UUID";
	
		if ( shouldDisplaySecretTags )
		{
		   debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
		}else
		{
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");	
		}
		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			if ( shouldDisplaySecretTags )
			{
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
			}else
			{
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");	
			}
			 rs = st.executeQuery(sql);
			    
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			// On failure the statement is closed here, because no result set exists to reach it
			// through in the finally block below.
			if (st != null)
			{
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				}
				
			}
		}
			if(rs == null) {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, 
						new Object[] { Integer.valueOf(0) });
				return null;
			}
		

        KLMCertificate cert =null;
	      try
	      {
	    	  // Each row replaces cert, so when an alias appears in several keystores the material
	    	  // from the last row returned is kept.
	    	  while(rs.next()) {
	              cert = processCertificateRow(rs);
	        	  } 
          
         }
	      catch (SQLException sqlException) {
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
         debug.exit("klmstoreapi", CLASS_NAME, methodName, "keys matched=");
         return cert;

         
	    }

	    /**
	     * Decrypts and parses the KEY_DATA of the current row into a new certificate that holds
	     * nothing else. Null KEY_DATA returns an empty certificate. A decryption failure is thrown
	     * as TklmDataStoreException, while a parse failure is only printed and the certificate is
	     * returned without material.
	     */
	    private KLMCertificate processCertificateRow(ResultSet rs) throws TklmDataStoreException, SQLException {

    	  final String methodName = "processCertificateRow(ResultSet)";
    	  debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	  KLMCertificate klmCert = new KLMCertificate();
    	  try {
            byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
            if (arrKeyEnc != null) // not null
            {
              byte[] decrypted = null;
              try {
                decrypted = EncryptionManager.getInstance().decrypt(arrKeyEnc);
              } catch (EncryptionException e) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                throw new TklmDataStoreException(e);
              }
              try {
                  CertificateFactory cf = CertificateFactory.getInstance("X.509");
                  X509Certificate xklmCert = (X509Certificate)cf
                      .generateCertificate(new ByteArrayInputStream(decrypted));
                  klmCert.setCertificateMaterial(xklmCert);
                } catch (CertificateException e) {
                  e.printStackTrace();
                } //Setting theCert to Certificate Material
            }
          }
        catch (SQLException sqle) {
    	        Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
      }
    	
    	if ( shouldDisplaySecretTags )
		{
			debug.exit("klmstoreapi", CLASS_NAME, methodName, (klmCert != null ? klmCert.toString(): null));
		}
		else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		}
        return klmCert;
	}
	    
	    /**
	     * Finds certificate material by subject key identifier. The SHA-1 public key SKI is used
	     * when set, else the X.509 extension SKI. Each matching row's decoded material overwrites
	     * the previous one on a single certificate. When the query runs, a certificate object is
	     * always returned, with no material if nothing matched. Null is returned only when the
	     * query fails.
	     */
	    public KLMCertificate searchCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException
	    {
	    	final String methodName = "searchCertificateMaterialBySKI";
	    
	    	String sql  = "";
	    	// Only one identifier is ever used; when both are set, X509EXT_SKI is ignored.
	    	if ( certWithSki.getSha1PubKeySKI() != null )
	    	{
	    	    sql = "select KEY_DATA from KMT_CERT, KMT_CERTSTR_RN where SHA1PUBKEY_SKI = " + "'" + escapeSqlLiteral(certWithSki.getSha1PubKeySKI()) + "'" + " and " + "KMT_CERT.UUID" + "=" + "KMT_CERTSTR_RN.UUID";
	    	}
	    	else if ( certWithSki.getX509ExtSKI() != null ) 
	    	{
	            sql = "select KEY_DATA from KMT_CERT, KMT_CERTSTR_RN where X509EXT_SKI = " + "'" + escapeSqlLiteral(certWithSki.getX509ExtSKI()) + "'" + " and " + "KMT_CERT.UUID" + "=" + "KMT_CERTSTR_RN.UUID";
            }
	    	
	    	if ( shouldDisplaySecretTags )
			{
			   debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
			}else
			{
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");	
			}
			Statement st = null;
			ResultSet rs = null;
			try {
			    st = Utils.createStatement();
				if ( shouldDisplaySecretTags )
				{
				   debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
				}else
				{
					debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");	
				}
			    rs = st.executeQuery(sql);
			    
			  } catch (SQLException sqlException) {
			        Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			        if (st != null)
			        {
				       try {
					     st.close();
				       } catch (SQLException sql1Exception) {
					         Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				       }
				
			        }
			  }
			  if(rs == null) {
			        debug.exit("klmstoreapi", CLASS_NAME, methodName, 
					    new Object[] { Integer.valueOf(0) });
				    return null;
			  }
              KLMCertificate klmCert = new KLMCertificate();
			try
             {
    	    	  // Rows are read in a loop but all write into the same klmCert, so the material
    	    	  // of the last matching row is what gets returned.
    	    	  while(rs.next()) {
    	    		    
    	                byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
    	                if (arrKeyEnc != null) // not null
    	                {
    	                  byte[] decrypted = null;
    	                  try {
    	                    decrypted = EncryptionManager.getInstance().decrypt(arrKeyEnc);
    	                  } catch (EncryptionException e) {
    	                    debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
    	                    // A decryption failure ends the search, while a parse failure just
    	                    // below is printed and the next row is tried.
    	                    throw new TklmDataStoreException(e);
    	                  }
    	                  try {
    	                      CertificateFactory cf = CertificateFactory.getInstance("X.509");
    	                      X509Certificate xklmCert = (X509Certificate)cf
    	                          .generateCertificate(new ByteArrayInputStream(decrypted));
    	                      klmCert.setCertificateMaterial(xklmCert);
    	                     } catch (CertificateException e) {
    	                      e.printStackTrace();
    	                     } //Setting theCert to Certificate Material
    	                }
    	        	  } 
              
              }
	          catch (SQLException sqlException) {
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
             if ( klmCert != null )
	    	  {
		          if ( shouldDisplaySecretTags )
		    	  {
		    	      debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate: " + klmCert.getCertificateMaterial()); 
		    	  }
		          else {
		    	      debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate: ******"); 
		    	  }
	    	  }
	    	  else {
	    	      debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate: null"); 
	    	  }
	    	  return klmCert;
	    }

            /**
             * Returns every non-destroyed certificate UUID mapped to its KEY_DATA exactly as
             * stored, without decryption. The map is empty when no certificate has material, and
             * null when the query could not run.
             */
            public Map<String, byte[]> getAllWithCertificateMaterial() throws TklmDataStoreException
             {
		    	final String methodName = "getAllWithCertificateMaterial";
		        debug.entry("klmstoreapi", CLASS_NAME, methodName);
		    	Statement st = null;
				ResultSet rs = null;
				try {
				    st = Utils.createStatement();
					if ( shouldDisplaySecretTags )
					{
					   debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_ALL_WITH_CERTMATERIAL);
					}else
					{
						debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");	
					}
				    rs = st.executeQuery(GET_ALL_WITH_CERTMATERIAL);
				    
				  } catch (SQLException sqlException) {
				        Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
				        if (st != null)
				        {
					       try {
						     st.close();
					       } catch (SQLException sql1Exception) {
						         Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
					       }
					
				        }
				  }
				  if(rs == null) {
				        debug.exit("klmstoreapi", CLASS_NAME, methodName, 
						    new Object[] { Integer.valueOf(0) });
					    return null;
				  }
				  Map<String, byte[]> certDataMap = new HashMap<String, byte[]>();
				  
				  try
	             {
    	    	  while(rs.next()) {
    	    		    String uuid = rs.getString("UUID");
    	    		    byte[] keyData = rs.getBytes("KEY_DATA");
    	    		    // HashMap keys are unique, so if a UUID appeared twice the later row's
    	    		    // bytes would replace the earlier ones.
    	    		    certDataMap.put(uuid, keyData);
    	    		  }
				  }
				  catch (SQLException sqlException) {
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
				  debug.exit("klmstoreapi", CLASS_NAME, methodName, "Certificate Count: " + certDataMap.size());
				  return certDataMap;
	    	
	}
}
