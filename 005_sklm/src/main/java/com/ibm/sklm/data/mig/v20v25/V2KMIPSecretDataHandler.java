/*
 * Copies every row of the KMIP secret data table from the source connection into the target
 * connection. Most columns are copied by name. The key password column is filled from the matching
 * entry in a keystore file, and the keystore UUID column from the target's default keystore. The
 * keystore type comes from the source KMT_KEYSTR table, using a name read from the product config
 * file. The keystore path and password come from custom properties, and both must be present. The
 * insert statement and the row loop walk the same COLS order, so each column's parameter index is
 * its ordinal plus one.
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

public class V2KMIPSecretDataHandler extends GenericTableDataMigrator {

    private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name();
    
    private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
    
    protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
    protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
    
    private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
    
	@Override
	public void migrateData(String sourceTable, String targetTable,
			Connection source, Connection target) throws Exception {
		// A name mismatch only writes a message to standard output; the method carries on with its
		// fixed table name either way.
		if(!sourceTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME)){
			System.out.println("Invalid source/target table name");
		}
		
		// If the config file has no config.keystore.name, getKeystoreType queries without a filter
		// and uses the first KMT_KEYSTR row.
		String keyStoreType = getKeystoreType(source, getConfigProperties().getProperty("config.keystore.name"));
	    // getKeystoreType can return null when the stored KEYSTORETYPE is null, so null and blank
	    // both fall back to JCEKS here.
	    if (keyStoreType == null || keyStoreType.trim().length() == 0)
        {
       		 keyStoreType = DEFAULT_KEYSTORE_TYPE;
        }
		 KeyStore keystore = KeyStore.getInstance(keyStoreType);

	        // Get the keystore file path
	        Object pathObj = getCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
	        String alias = "";
	        
	        if(pathObj != null)
	        {		        	
	        	String ksFile = pathObj.toString();
	
	        	char[] passwd = new char[0];
	
	        	pathObj = getCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
	        	if(pathObj != null)
	        	{		        		
	        		passwd = pathObj.toString().toCharArray();
	
	        		// The same password opens the keystore file and recovers each key entry inside
	        		// the loop.
	        		keystore.load(new FileInputStream(ksFile), passwd);
	        		
	        		// Looked up once on the target and written into KEYSTORE_UUID of every
	        		// inserted row.
	        		String ksuuid = getKeystoreId(target);
	        		
	        		Statement select = source.createStatement();        		
	        		ResultSet rs = select.executeQuery(SEL_SQL);	      
	        		
	        		PreparedStatement ps = target.prepareStatement(getInsertSQL());
	        		
	        		Key k = null;
	        		// Parameter positions come from ordinals; for example, KEYPASSWORD has ordinal
	        		// 11 and binds to placeholder 12 of the 23 that getInsertSQL emits.
	        		COLS[] cols = COLS.values();
	
		    		while(rs.next())
		    		{
		    			for(int i=0; i<cols.length; ++i){
		    				if(cols[i].name().equals(COLS.KEYSTORE_UUID.name())){
		    					ps.setObject(cols[i].ordinal() + 1, ksuuid);
		    				}
		    				else if(cols[i].name().equals(COLS.KEYPASSWORD.name())){
		    					
		    					// The alias is read from the source row and used only to find the
		    					// key in the keystore; the ALIAS column itself is copied by the
		    					// generic branch.
		    					alias = rs.getString("ALIAS");
		    					
		    					log("ALIAS from source table - " + alias);
		    					
		    					// An alias that is absent from the keystore, or whose entry yields
		    					// no key, leaves KEYPASSWORD null for that row rather than failing
		    					// the migration.
		    					if(keystore.containsAlias(alias)) {
		    						k = keystore.getKey(alias, passwd);
		    						
		    						if (k != null) {
		        						// The encrypted bytes are stored as a String, first
		        						// decoded as UTF-8 and, if that throws, with the platform
		        						// default charset.
		        						byte[] encKeyData = EncryptionManager.getInstance().encrypt(k.getEncoded());
		        					
		        						String keyData = null;
		        	            
		        						try {
		                                    keyData = new String(encKeyData, "UTF-8");
		                                } 
		        						catch (Exception e) {
		                                    keyData = new String(encKeyData);
		                                }
		        						
		        						ps.setObject(cols[i].ordinal() + 1, keyData);
		    						}
		    						else {
		    							ps.setObject(cols[i].ordinal() + 1, null);
		    						}
		    						
		    					}
		    					else {
		    						ps.setObject(cols[i].ordinal() + 1, null);
		    					}
		    				}
		    				else if(cols[i].name().equals(COLS.VERSION.name())){
		    					// VERSION is reset to 0 for every migrated row, whatever the
		    					// source value.
		    					ps.setObject(cols[i].ordinal() + 1, 0);
		    				}
		    				else {
		    					ps.setObject(cols[i].ordinal() + 1, rs.getObject(cols[i].name()));
		    				}
		    			}
		    			// Each row is inserted on its own as soon as all 23 parameters are set;
		    			// there is no batching.
		    			ps.execute();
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
	 * Loads TKLMgrConfig.properties from under the directory held in the TKLM_TIP_HOME custom
	 * property. If that property is absent, the file does not exist, or loading throws, the method
	 * returns an empty Properties object and only logs the exception.
	 */
	protected java.util.Properties getConfigProperties()
    {
        java.util.Properties retVal = new java.util.Properties();
        try {
            // This is the custom property key, not the directory; the directory is its value.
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
     * With a null name the query has no WHERE clause, so any first row of KMT_KEYSTR decides. No
     * row or any exception yields JCEKS. A row holding a null type is returned as null for the
     * caller to handle.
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
     * Builds "INSERT INTO table(col1, ..., col23) VALUES (?, ..., ?)" from COLS in declaration
     * order. A separator is added after every entry but the last.
     */
    protected String getInsertSQL(){
    	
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
     * Reads the UUID of the keystore named defaultKeyStore from the target. No row, a null or
     * blank UUID, or any exception gives DUMMY-KEYSTORE-1. Only the first row is used.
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
	 * Each name must exist both as a source column, for rs.getObject, and as a target column.
	 * Reordering changes the parameter binding.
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
