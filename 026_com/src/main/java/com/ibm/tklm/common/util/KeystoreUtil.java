/*
 * Creates, copies, deletes and checks a keystore file that lives in two places. The local copy
 * sits in the directory from EncryptionManager.getKeystoreDir(), with its file name taken from the
 * config file's tklm.encryption.keystore property. The WAS copy has a fixed name under the WAS
 * profile's cell config directory. createKeystore, copyKeystore and deleteKeystore each reload the
 * properties through loadAndGetProperties and then act on the local path, while validate looks
 * only at the WAS copy. Failures are logged through verbose and printed rather than thrown, so the
 * only error signal a caller gets is validate's return code, which main turns into the exit
 * status.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class KeystoreUtil {
	/**
	 * This is a property key, not a file name; its value in the config file supplies the local
	 * keystore file name.
	 */
	private static final String KEYSTORE_FILE_NAME = "tklm.encryption.keystore";
	/**
	 * The path built from this name and tklmHome appears only in log messages; the properties
	 * themselves are read from TKLMUtil.getConfigFile().
	 */
	private static final String TKLM_PROPERTIES = OEMVendorProperties.config_file_name;
	private static final String TKLM_CONFIG_DIR = "tklm";
	
	/**
	 * Fixed name of the WAS copy, so the WAS path does not depend on the property value that names
	 * the local file.
	 */
	public static final String COPIED_KEYSTORE_NAME = "tklm_keystore.jceks";
		
	/**
	 * These values are also the process exit status of main's validate operation.
	 */
	public static final int RETURN_CODE_VALID = 0;
	public static final int RETURN_CODE_NOT_VALID = 1;
	public static final int RETURN_CODE_KEYSTORE_NOT_FOUND = 2;
	
	private static KMSDebug debug = KMSDebug.getDebug();
    private static final String CLASS_NAME = KeystoreUtil.class.getName();
        
    public static void createKeystore(String tklmHome){
   		String methodName = "createKeystore";
    	// Computed before the try block so that every catch can report it.
    	String TklmPropFilePath = getTklmPropFilePath(tklmHome);
   		try{
   			Properties TklmProperties = loadAndGetProperties();
   			String keystoreDir = EncryptionManager.getKeystoreDir();
   			File keystoreDirFile = new File(keystoreDir);
   			// The directory must exist before EncryptionManager.createKeystore runs. mkdir creates
   			// only the last path element, so its parent must already be there.
   			if(!keystoreDirFile.exists()){
   				keystoreDirFile.mkdir();
   				KeystoreUtil.verbose(methodName, "The keystore directory is created under tklm home:" + keystoreDir);
   			}
   			// If the property is missing, getProperty returns null and the path ends with the text
   			// "null".
   			String keystorePath = keystoreDir + File.separator + 
   										TklmProperties.getProperty(KEYSTORE_FILE_NAME);
   			verbose(methodName, "keystorePath:" + keystorePath);
   			File keystoreFile = new File(keystorePath);
   			// An existing keystore is never overwritten, so calling this again leaves the current
   			// file in place.
   			if(!keystoreFile.exists()){
   				EncryptionManager.createKeystore(TklmProperties, tklmHome);
   				verbose(methodName, "The Keystore file is created successfully");
   			} else {
   				verbose(methodName, "The keystore file already exists: NOT creating another one.");
   			}
   		}catch(FileNotFoundException e){
   			verbose(methodName, "Tklm.properties can not be found:" + TklmPropFilePath);
   			e.printStackTrace();
   		}catch(IOException e){
   			verbose(methodName, "Tklm.properties cannot be loaded:" + TklmPropFilePath);
   			e.printStackTrace();
   		}catch(EncryptionException e){
   			verbose(methodName, "Error creating the keystore file");
   			e.printStackTrace();
   		}catch(Exception e){
   			verbose(methodName, "Error getting properties");
   			e.printStackTrace();
   		}
    }
    
    /**
     * This method copies keystore file. If current node is DM, it copies the file from tklm under tklm_home
     * to tklm under Was profile home. If current node is CM, it copies the file from tklm under WAS profile home
     * to tklm under tklm_home
     * 
     * @param tklmHome The tklm home installation directory path
     * @param isDMNode indicates whether the current node is DM or not
     * @param isClusterMember indicates whether the current node is a cluster member or not
     * @param wasProfileHome This is the path of the Was profile home
     * @param wasCellName This is the name of the cell
     */
    public static void copyKeystore( String tklmHome, boolean isDMNode, 
    								 boolean isClusterMember, String wasProfileHome, String wasCellName ) {
    	String methodName = "copyKeystore";
   		String keystoreFileName = null;
		String keystoreDirTklm = null;
		String keystorePathTklm = null;
		String keystorePathWAS = null;
   		try {
   			Properties TklmProperties = loadAndGetProperties();
			keystoreFileName      = TklmProperties.getProperty( KEYSTORE_FILE_NAME );
			keystoreDirTklm       = EncryptionManager.getKeystoreDir();
			keystorePathTklm      = keystoreDirTklm + File.separator + keystoreFileName;
			// Always resolves to <profile>/config/cells/<cell>/tklm/tklm_keystore.jceks, whatever
			// the local file is named.
			keystorePathWAS       = getKeystorePathInWas( wasProfileHome, wasCellName );
			
			File keystoreIntklm = new File( keystorePathTklm );
			File keystoreInWAS = new File( keystorePathWAS );
			
			// The DM flag is checked first, so a node flagged as both DM and cluster member copies
			// local to WAS. If neither flag is set, nothing is copied.
			if ( isDMNode ) {
				verbose( methodName, "DM Node - Copying keystore:" + keystorePathTklm + " --> " + keystorePathWAS);
				
				// A missing source ends the method quietly, with no exception and no copy.
				if ( ! keystoreIntklm.exists() ) {
					//This should not happen
					verbose( methodName, "The keystore file does not exist:" + keystorePathTklm );
					return;
				}
								
				// mkdir creates only the final tklm directory, so <profile>/config/cells/<cell>
				// must already exist.
				File keystoreDirWASFile = new File( getKeystoreDirInWas( wasProfileHome, wasCellName ) );
				if( !keystoreDirWASFile.exists() ) {
					keystoreDirWASFile.mkdir();
				}
				
				// copy file from tklm under tklm home 
				// to tklm under WAS profile HOME
				FileUtil.copy( keystoreIntklm, keystoreInWAS );
				verbose( methodName, "The keystore file is copied SUCCESSFULLY" );
			}
			else if ( isClusterMember && ( ! isDMNode ) ) {

				verbose( methodName, "CL Member - Copying keystore:" + keystorePathWAS + " --> " + keystorePathTklm );
				if ( ! keystoreInWAS.exists() ) {
					//This should not happen
					verbose( methodName, "The keystore file does not exist:" + keystorePathWAS );
					return;
				}

				// In this direction the local directory may not exist yet, so it is created before
				// copying into it.
				File keystoreDirFile = new File( keystoreDirTklm );
				if(!keystoreDirFile.exists()) {
					keystoreDirFile.mkdir();
					verbose( methodName, "The keystore directory is created under tklm home:" + 
											keystoreDirTklm );
				}

				FileUtil.copy( keystoreInWAS, keystoreIntklm );
				verbose( methodName, "The keystore file is copied SUCCESSFULLY" );
			}
		} catch( Exception e ) {
			verbose( methodName, "Copying keystore file FAILED." );
			e.printStackTrace();
		}
    	
   }
    
    /**
     * delete keystore file.
     * 
     * @param tklmHome
     */
    public static void deleteKeystore( String tklmHome ) {
   		String methodName = "deleteKeystore";
    	// Used only in the catch messages, as in createKeystore.
    	String TklmPropFilePath = getTklmPropFilePath( tklmHome );
   		try {
   			Properties TklmProperties = loadAndGetProperties();
   			String keystoreDir = EncryptionManager.getKeystoreDir();
   			String keystorePath = keystoreDir + File.separator + 
   										TklmProperties.getProperty( KEYSTORE_FILE_NAME );
   			verbose( methodName, "keystorePath:" + keystorePath );
   			File keystoreFile = new File( keystorePath );
   			// The path is looked up the same way createKeystore does it. An absent file means
   			// nothing is done.
   			if ( keystoreFile.exists() ) {
   				verbose( methodName, "The keystore file will be deleted now" );
   				keystoreFile.delete();
   			} 
   		} catch( FileNotFoundException e ) {
   			verbose (methodName, "Tklm.properties can not be found:" + TklmPropFilePath );
   			e.printStackTrace();
   		} catch( IOException e ) {
   			verbose (methodName, "Tklm.properties cannot be loaded:" + TklmPropFilePath );
   			e.printStackTrace();
   		} catch( Exception e ) {
   			verbose (methodName, "Tklm.properties cannot be loaded:" + TklmPropFilePath );
   			e.printStackTrace();
   		}
    }
    
    /**
     * Rereads the config file on every call, with no caching. It throws FileNotFoundException if
     * the file is missing and IOException if it cannot be read.
     */
    private static Properties loadAndGetProperties() throws Exception {

    	String propertiesFilePath    = null;
    	Properties props      = null;

    	propertiesFilePath    = TKLMUtil.getConfigFile();
    	props                 = new Properties();

    	FileInputStream fis   = new FileInputStream( propertiesFilePath );
    	props.load(fis);
    	fis.close();	
    	return props;
    }
    
    /**
     * For example, profile /opt/p and cell c1 on a '/' platform give /opt/p/config/cells/c1/tklm.
     */
    public static String getKeystoreDirInWas( String wasProfileHome, String wasCellName ) {
    	return wasProfileHome + File.separator + "config" + File.separator + "cells" + File.separator  + wasCellName + File.separator + TKLM_CONFIG_DIR;
    }
    
    /**
     * With the same inputs this gives /opt/p/config/cells/c1/tklm/tklm_keystore.jceks.
     */
    public static String getKeystorePathInWas( String wasProfileHome, String wasCellName ) {
    	return getKeystoreDirInWas( wasProfileHome, wasCellName ) +  File.separator + COPIED_KEYSTORE_NAME;
    };
    
    /**
     * validates keystore. It compares given password with the password in the keystore file required by WAS.
     * 
     * @param keystorePwd keystore password
     * @param wasProfileHome WAS Profile Home
     * @param wasCellName WAS Cell Name
     * 
     * @return RETURN_CODE_VALID if password matches with the password of the keystore that WAS uses,
     * 			RETURN_CODE_NOT_VALID if it does not match or the check fails,
     * 			RETURN_CODE_KEYSTORE_NOT_FOUND if keystore does not exist.
     */
    public static int validate( String keystorePwd, String wasProfileHome, String wasCellName ) {
    	String methodName = "validate";
    	// Starts as NOT_VALID so that an exception in the check also returns 1.
    	int returnCode = RETURN_CODE_NOT_VALID;
   		try {
   			String keystorePathWAS = getKeystorePathInWas( wasProfileHome ,wasCellName ); 
			File keystoreInWAS = new File( keystorePathWAS );
			verbose( methodName, "Checking keystore password with the keystore:" + keystorePathWAS );

			// The existence check comes before the password check, so a missing file gives 2
			// rather than 1.
			if( !keystoreInWAS.exists() ) {
				// this scenario should not happen
				verbose( methodName, "The keystore file does not exist in WAS:" + keystorePathWAS );
				return RETURN_CODE_KEYSTORE_NOT_FOUND;
			}
   			
   			boolean isKeystoreValid = EncryptionManager.isKeystoreValid( keystorePathWAS, keystorePwd );
   			verbose( methodName, "Is keystore file valid with the given password: " + isKeystoreValid );

   			returnCode = isKeystoreValid ? RETURN_CODE_VALID : RETURN_CODE_NOT_VALID ;
   		} catch (Exception e) {
   			verbose (methodName, "Checking keystore password FAILED." );
   			e.printStackTrace();
   		}
   		return returnCode;
    }
    
    private static void verbose( String methodName, String msg )
    {
    	// Every message from this class is traced under the "klmstoreapi" component with this
    	// class name.
    	debug.trace( "klmstoreapi", CLASS_NAME, methodName, msg );
    }

    private static String getTklmPropFilePath( String tklmHome ) {
    	return tklmHome + File.separator + TKLM_PROPERTIES;
    }
    
    public static void main(String[] args) {
    	// Only the operation plus one argument are checked here; copy and validate read further
    	// positions of args.
    	if ( args.length < 2 ) {
    		printUsage( args );
    		System.exit(1);
    	}
    	
    	int    i = 0;
    	// i walks args in order, and each operation reads its own fixed sequence of positions
    	// after the operation name.
    	String operation = args[ i++ ];
    	String tklmHome = "";
    	boolean isDM = false;
    	boolean isCM = false;
    	String isDMStr;
    	String isCMStr;
    	String wasProfileHome = "";
    	String wasCellName = "";
    	Vector<String> params = new Vector<String>();
    	
    	if (operation.equalsIgnoreCase( "create" )) {
    		tklmHome     	  = args[ i++ ];
    		params.add( tklmHome );
    		createKeystore( tklmHome );
    	} else if( operation.equalsIgnoreCase( "copy" ) ) {
    		tklmHome        = args[ i++ ];
    		isDMStr         = args[ i++ ];
    		isCMStr         = args[ i++ ];    		
    		// new Boolean(String) gives true only for "true" in any case; any other text gives
    		// false.
    		isDM = new Boolean( isDMStr ).booleanValue();
    		isCM = new Boolean( isCMStr ).booleanValue();
    		wasProfileHome  = args[ i++ ];
    		wasCellName     = args[ i++ ];
    		copyKeystore( tklmHome, isDM, isCM, wasProfileHome, wasCellName );
    	} else if( operation.equalsIgnoreCase( "validate" ) ) {
    		String keystorePwd = args[ i++ ];
    		wasProfileHome  = args[ i++ ];
    		wasCellName     = args[ i++ ];
    		int retCode = validate( keystorePwd, wasProfileHome, wasCellName );
    		// The exit status is 0 when valid, 1 when not valid or the check failed, and 2 when
    		// the keystore is missing.
    		System.exit( retCode );
    	} else {
    		// An unknown operation prints usage, but main then returns without calling
    		// System.exit.
    		System.out.println( "Invalid operation name: " + operation );
    		printUsage( args );
    	}
    	
    }

    private static void printUsage( String[] args ) {
		String usage = "Wrong arguments: " + arrayToString( args ) + "\n"
		+ "Usage: \n" + 
		"java com.ibm.tklm.sytemConfig.KeystoreTool OPERATION_TYPE PARAMETERS\n" + 
		"\t OPERATION_TYPE: can be \"create\", \"copy\", or \"validate\"\n" +
		"\t PARAMETERS: One or more parameters needed for each operation.\n" +
		"\t PARAMETERS for create  : tklm_home \n" +
		"\t PARAMETERS for copy    : tklm_home isDMNode isCMNode wasProfileHome wasCellName\n" +
		"\t PARAMETERS for validate: password wasProfileHome wasCellName \n";
		System.out.println(usage);    	
    }
    
    private static String arrayToString( String[] args ) {
        // Each argument is followed by one space, so {"a","b"} becomes "a b " and null becomes "".
        if ( args == null ) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length ; i++) {
            sb.append( args[ i ] );
            sb.append( " " );
        }
        return  sb.toString();
    }
}
