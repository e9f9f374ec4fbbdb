/*
 * Keeps one password policy as an XML file and implements the policy data store by reading,
 * writing and deleting that file. Each operation that touches the file first resolves its path
 * through getPasswordPolicyFilePath. lookup hands the opened file to PasswordPolicySAXParser.
 * store serializes the policy with PasswordPolicyWriter and writes the text as UTF-8. Both
 * searches and both password history operations throw UnsupportedOperationException.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.UserProfileContextInterface;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

class PasswordPolicyDataStoreDefault implements
		PasswordPolicyDataStoreInterface {

	/**
	 * Environment variable that gives the base directory for the first path candidate and for the
	 * fallback properties file.
	 */
	private static final String WAS_HOME = "WAS_HOME";
	/**
	 * Key read from the fallback properties file; its value is the directory whose config
	 * subdirectory holds the policy file.
	 */
	private static final String TKLM_INSTALL_ROOT = "TKLM_INSTALL_ROOT";

	/**
	 * Created on the first getInstance call; the private constructor leaves getInstance as the
	 * only way to obtain an instance.
	 */
	private static PasswordPolicyDataStoreDefault theInstance = null;
	/**
	 * Used only by the final fallback path; the first two candidates spell the same file name as a
	 * literal.
	 */
	private static final String PASSWORD_POLICY_FILE_NAME = "TKLMPasswordPolicy.xml";

	public static PasswordPolicyDataStoreDefault getInstance() {
		if (theInstance == null) {
			theInstance = new PasswordPolicyDataStoreDefault();
		}

		return theInstance;
	}

	private PasswordPolicyDataStoreDefault() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#
	 * lookup(java.lang.String)
	 */
	@Override
	public PasswordPolicy lookup(String uuid)
			throws PasswordPolicyAuthorityException {
		PasswordPolicy policy = null;
		FileInputStream fis = null;
		String path = null;

		// Path resolution sits in this try so a missing file is reported as
		// DATA_STORE_CANNOT_RETRIEVE with the path. An exception from resolving the path itself
		// passes through unchanged, since only FileNotFoundException is caught.
		try {
			path = getPasswordPolicyFilePath();
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_CANNOT_RETRIEVE,
					e, new Object[] { path, e.getLocalizedMessage() });
		}

		// Any parse failure, including a rules block that cannot be parsed, is wrapped as
		// DATA_STORE_CANNOT_READ.
		try {
			PasswordPolicySAXParser parser = new PasswordPolicySAXParser(fis);
			// The parser creates the policy in startDocument, so a parse that completes yields a
			// non-null policy.
			policy = parser.getPasswordPolicy();
		} catch (Exception e) {
			throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_CANNOT_READ,
					e, new Object[] { path, e.getLocalizedMessage() });
		}
		return policy;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#
	 * search(com.ibm.tklm.password.policy.PasswordPolicy)
	 */
	@Override
	public Collection<PasswordPolicy> search(PasswordPolicy templ) {
		throw new UnsupportedOperationException(
				"Collection<PasswordPolicy> search(PasswordPolicy templ)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#
	 * store(com.ibm.tklm.password.policy.PasswordPolicy)
	 */
	@Override
	public void store(PasswordPolicy policy)
			throws PasswordPolicyAuthorityException {
		// Resolved before the try, so a config-location exception propagates as thrown.
		String path = getPasswordPolicyFilePath();
		try {
			// The XML is built first: opening the stream truncates any existing policy file.
			PasswordPolicyWriter writer = new PasswordPolicyWriter();
			String xml = writer.getXML(policy);
			FileOutputStream fos = new FileOutputStream(path);
			// Encodes with UTF-8, matching PasswordPolicyWriter.ENCODING.
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(xml);
			osw.flush();
			osw.close();

		} catch (FileNotFoundException e) {
			// FileOutputStream raises this when the file cannot be created or opened for writing,
			// for example when its directory is missing.
			throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_CANNOT_STORE,
					e, new Object[] { path, e.getLocalizedMessage() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Tries three locations in order: WAS_HOME/products/sklm/config, then the directory named by
	 * PASSWORD_POLICY_FILE_PATH, then R/config, where R is TKLM_INSTALL_ROOT from
	 * WAS_HOME/properties/sklm.properties. With WAS_HOME = W and neither of the first two files
	 * present, it loads W/properties/sklm.properties and returns R/config/TKLMPasswordPolicy.xml.
	 * The first two candidates are returned only when the file exists. The last is returned
	 * without that check, so store can create the file there.
	 */
	private String getPasswordPolicyFilePath()
			throws PasswordPolicyAuthorityException {
		String configFile = null;
		String tklmHome;
		try {
			// get the path to the sklm properties file
		    
		    String configLoc = System.getenv(WAS_HOME);
		    
		    String PasswordPolicyFilePath = configLoc + File.separatorChar + "products" + File.separatorChar + "sklm" 
		    																+ File.separatorChar + "config" + File.separatorChar + "TKLMPasswordPolicy.xml";
		    
		    if(new File(PasswordPolicyFilePath).exists()) {
		    	return PasswordPolicyFilePath;
		    } else {
		    	if(new File(System.getenv("PASSWORD_POLICY_FILE_PATH") + File.separatorChar + "TKLMPasswordPolicy.xml").exists()) {
	                return System.getenv("PASSWORD_POLICY_FILE_PATH") + File.separatorChar + "TKLMPasswordPolicy.xml";		    		
		    	} else {
			    // The fallback properties path is built with '/' separators, unlike the candidates
			    // above.
			    configLoc = configLoc + "/properties";
			    configFile = configLoc + "/sklm.properties";;
	
			    // make sure the file exists, then load the properties
			    File file = new File(configFile);
	
			    // A missing properties file and a missing TKLM_INSTALL_ROOT key both raise
			    // DATA_STORE_INVALID_CONFIG_LOCATION, naming the properties file.
			    if (!file.exists()) {
				throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_INVALID_CONFIG_LOCATION,
					new Object[] { configFile });
			    }
	
			    InputStream inStream = new FileInputStream(configFile);
			    Properties props = new Properties();
			    props.load(inStream);
			    inStream.close();
	
			    /* Confirm that we got something useful from the properties file key */
			    if (props.getProperty(TKLM_INSTALL_ROOT) == null) {
				throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_INVALID_CONFIG_LOCATION,
					new Object[] { configFile });
			    }
			    tklmHome = props.getProperty(TKLM_INSTALL_ROOT);
		        }
		    }
		} catch (Exception e) {
			// Every exception in the try is wrapped again with the same error code, including the
			// two thrown above. The arguments are configFile, which is still null if the failure
			// came before the fallback branch, and the message.
			throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_INVALID_CONFIG_LOCATION,
					e, new Object[] { configFile, e.getLocalizedMessage() });
		}
		
		// Reached only through the properties branch, because both earlier candidates return
		// directly; tklmHome is always assigned by then.
		return tklmHome + File.separatorChar + "config" + File.separatorChar + PASSWORD_POLICY_FILE_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#search(
	 * com.ibm.passwordrules.UserProfileContextInterface)
	 */
	@Override
	public Collection<PasswordPolicy> search(
			UserProfileContextInterface accountValidationInfo)
			throws PasswordPolicyAuthorityException {
		throw new UnsupportedOperationException(
				"Collection<PasswordPolicy> search(AccountContextInterface accountValidationInfo)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#remove(
	 * java.lang.String)
	 */
	@Override
	public void remove(String uuid) throws PasswordPolicyAuthorityException {
		String filePath = getPasswordPolicyFilePath();
		File file = new File(filePath);
		try {
			file.delete();
		} catch (Exception e) {
			throw new PasswordPolicyAuthorityException(
					PasswordPolicyAuthorityException.Error.DATA_STORE_CANNOT_REMOVE,
					e, new Object[] { filePath, e.getLocalizedMessage() });
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#addPasswordToHistory
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public void addPasswordToHistory(String userId, String password)
			throws PasswordPolicyAuthorityException {
		// This store keeps no password history.
		throw new UnsupportedOperationException(
				"addPasswordToHistory(String userId, String password)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tklm.password.policy.PasswordPolicyDataStoreInterface#getHistoricalPasswords
	 * (java.lang.String)
	 */
	@Override
	public List<PasswordHistoryItem> getHistoricalPasswords(String userId)
			throws PasswordPolicyAuthorityException {
		throw new UnsupportedOperationException(
				"List<PasswordHistoryItem> getHistoricalPasswords(String userId)");
	}
}
