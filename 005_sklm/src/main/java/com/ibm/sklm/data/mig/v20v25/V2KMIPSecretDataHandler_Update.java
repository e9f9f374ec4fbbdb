/*
 * Fills the key password of secret data rows that already exist in the target, instead of
 * inserting rows. It reads every ALIAS from the source table and looks up that alias in a keystore
 * file. The keystore type, path and password are resolved as in the insert handler. When both a
 * key and a target row with that alias exist, it writes the encrypted key into KEYPASSWORD. A
 * missing key or a missing target row is logged and the alias is skipped, so the method can run
 * over a partly populated target.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.im.helper.Util;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2KMIPSecretDataHandler_Update extends GenericTableDataMigrator {

	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name();
	    
	/**
	 * Only the alias is read from the source; every other target column is left as it is.
	 */
	private static final String SEL_SQL = "SELECT " + COLS.ALIAS.name() + " FROM " + TABLE_NAME;
	/**
	 * The update matches on ALIAS alone, so every target row sharing that alias receives the same
	 * value.
	 */
	private static final String updateKeyPasswdSQL = "UPDATE " + TABLE_NAME + " SET " + COLS.KEYPASSWORD.name() + " = ? WHERE " + COLS.ALIAS.name() + " = ?";
	/**
	 * The SQL ends at "= " on purpose; a placeholder is appended before use, so the alias is bound
	 * as a parameter.
	 */
	private static final String SEL_BY_ALIAS_SQL = "SELECT " + COLS.ALIAS.name() + " FROM " + TABLE_NAME + " WHERE " + COLS.ALIAS.name() + " = ";
	    
	protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
	protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
	    
	private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	    
	@Override
	public void migrateData(String sourceTable, String targetTable,
				Connection source, Connection target) throws Exception {
		if(!sourceTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME)){
			System.out.println("Invalid source/target table name");
		}
			
		// Null or blank types fall back to JCEKS, as in the insert handler.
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
        		        		
        		Statement select = source.createStatement();        		
        		ResultSet rs = select.executeQuery(SEL_SQL);
        		
        		log("Getting rows from SOURCE table - " + TABLE_NAME);	      
		        		
        		Key k = null;
		    		
        		while(rs.next()) {
	    			
		    			// ALIAS is the first and only selected column.
		    			alias = (String) rs.getObject(1);	    			
		    					
		    			log("ALIAS from source table - " + alias);
		    					
		    			// There is no containsAlias check here; KeyStore.getKey returns null for
		    			// an unknown alias, which is handled by the else branch.
		    			k = keystore.getKey(alias, passwd);
		    						
		    			if (k != null) {
		    				
		    				log("Got key from key store. Updating target table row with alias - " + alias);
		    				
		    				String query = SEL_BY_ALIAS_SQL + "?";
		    				PreparedStatement st = target.prepareStatement(query);
		    				st.setString(1, alias);
		    				ResultSet rs1 = st.executeQuery();
		    				
		    				// Only the existence of a row is checked before the update.
		    				if(rs1.next()) {
		    					
		    					PreparedStatement ps = target.prepareStatement(updateKeyPasswdSQL);
		    					// Here the encoded key bytes are turned into a String with the
		    					// platform default charset before encryption, whereas the insert
		    					// handler encrypts the raw bytes.
		    					ps.setObject(1, EncryptionManager.getInstance().encrypt(new String(k.getEncoded())));
		    					ps.setObject(2, alias);
		    					ps.executeUpdate();
		    					
		    					log("Updated TARGET table row for alias - " + alias);
		    					
		    					// The existence check and the update are prepared and closed again
		    					// for every alias.
		    					ps.close();
		    				}
		    				else {
		    					log("Could not find a row in TARGET table for the alias - " + alias);
		    				}
		    				
		    				rs1.close();
		    				st.close();
		    			}
		    			else {
		    				log("Could not find an entry in the keystore for the alias - " + alias);
		    			}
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
	
	/**
	 * Produces the same 23-column insert as the insert handler, with one placeholder per COLS
	 * entry.
	 */
	protected String getInsertSQL() {
	    	
		StringBuffer buf = new StringBuffer("INSERT INTO ");
		buf.append(TABLE_NAME).append('(');
		COLS[] cols = COLS.values();
		for(int i=0; i<cols.length; ++i){
			buf.append(cols[i].name());
			if(i < cols.length - 1)
				buf.append(", ");
		}
		buf.append(") VALUES (");
		for(int i=0; i<cols.length; ++i){
			buf.append('?');
			if(i < cols.length - 1)
				buf.append(", ");
		}
		buf.append(')');
		
		return buf.toString();
	  }
	
	/**
	 * Returns the defaultKeyStore UUID from the target, or DUMMY-KEYSTORE-1 when there is no row,
	 * the value is blank, or the query throws.
	 */
	protected String getKeystoreId(Connection target){
			
	    String ksuuid = DEFAULT_KEYSTR_UUID;
	    
		try {
			Statement stmt = target.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT UUID FROM KMT_KEYSTR WHERE KEYSTORENAME = '" + DEFAULT_KESTR_NAME + "'");
			if(rs.next()){
				ksuuid = rs.getString(1);
			}
			if(ksuuid == null || ksuuid.trim().length() == 0){
				ksuuid = DEFAULT_KEYSTR_UUID;
			}
		} catch (Exception e) {
			ksuuid = DEFAULT_KEYSTR_UUID;
		}
		
		return ksuuid;
	}
	
	/**
	 * Returns an empty Properties object when TKLM_TIP_HOME is unset, the file is missing, or
	 * loading throws.
	 */
	protected java.util.Properties getConfigProperties() {
        
		java.util.Properties retVal = new java.util.Properties();
        
		try {
            String homedir = PropertyConstants.TKLM_TIP_HOME.name();
            if (this.containsCustomProperty(homedir)) {
                String value = (String) getCustomProperty(homedir);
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
	    
	/**
	 * A null name means an unfiltered query. No row or an exception gives JCEKS, and a stored null
	 * type comes back as null.
	 */
	protected String getKeystoreType(Connection conn, final String keyStoreName) {
		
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
	 * This enum supplies the ALIAS and KEYPASSWORD names used in the SQL above, and the column
	 * list for getInsertSQL.
	 */
	private enum COLS {
		ACTIVATIONDATE, ALIAS, ARCHIVE_DATE, COMPROMISEDATE, 
		COMPROMISE_OCCURRENCE_DATE, CONTACT_INFO, CRYPTO_LENGTH, 
		DEACTIVATION_DATE, DESTROYDATE, FORMAT, INITIAL_DATE, KEYPASSWORD, 
		KEYSTORE_UUID, LAST_CHANGED_DATE, LEASE_TIME, OPERATIONAL_POLICY,
		OWNER, PREVSTATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, TYPE,
		UUID, VERSION
	};
}
