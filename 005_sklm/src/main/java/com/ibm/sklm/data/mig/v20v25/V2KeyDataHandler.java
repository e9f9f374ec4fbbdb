/*
 * Copies KMT_KEY rows from source to target, joined with KMT_KEYSTR_RN to get each key's keystore
 * alias. The RETIREDATE and STATE columns are dropped, and three columns are added that the source
 * lacks. KEY_DATA holds the encrypted keystore key. The two subject key identifier columns are
 * computed from the alias's certificate, and only for private keys. migrateData resolves and loads
 * the keystore as the secret data handlers do, then calls populateDBFromKey once per joined row.
 * That method walks COLS, skips obsolete names so parameter numbers match the insert from
 * getSQLForPreparedStatement, and asks getObjectForColumn for each added column.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.security.keystoreski.SKIDefinition;
import com.ibm.security.keystoreski.SKIDefinitionFactory;
import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.im.helper.Util;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2KeyDataHandler extends GenericTableDataMigrator {

	/**
	 * Only rows whose TYPE equals this value get the two SKI columns computed.
	 */
	private static final String TYPE_PVT_KEY = "PRIVATE_KEY";
	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KEY.name();
	protected static final String ALIAS = "ALIAS";
	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	
    /**
     * These definitions are created once and shared by every row.
     */
    private static final SKIDefinition x509SkiDefinition = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
    private static final SKIDefinition sha1SkiDefinition = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();		

	
	/**
	 * The inner join means only keys with a KMT_KEYSTR_RN row are migrated, each with its ALIAS
	 * appended to the KMT_KEY columns.
	 */
	private String sql = "Select KMT_KEY.*, KMT_KEYSTR_RN.ALIAS from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.UUID=KMT_KEYSTR_RN.UUID";
	
	/**
	 * Present in COLS but left out of both the insert column list and the parameter numbering.
	 */
	private enum OBSOLETE_COLS {RETIREDATE, STATE};
	/**
	 * Filled by getObjectForColumn instead of being read from the source row.
	 */
	private enum NEW_COLS {KEY_DATA, SHA1PUBKEY_SKI, X509EXT_SKI};
	
	
	@Override
	public void migrateData(String sourceTable, String targetTable,
			Connection source, Connection target) throws Exception {
		if(!sourceTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME)){
			System.out.println("Invalid source/target table name");
		}
		
		Statement select = source.createStatement();
		ResultSet rs = select.executeQuery(sql);
		// The insert text is built from targetTable, not from TABLE_NAME.
		PreparedStatement ps = target.prepareStatement(getSQLForPreparedStatement(targetTable));
		
        String keyStoreType = getKeystoreType(source, getConfigProperties().getProperty("config.keystore.name"));
        if (keyStoreType == null || keyStoreType.trim().length() == 0)
        {
       		 keyStoreType = DEFAULT_KEYSTORE_TYPE;
        }
		 KeyStore keystore = KeyStore.getInstance(keyStoreType);

        // Get the keystore file path
        Object pathObj = getCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
        String alias = "";
        
        if(pathObj != null) {		        	
        	String ksFile = pathObj.toString();
        	char[] passwd = new char[0];
        	pathObj = getCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
        	if(pathObj != null) {		        		
        		passwd = pathObj.toString().toCharArray();
        		keystore.load(new FileInputStream(ksFile), passwd);
        		
	    		while(rs.next()) {
	    			// Every row shares the same prepared insert, loaded keystore and password.
	    			populateDBFromKey(targetTable, source, target, rs, ps, keystore, passwd);	    			    		
	    		}		    			    		
        	}
        	else {
        		throw new Exception("Could not get the keystore password");
        	}
        }
        else {
        	throw new Exception("Could not get the keystore file path");
        }	
  }
	
	protected void populateDBFromKey(String targetTable, Connection source,
			Connection target, ResultSet rs, PreparedStatement ps, KeyStore keystore, char[] passwd) throws Exception {
		
		COLS[] cols = COLS.values();
        int colIndex = 0;
        X509Certificate x509cert = null;
        
        String alias = rs.getString(ALIAS);
               
        // KeyStore.getCertificate returns null when the alias has no certificate, and the SKI
        // columns then stay null.
        x509cert = (X509Certificate) keystore.getCertificate(alias);
		
		// Obsolete columns are not part of the insert, so parameter indexes skip them
		for(int i=0; i<cols.length; ++i) {
			if(isObsolete(cols[i].name()))
				continue;
			// colIndex counts only the columns that are kept. For example, RETIREDATE (ordinal 7)
			// is skipped, so DESTROYDATE (ordinal 8) binds to parameter 8, and all 36 entries
			// yield 34 parameters.
			++colIndex;
			if(isNewColumn(cols[i].name())) {
				ps.setObject(colIndex, getObjectForColumn(cols[i].name(), alias, x509cert, rs, keystore, passwd));
			}
			else {
				// Columns other than the added ones are copied by name from the joined source row.
				ps.setObject(colIndex, rs.getObject(cols[i].name()));
			}
		}
		ps.execute();
	}
	
	/**
	 * KEY_DATA returns the encrypted encoded key when the alias exists in the keystore and yields
	 * a key. Otherwise it logs and falls through to return null. Each SKI column is computed only
	 * with a non-null certificate and a TYPE of PRIVATE_KEY. Any other column or case returns
	 * null.
	 */
	protected Object getObjectForColumn(String column, String alias, X509Certificate x509cert, ResultSet rs, KeyStore keystore, char[] passwd) throws Exception {
		
		if(NEW_COLS.KEY_DATA.name().equalsIgnoreCase(column)) {
			Key k = null;
			if(alias != null && keystore.containsAlias(alias)) {
				k = keystore.getKey(alias, passwd);
			}
			if(k != null) {
     			// The encrypt result is bound as returned, without the String conversion used by
     			// the secret data handlers.
     			return EncryptionManager.getInstance().encrypt(k.getEncoded());
			}
			else {
				log("Key not found in the keystore for alias " + alias);
			}
		}		
		
		// TYPE is read from the current source row, so the SKI depends on both the certificate and
		// the stored key type.
		if(NEW_COLS.SHA1PUBKEY_SKI.name().equalsIgnoreCase(column) && (x509cert != null) && isPrivateKey(rs.getString(COLS.TYPE.name()))) { 
	   		 return sha1SkiDefinition.getSubjectKeyIdentifier(x509cert);			
		}
		
		if(NEW_COLS.X509EXT_SKI.name().equalsIgnoreCase(column) && (x509cert != null) && isPrivateKey(rs.getString(COLS.TYPE.name()))) { 

			return x509SkiDefinition.getSubjectKeyIdentifier(x509cert);
		}
		return null;
	}

	/**
	 * This is an exact, case-sensitive match; a null type counts as not private.
	 */
	protected boolean isPrivateKey(String type) {
		if(type != null && type.equals(TYPE_PVT_KEY)) {
			return true;
		}
		return false;
	}

	/**
	 * Matching here ignores case, while isObsolete compares names exactly.
	 */
	protected boolean isNewColumn(String column) {
		NEW_COLS[] cols = NEW_COLS.values();
		for(int i=0; i<cols.length; i++) {
			if(cols[i].name().equalsIgnoreCase(column))
				return true;
		}
		return false;
	}

	protected boolean isObsolete(String column) {
		OBSOLETE_COLS[] cols = OBSOLETE_COLS.values();
		for(int i=0; i<cols.length; ++i){
			if(cols[i].name().equals(column))
				return true;
		}
		return false;
	}

   	/**
   	 * The declaration order fixes both the insert column order and the parameter order. Obsolete
   	 * entries are kept so the list still names every column the code handles.
   	 */
   	public enum COLS {UUID, TYPE, DESCRIPTION, ALGORITHM, LENGTH, 
		CREATIONDATE, EXPIRATIONDATE, RETIREDATE, DESTROYDATE, 
		AUTOSTATECHANGE, ACTIVATIONDATE, COMPROMISEDATE, ARCHIVETIME, STATE, PREVSTATE,
		OWNER, HASHVALUE, VERSION, PENDING, FORMAT, LEASE_TIME, CONTACT_INFO, 
		LAST_CHANGED_DATE, OPERATIONAL_POLICY, COMPROMISE_OCCURRENCE_DATE, PROCESS_START_DATE, 
		PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, 
		USAGE_LIMIT_TYPE, CRYPTO_USAGE, 
		KEY_DATA, X509EXT_SKI, SHA1PUBKEY_SKI
	};
	
	/**
	 * cnt counts the kept columns, so 34 placeholders follow the column names. The comma test uses
	 * the position in the full list, so the last COLS entry must stay non-obsolete for the list to
	 * end without a trailing comma.
	 */
	private String getSQLForPreparedStatement(final String tableName)
    {
        StringBuffer buf = new StringBuffer("INSERT INTO ");
        buf.append(tableName).append('(');
        COLS[] cols = COLS.values();      
        int cnt = 0;
        for(int i=0; i<cols.length; ++i){
        	if(isObsolete(cols[i].name()))
				continue;
            buf.append(cols[i].name());
            ++cnt;
            if(i < cols.length - 1)
                buf.append(", ");
        }
        buf.append(") VALUES (");
        for(int i=0; i<cnt; ++i){
            buf.append('?');
            if(i < cnt - 1)
                buf.append(", ");
        }
        buf.append(')');
        return buf.toString();
    }
	
	/**
	 * A null name means an unfiltered query on KMT_KEYSTR. No row or an exception gives JCEKS, and
	 * a stored null is returned as null.
	 */
	protected String getKeystoreType(Connection conn, final String keyStoreName)
	{
	    String retVal = "";
	    try {            
	        String where = "";
	        if (keyStoreName != null) {
	            where = " WHERE KEYSTORENAME = ?"; 
	        }
	        
	        String sql = "SELECT KEYSTORETYPE FROM KMT_KEYSTR" + where;
	        PreparedStatement stmt = conn.prepareStatement(sql);
	        if (keyStoreName != null) {
	            stmt.setString(1, keyStoreName);
	        }
	        ResultSet rs = stmt.executeQuery();
	        if (rs.next()) {
	            retVal = rs.getString(1);
	        } else {
	            retVal = DEFAULT_KEYSTORE_TYPE;
	        }
	    }
	    catch (Exception e) {
	        logException(e);
	        retVal = DEFAULT_KEYSTORE_TYPE;
	    }        
	    return retVal;
	}
	
    /**
     * Returns an empty Properties object when TKLM_TIP_HOME is unset, the file is missing, or
     * reading throws; the exception is only logged.
     */
    protected java.util.Properties getConfigProperties() {
        java.util.Properties retVal = new java.util.Properties();
        try {
        	String homedir = PropertyConstants.TKLM_TIP_HOME.name();
           if (this.containsCustomProperty(homedir)) {
        	   String value = (String)getCustomProperty(homedir);
        	   StringBuffer path = new StringBuffer();
        	   path.append(Util.formatPath(value));
        	   path.append("/products/tklm/config/TKLMgrConfig.properties");
        	   java.io.File file = new java.io.File(path.toString());
        	   if (file.isFile()) {
        		   java.io.FileInputStream temp = new java.io.FileInputStream(file);
        		   retVal.load(temp);
        		   temp.close();

        	   }
        	}
         }
         catch (Exception e) {
        	 this.logException(e);
         }
         return retVal;
}
}
