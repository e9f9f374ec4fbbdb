/*
 * Reads, validates, changes and deletes server configuration attributes kept in three property
 * stores (the main key-server configuration, a multi-master configuration and a Kerberos
 * configuration) and device-type attributes kept in the data store. The methods that take a user
 * session first check permission through authService and then pass to private helpers. Those
 * helpers can run validateConfigParamValue, which looks up an integer code for the attribute name
 * and applies that attribute's checks, before a single property is written. Writes to the property
 * stores hold backupRestoreReadLock and configWriteLock, and device-type writes hold
 * deviceWriteLock, with each set released in a finally block. The configuration handles are static
 * and shared by all instances, and each result is recorded as a configuration_management audit
 * event when auditing allows it.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ConfigMgmt_Event;
import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ConfigurationServiceImpl {

	/**
	 * Implementation class name passed to Config.getInstance, which supplies the store that
	 * getAttributeValue and the port-conflict checks read from.
	 */
	private static final String CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ConfigImpl";
	/**
	 * Status that ksConfig.updateConfiguration or deleteConfiguration returns when the change was
	 * not applied; both updateConfig and deleteConfigEntry turn it into an exception.
	 */
	final int KSCONFIG_STATUS_FAIL = 1;
	/**
	 * Status meaning the change was stored but takes effect only after a restart; the main-store
	 * updateConfig and deleteConfigEntry return true in exactly this case.
	 */
	final int KSCONFIG_STATUS_RESTART_APP = 2;
	/**
	 * Status deleteConfiguration returns for a property that has a default and cannot be removed;
	 * deleteConfigEntry reports it as CTGKM0555E.
	 */
	public static final int KSCONFIG_STATUS_NO_DELETE_DEFAULT_PROP = 3;
	/**
	 * Shared by every instance and set only by a constructor that finds it null, so the first
	 * construction loads the store and later ones reuse it.
	 */
	private static Config config = null;
	/**
	 * Obtained only in the same constructor step as config; while it is null, the main-store
	 * update and delete paths treat the operation as failed.
	 */
	private static KSConfigInterface ksConfig = null;
	/**
	 * Multi-master property store used by the "MM" update and delete paths; null means those paths
	 * fail with CTGKM0601E or CTGKM0603E.
	 */
	private static MMConfig mmConfig = null;
	/**
	 * Kerberos property store used by the "Kerberos" update path; while it is null, that path
	 * fails with CTGKM0601E.
	 */
	private static KerberosConfig krbConfig = null;

	private static final String CLASS_NAME =  ConfigServiceImpl.class.getName();
	/**
	 * Attribute name read in validateProperties; when its value parses as true, a drive default
	 * certificate must be inside its activation window.
	 */
	private static final String CERTVALIDATE= "cert.valiDATE";
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * May be null, and both audit helpers return at once in that case, so configuration changes
	 * never depend on auditing being set up.
	 */
	private static Audit audit = APIUtil.getAudit();
	/**
	 * Set in the constructor; a failure to obtain it is printed and not rethrown, so the field can
	 * stay null.
	 */
	private AuthorizationService authService;
	private DataStoreLocal dataStore;
	/**
	 * Message bundle used to format the success text recorded in audit events for updates and
	 * deletes.
	 */
	private PropertyResource resource;

	
	  /**
	   * Get instance of KSConfig and KSConfigInterface.
	   *
	   * @throws KLMException
	   */
	  public ConfigurationServiceImpl() throws KLMException
	  {
	    // Loads the main store and, only on this first load, the key-server interface; a
	    // KLMException is traced and audited but not rethrown, so construction goes on.
	    if (config == null) {
	      try
	      {
	        config = Config.getInstance(CONFIG_IMPL_CLASS);
	        config.init();
	        if (ksConfig == null) {
	          ksConfig = KSConfigInterface.getInstance();
	        }
	      } catch (KLMException ex) {
	        trace(Level.WARNING, CLASS_NAME, "ctor Exception: " + ex.getMessage(), ex);
	        auditFailure("register", CLASS_NAME, ex);
	      }

	    }

	    // The multi-master and Kerberos stores are loaded on their own, so a failure in one leaves
	    // the others loaded and the constructor still completes.
	    if (mmConfig == null) {
	      try {
	        mmConfig = MMConfig.getInstance();
	        mmConfig.init();
	      } catch (KLMException ex) {
	        trace(Level.WARNING, CLASS_NAME, "ctor Exception: " + ex.getMessage(), ex);
	        auditFailure("register", CLASS_NAME, ex);
	      }
	    }
	    if (krbConfig == null) {
	      try {
	        krbConfig = KerberosConfig.getInstance();
	        krbConfig.init();
	      } catch (KLMException ex) {
	        trace(Level.WARNING, CLASS_NAME, "ctor Exception: " + ex.getMessage(), ex);
	        auditFailure("register", CLASS_NAME, ex);
	      }
	    }
	    
	    try{
	      // Failure to get the authorization service is swallowed here, but a KLMException from
	      // getDataStore is traced and rethrown, so only the data store is required for
	      // construction.
	      try {
	    	  authService = ServiceFactory.getAuthorizationService();
	      } catch(Exception e) {
				e.printStackTrace();				
	      }
	      dataStore = APIUtil.getDataStore();
	    } catch(KLMException ex){
	    	debug.trace("klmapi", CLASS_NAME, "ConfigServiceImpl()", ex);
	    	throw ex;
	    }
	    // The prefix given here selects the message bundle whose CTGKM3522I and CTGKM3523I texts
	    // are written into audit messages.
	    resource = new PropertyResource("com.ibm.tklm.messages.");
	  }

	  /////////////////////////////////////////////////////////////////////////////
	  // Public methods
	  /////////////////////////////////////////////////////////////////////////////
	  /**get method for object with type of attrType
	   *
	   * @param attrType String
	   * @return Object
	   * @throws KLMConfigException
	   */
	  public Object getAttributeValue(String attrType) throws KLMConfigException
	  {
	    // Returns the stored value's toString, or null, although the signature says Object;
	    // callers in this class cast the result to String.
	    try{
	      Object value = config.get(attrType);
	      // getNonPasswordValue keeps pin and password values out of the trace.
	      trace(Level.FINE, "getAttributeValue", attrType + " = " + getNonPasswordValue(attrType, value));
	      return value == null ? null : value.toString();
	    } catch (KLMException ex) {
	      trace(Level.FINE, "getAttributeValue", "Config.get(\"" + attrType + "\") error: \n" + ex.getMessage());
	      auditFailure("retrieve", "getAttributeValue", ex);
	      // A failing lookup keeps its own message ID and tokens when it has one; otherwise it
	      // becomes CTGKM0602E naming the attribute, with the original exception kept as the
	      // cause.
	      if (ex.getMessageID() != null) {
	        trace(Level.WARNING, "getAttributeValue(String)", "internal exception has message ID");
	        throw new KLMConfigException(ex.getMessageID(), ex.getTokens());
	      }
	      throw new KLMConfigException("CTGKM0602E", new Object[] { attrType }, ex);
	    }
	  }
	
	  // validate ssl cipher suite, TransportListener.ssl.ciphersuites
	  private void validateCipherSuite(String attributeValue) 
	  throws Exception {

		// Builds an SSLContext from the configured keystore and then checks that each requested
		// cipher suite is among the context's default suites, because the context itself would
		// drop unknown suites without warning.
		debug.entry("klmapi", "ConfigUpdateEntry", "validateCipherSuite");

		// verify that SSL Context can be created with these cipher suites.
		KeyManager[] kms = null;
		TrustManager[] tms = null;
		try {
			debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "Loading key managers");

			// TapeKS is the name of the keystore (TapeKS) where the CA 
			// certificates are stored. TapeKS is truststore as well.
			KeyStoreLoaderInterface ksloader = (KeyStoreLoaderInterface) Class
					.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader").newInstance();
			KeyStoreServiceImpl keyStoreService = new KeyStoreServiceImpl();
			// The keystore name comes from config.keystore.name; when it is absent the check stops
			// with CTGKM3078E before any keystore lookup.
			String keystore = (String) getAttributeValue("config.keystore.name");
			if(keystore==null) {
				throw new KLMConfigException("CTGKM3078E");
			}
			KLMKeyStore store =  keyStoreService.getKeyStoreByName(keystore);

			// A null result is only traced; SSLContext.init accepts null manager arrays and then
			// searches the installed providers for defaults.
			kms = ksloader.loadKeyManagers("TapeKS", store.getKeyStorePwd());
			if (kms != null) {
				debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "found key managers");
			} else {
				debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "ERROR key managers cann not be loaded");
			}

			debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "Loading trust managers");
			tms = ksloader.loadTrustManagers("TapeKS");
			if (tms != null) {
				debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "found trust managers");
			} else {
				debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "trust managers cannot be loaded");
			}								

		} catch (KLMConfigException ex) {
			throw ex;
		} catch (KLMException ex) {
			debug.trace("klmapi","ConfigUpdateEntry", "init", ex  );
			throw new KLMConfigException(ex.getMessageID());
		}

		SSLContext context = null;
		// Only SSL and TLS (in any case) are used as given; any other value, including SSL_TLSv2,
		// falls back to SSL_TLS, so "ssl_tlsv2" creates an SSL_TLS context.
		String protocol = (String) getAttributeValue("TransportListener.ssl.protocols");
		if(protocol==null) {
			protocol = "SSL_TLS";
		} else {
			if(!protocol.equalsIgnoreCase("SSL")&&!protocol.equalsIgnoreCase("TLS"))
				protocol = "SSL_TLS";			
		}
		try {
			// Any failure to get or initialise the context from the named JSSE provider becomes
			// CTGKM3080E, with the cause traced only.
			context = SSLContext.getInstance(protocol, "IBMJSSE2");
			context.init(kms, tms, null);
		} catch (Exception ex) {
			debug.trace("klmapi", "ConfigServiceImpl", "validateCipherSuite", ex);
			throw new KLMConfigException("CTGKM3080E");
		}

		// now validate if cipher suites set is a subset of default 
		// cipher suite, if the passed cipherattr value is JSSE_ALL, then 
		// everything is accepted and no verification done.
		// example of cipher suite value is  
		// SSL_RSA_EXPORT_WITH_RC4_40_MD5;SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5;
		// SSL_RSA_WITH_RC4_128_MD5;SSL_RSA_WITH_RC4_128_SHA;SSL_RSA_WITH_DES_CBC_SHA;
		// SSL_RSA_EXPORT_WITH_DES40_CBC_SHA;SSL_RSA_WITH_3DES_EDE_CBC_SHA
		String[] cipherAttrValue = null;

		// if JSSE_ALL is specified, accept everything
		if(attributeValue.equalsIgnoreCase("JSSE_ALL")) {
			debug.exit("klmapi", "ConfigUpdateEntry", "validateCipherSuite");
			return;
		}

		// some of the cipher suites changed, validate each one is in allowed set.			
		String delim = ",";
		// A semicolon at any index above 0 selects ';' as the separator, otherwise ','; for
		// "A;B,C" the tokens are "A" and "B,C", and "B,C" then fails to match.
		if(attributeValue.indexOf(";")>0){
			delim = ";";
		}
		StringTokenizer st = new StringTokenizer(attributeValue, delim);
		// Tokens are not trimmed, so "A, B" yields " B", which matches no suite name.
		cipherAttrValue = new String[st.countTokens()];
		int cipherAttrCount = 0;
		while (st.hasMoreTokens()) {
			cipherAttrValue[cipherAttrCount++] = st.nextToken();
		}
		int cipherAttrFound = 0;

		// Get a list of the supported cipher suites
		String [] cipher_suites = context.getSocketFactory().getDefaultCipherSuites();

		for(int i=0; i < cipherAttrValue.length; i++) {
			boolean found=false;
			String cav = cipherAttrValue[i];
			// for attribute values that have prefix TLS, convert it to SSL
			if(cav.startsWith("TLS")) {
				cav = "SSL"+cav.substring(3);
			}
			// The inner loop stops at the first match, so each requested suite adds at most one to
			// cipherAttrFound, and the count equals the list length only if every suite matched.
			for(int j=0; j< cipher_suites.length && !found; j++) {
				if(cav.equalsIgnoreCase(cipher_suites[j])) {
					found = true;
					cipherAttrFound++;
					debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "cipher suite match!");
				}
			}
		}
		// SSLContext will not warn if cipher suite if found to be not valid
		// just ignore the invalid ones. So, validate here.
		if(cipherAttrFound!=cipherAttrValue.length) {
			debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "One or more cipher suites did not match");
			throw new KLMConfigException("CTGKM3081E",new Object[] { attributeValue });
		}
		debug.exit("klmapi", "ConfigUpdateEntry", "validateCipherSuite");
	

	}

	//Audit_even_outcome success or failure or combination
	private void validateSuccessFailure(String attributeName, String attributeValue) throws KLMConfigException {
		// A bare success or failure (any case) is accepted at once; any other value must be a list
		// split on ';' or ',' in which every token is success or failure.
		if(!attributeValue.equalsIgnoreCase("success") &&
				!attributeValue.equalsIgnoreCase("failure")) {
			StringTokenizer st = null;
            // valid combination success;failure or success,failure
			if(attributeValue.indexOf(';')>0) {
				// The separator counts only when it appears after index 0, and ';' wins when both
				// are present; "success,failure" splits on ',' while "success failure" has no
				// separator and gets CTGKM3077E.
				st = new StringTokenizer(attributeValue, ";");
			} 
			else if(attributeValue.indexOf(',')>0) {
				st = new StringTokenizer(attributeValue, ",");
			}

			if(st==null) {
				throw new KLMConfigException("CTGKM3077E",new Object[] { attributeName });
			}

			// StringTokenizer skips empty tokens, so "success;;failure" and a repeat such as
			// "success;success" both pass.
			while(st.hasMoreElements()) {
				String temp = st.nextToken();
				debug.trace("klmapi","ConfigUpdateEntry", "validateSuccessFailure","a token is " + temp);
				if(!temp.equalsIgnoreCase("success") && 
						!temp.equalsIgnoreCase("failure")) {
					throw new KLMConfigException("CTGKM3077E",new Object[] { attributeName });
				}
			}
		}
	}

	//Audit_event_types
	private void validateEventTypes(String attributeValue) throws KLMConfigException {
		// validate Audit_event_types, 
		String eventTypes = attributeValue.toLowerCase();
		// The value is lowercased first, so every comparison below is effectively
		// case-insensitive.
		StringTokenizer st = null;
		//Audit_event_types, valid cobination
		// "authentication";"authentication;;..;authentication"
		// "all";"none";"authentication"; ...; 
		if(eventTypes.indexOf(';')>0){
			// As in the other list checks, ';' takes priority over ',' and a separator at index 0
			// does not count as one.
			st = new StringTokenizer(eventTypes, ";");
		} else {
			if(eventTypes.indexOf(',')>0){
				st = new StringTokenizer(eventTypes, ",");
			}
		}

		if(st!=null) {
			// The token count is taken before the loop so that none can be refused whenever it
			// shares the list with other tokens.
			int count = st.countTokens();
			while(st.hasMoreElements()) {
				String temp=st.nextToken();
				debug.trace("klmapi", "ConfigUpdateEntry","validateEventTypes", "a token is " + temp);  
				if(temp.equals("authentication")||
						temp.equals("all") || 
						temp.equals("authorization")|| 
						temp.equals("runtime")||
						temp.equals("audit_management")|| 
						temp.equals("configuration_management") || 
						temp.equals("resource_management") || 
						temp.equals("key_management") || 
						temp.equals("authorization_terminate")||
						temp.equals("multimaster_management")) {  
					// valid event type
				} else {
					// none is allowed in a list only when it is the sole token: "none;" has one
					// token and passes, while "none;all" has two and is refused with the whole
					// lowercased value in the message.
					if(temp.equals("none")) {
						if(count >1) {
							throw new KLMConfigException("CTGKM3076E",new Object[] { eventTypes });
						}
					} else {
						// An unknown token is reported alone, unlike the none conflict, which
						// reports the whole value.
						throw new KLMConfigException("CTGKM3076E",new Object[] { temp });
					}
				}
			}
		} else {
			// one element
			if(eventTypes.equals("authentication")||
					eventTypes.equals("all")||
					eventTypes.equals("authorization") || 
					eventTypes.equals("runtime") || 
					eventTypes.equals("audit_management") || 
					eventTypes.equals("configuration_management") || 
					eventTypes.equals("resource_management") || 
					eventTypes.equals("key_management") || 
					eventTypes.equals("none") ||
					eventTypes.equals("authorization_terminate")||
					eventTypes.equals("multimaster_management")) {
				// valid event type
			} else {
				throw new KLMConfigException("CTGKM3076E",new Object[] { eventTypes });
			}
		}		
	}

	//Audit_handler_class
	private void validateAuditClass(String className) throws KLMConfigException {
		// validate audit handler class name, param is className
		Class classObj = null;
		Object obj = null;
		try {
			// The class must load by name, have an accessible no-argument constructor and be an
			// instance of SecurityEventHandlerSpi; the three failures give CTGKM3073E, CTGKM3074E
			// and CTGKM3075E.
			classObj = Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new KLMConfigException("CTGKM3073E",new Object[] { className });
		} 			// create an instance obj
		try {
			obj = classObj.newInstance();
		} catch (InstantiationException ex) {
			throw new KLMConfigException("CTGKM3074E",new Object[] { className });
		} catch (IllegalAccessException ex) {
			throw new KLMConfigException("CTGKM3074E",new Object[] { className });
		}

		// now it must be an instance of SecurityEventHandlerSpi
		if(obj instanceof SecurityEventHandlerSpi) {
			return;
		}
		throw new KLMConfigException("CTGKM3075E",new Object[] { className });

	}

	//Audit_handler_file_name or debug_output_file
	private void validateFileName(String fileName) throws KLMConfigException {
		// Checks that the named file can be created under the server root by creating directories
		// as needed and making and then deleting an empty probe file, so a successful check still
		// leaves directories on disk.
		debug.entry("klmapi", "ConfigUpdateEntry", "validateFileName");
		try {
			// A leading '/' is removed so the path is treated as relative, e.g. "/logs/audit.log"
			// becomes "logs/audit.log".
			if (fileName.indexOf("/") == 0) {
				fileName = fileName.substring(1);
				debug.trace("klmapi","ConfigUpdateEntry", "validateFileName", "audit fileName=" + fileName );
			}

			File file = new File(fileName);
			// file should not be a directory

			if (!file.exists()) {
				debug.trace("klmapi","ConfigUpdateEntry", "validateFileName","file does not exist" + fileName);
				// This existence check and directory creation work on the relative path against
				// the process working directory; the mkdirs result is ignored.
				File parent = file.getParentFile();
				if(parent!=null&&!parent.exists()) {
					debug.trace("klmapi","ConfigUpdateEntry", "validateFileName","parent does not exist " + parent);
					parent.mkdirs();
				}
			} 
			// The directory part is placed under the root directory constant, e.g.
			// "logs/audit.log" gives root + "/logs" and the name "audit.log"; a bare name uses the
			// root itself.
			String directory = file.getParent();
			fileName = file.getName();
			File dir = null;
			// home dir does not contains folders. When a keystore is specified without specifying 
			// the parent folders, then the parent folder is null. Otherwise, parent folder is 
			// relative from TKLM_ROOT.
			if (directory != null) {
				directory = TKLMUtil.TKLM_ROOT + "/" + directory;
				dir = new File(directory);
				if (!dir.exists()) {
					if (!dir.mkdirs()){
						// A plain KLMException thrown here is not a KLMConfigException, so the
						// generic catch below turns it into CTGKM3069E.
						throw new KLMException ("CTGKM3067E",new Object[] {dir});  
					}
				}
			} else {
				directory = TKLMUtil.TKLM_ROOT;
				dir = new File(directory);
			}

			File file2 = new File(dir, fileName);
			boolean created = false;

			// A file that does not yet exist is proved writable by creating it; either an
			// exception or a false result gives CTGKM3068E.
			if (!file2.exists()) {
				try {
					created = file2.createNewFile();
				} catch (Exception ex) {
					debug.trace("klmapi","ConfigUpdateEntry", "validateFileName",ex);
					throw new KLMConfigException("CTGKM3068E", new Object[] {file.getAbsolutePath()});
				}
				if (!created) {
					throw new KLMConfigException("CTGKM3068E", new Object[] {file.getAbsolutePath()});
				}
				// The probe file is removed again and the delete result is only traced, so a
				// failed delete does not fail the check.
				boolean deleted = file2.delete();	
				debug.trace("klmapi","ConfigUpdateEntry", "validateFileName","delete the file?" + deleted);
			} else {
				// An existing path is rejected only when it is a directory; an existing regular
				// file passes without any write test.
				if (file2.isDirectory()) {
					debug.trace("klmapi","ConfigUpdateEntry", "validateFileName","config file should not be a directory.");

					throw new KLMConfigException("CTGKM3068E", new Object[] {file2.getAbsolutePath()});
				}				
			}
		} catch (KLMConfigException ex) {					
			debug.trace("klmapi","ConfigUpdateEntry", "validateFileName",ex);
			throw ex;
		} catch (Exception ex) {
			debug.trace("klmapi","ConfigUpdateEntry", "validateFileName",ex);
			throw new KLMConfigException("CTGKM3069E");
		}

		debug.exit("klmapi", "ConfigUpdateEntry", "validateFileName");		
	}

	/**
	 * Looks up the alias in the keystore named by config.keystore.name and requires the
	 * certificate to match the given device type and not be past its deactivation date.
	 */
	private void validateCert(String alias, int deviceType) throws KLMConfigException {
		String keystoreName = null;		
		CertificateOperationServiceImpl certService = null;
		try{
			certService = new CertificateOperationServiceImpl();
			keystoreName = (String)getAttributeValue("config.keystore.name");			
		} catch (KLMException ex) {
			// Lookup errors are only traced; a missing keystore name then ends in CTGKM3071E.
			debug.trace("klmapi", "ConfigServiceImpl", "validateCert", ex);
		} 
		if(keystoreName == null) {
			throw new KLMConfigException("CTGKM3071E");
		}
		// A keystore object holding only its name is enough for searchCertificate to select the
		// keystore.
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keystoreName);
		KLMCertificate cert = null;
		try{
			cert = certService.searchCertificate(alias, keyStore);
		} catch (KLMException ex) {
			// A failed search is traced and treated as not found, giving CTGKM0567E with the
			// alias.
			debug.trace("klmapi", "ConfigServiceImpl", "validateCert", ex);
		} 
		if(cert==null) {
			throw new KLMConfigException("CTGKM0567E",new Object[] { alias });
		}
		// A CONFLICTED certificate passes the device-type check for any type; any other must equal
		// deviceType exactly or the check gives CTGKM3072E.
		if(cert.getDeviceType()!=KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
			if(cert.getDeviceType()!=deviceType) {
				throw new KLMConfigException("CTGKM3072E");
			}
		}
		// Only the deactivation date is checked here; a certificate whose activation date is still
		// ahead passes.
		if(cert.getDeactivationDate().before(new Date()))	{
			throw new KLMConfigException("CTGKM3098E");
		}

	}


	/**
	 * Applies extra checks for two device-type attribute names, symmetricKeySet and the drive
	 * default aliases; any other attribute name passes without checks.
	 */
	private void validateProperties(int devType, String attrName,String attrValue) throws KLMException {
		// The value may name either a key group or a single key alias, so both are searched and
		// the value is accepted when either one fits the device type.
		if(attrName.equalsIgnoreCase("symmetricKeySet"))
		{
			KLMGroup testGroup = new KLMGroup();
			testGroup.setGroupName(attrValue); 
			KLMGroup outGroup = null;

			// When several groups match, only the first one returned is checked.
			Collection<KLMGroup> tempGroup = APIUtil.getDataStore().searchGroups(testGroup, true);
			if (tempGroup!=null && !tempGroup.isEmpty()){
				Iterator devIter = tempGroup.iterator();
				outGroup = (KLMGroup)devIter.next();
			}

			KLMKey testKey = new KLMKey();
			testKey.setAlias(attrValue);
			testKey.setDeviceType(devType);						
			Collection<KLMKey> testOutKey = APIUtil.getDataStore().searchKeysMeta(testKey);				

			// No group and no key of this device type gives CTGKM1107E; a group that exists under
			// another device type gives CTGKM1108E even when a key also matches.
			if (outGroup == null) {
				if(testOutKey.isEmpty())
				{
					throw new KLMException("CTGKM1107E",new Object[] { attrName, attrValue });
				}
			}
			else {
				if (outGroup.getDeviceType() != devType){
					throw new KLMException("CTGKM1108E",new Object[] { attrName, attrValue });
				}				
			}

			// Only the first key returned is checked for device type, and a mismatch gives
			// CTGKM1109E.
			if(!testOutKey.isEmpty())
			{
				Iterator keyIter = testOutKey.iterator();
				KLMKey firstKey = (KLMKey)keyIter.next();
				if (firstKey.getDeviceType() != devType){
					throw new KLMException("CTGKM1109E",new Object[] { attrName, attrValue });
				}
			}

			// A group value must hold at least one key (CTGKM1137E otherwise) and at least one key
			// that is not compromised (CTGKM1301E otherwise).
			if (outGroup!=null) {
				String grpUUID = outGroup.getUuid();
				debug.trace("klmapi", "ConfigServiceImpl", "validateProperties", "group uuid is "+ grpUUID);
				int keyNumber = APIUtil.getDataStore().getKeyCountInGroup(grpUUID, null);
				if (keyNumber < 1) {
					debug.trace("klmapi", "ConfigServiceImpl", "validateProperties", "no keys in key group, error:CTGKM1137E");
					throw new KLMException("CTGKM1137E");
				}
				Boolean isOneKeyInNonCompromisedSate = APIUtil.getDataStore().isOneKeyInNonCompromisedState(grpUUID, keyNumber);			

				if(!isOneKeyInNonCompromisedSate){
					throw new KLMException("CTGKM1301E",new Object[] { attrValue });
				}
			}    				
		}

		// for drive.default.alias
		else if((attrName.equalsIgnoreCase("drive.default.alias1"))
				|| attrName.equalsIgnoreCase("drive.default.alias2"))
		{
			// Handles drive.default.alias1 and drive.default.alias2 by finding the certificate
			// with this alias and checking its type, state and dates.
			KLMCertificate testCert = new KLMCertificate();							
			debug.trace("klmapi", CLASS_NAME, "validateProperties", "Alias name: " + attrValue);
			testCert.setAlias(attrValue);
			debug.trace("klmapi", CLASS_NAME, "validateProperties", "Device Type name: " + devType);
			testCert.setDeviceType(devType);
			//check for device Type list
			List<Integer> deviceInputTypeList =  testCert.getDeviceTypes();	
			if(deviceInputTypeList!=null)
			{
				deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
				testCert.setDeviceTypes(deviceInputTypeList);					
			}						
			Collection<KLMCertificate> testOutCert = APIUtil.getDataStore().searchCertificatesMeta(testCert);	
			// No certificate under this alias and device type gives CTGKM1110E naming the alias.
			if(testOutCert.isEmpty())
			{
				throw new KLMException("CTGKM1110E",new Object[] { attrValue });
			}
			if(!testOutCert.isEmpty())
			{
				Iterator keyIter = testOutCert.iterator();
				KLMCertificate firstCert = (KLMCertificate)keyIter.next();
				// UNKNOWN and CONFLICTED certificates are accepted for any device type; any other
				// must match devType, otherwise CTGKM1111E.
				if(firstCert.getDeviceType()!=KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && firstCert.getDeviceType()!=KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() &&
						firstCert.getDeviceType() != devType){
					throw new KLMException("CTGKM1111E",new Object[] { attrName, attrValue });
				}
				// Certificates in the COMPROMISED or DESTROYED_COMPROMISED state cannot be made a
				// drive default (CTGKM0933E).
				if (firstCert.getState() == KeyState.COMPROMISED
						|| firstCert.getState() == KeyState.DESTROYED_COMPROMISED )
				{
					throw new KLMException("CTGKM0933E",new Object[] {attrValue});
				}

				String certValidateStr = (String)getAttributeValue(this.CERTVALIDATE);
				// new Boolean(String) is true only for "true" in any case, so a missing or other
				// value turns the date check off; "TRUE" turns it on.
				boolean validate = (new Boolean(certValidateStr)).booleanValue();					
				// With the check on, the current time must lie between activation and
				// deactivation, otherwise CTGKM1145E.
				if((new Date().after(firstCert.getDeactivationDate()) ||
						new Date().before(firstCert.getActivationDate()) ) && validate)  
				{
					throw new KLMException("CTGKM1145E");
				} 
				
				// An UNKNOWN certificate is assigned this device type and saved, so passing this
				// check also changes the stored certificate.
				if (firstCert.getDeviceType()==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()){
					KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(devType);
					firstCert.setDeviceType(klmDeviceType.getInstanceId());
					APIUtil.updateCertificate(firstCert.getUUID(), firstCert);
				}
				
			}
		}

	}

	/////////////////////////////////////////////////////////////////////////////
	// Private utility methods
	/////////////////////////////////////////////////////////////////////////////
	private static void trace(Level level, String methodName, String msg)
	{
		// Both trace helpers ignore level and write everything under the "config" category.
		debug.trace("config", CLASS_NAME, methodName, msg);
	}
	private static void trace(Level level, String methodName, String msg, Throwable t)
	{
		debug.trace("config", CLASS_NAME, methodName, msg, t);
	}
	private void auditSuccess(String action, String method)
	{
		// An event is built only when configuration_management success auditing is on; recording
		// errors are traced and not rethrown, so a configuration change that worked is never
		// undone by auditing.
		if (audit == null) return;

		try{
			if (audit.isOn("configuration_management","success")) {
				ConfigMgmt_Event event = new ConfigMgmt_Event(this, action, APIUtil.getCallerId(), true);
				event.setAuditMsg(method);
				audit.record(event);
			}
		} catch (KLMException ex) {
			trace(Level.FINE, "auditSuccess", "Error logging Audit Event: \n" + ex.getMessage(), ex);
		}
	}

	private void auditFailure(String action, String method, Exception excpt)
	{
		if (audit == null) return;

		try{
			// Failure events carry the exception message, or null when no exception is given.
			if (audit.isOn("configuration_management","failure")) {
				ConfigMgmt_Event event = new ConfigMgmt_Event(this, action, APIUtil.getCallerId(), false);
				String msg = (excpt!=null)?excpt.getMessage():null;
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException ex) {
			trace(Level.FINE, "auditFailure", "Error logging Audit Event: \n" + ex.getMessage(), ex);
		}
	}

	/**
	 * Masks the value when the name contains "password" or ".pin" in any case, e.g. "pkcs11.pin"
	 * gives "******"; a null name gives an empty string.
	 */
	private Object getNonPasswordValue(String attrName, Object attrValue)
	{
		return (attrName == null) ? "" : 
			((attrName.toLowerCase().indexOf("password") == -1 && attrName.toLowerCase().indexOf(".pin") == -1) ? attrValue : "******");
	}

	/**
	 * Checks one trimmed value against the rules for its attribute name and throws a
	 * KLMConfigException with an attribute-specific message on the first rule broken.
	 */
	private void validateConfigParamValue (String attributeName, String attributeValue) 
	throws Exception {

		String attrType = null;
		Object tcpPort = null, kmipPort = null, sslPort = null;  
		debug.entry("klmapi", "ConfigUpdateEntry", "validateConfigParamValue");

		// Names that are not in ConfigParams.paramNames get code -1 and fall to the default
		// branch, so unknown attributes pass without checks.
		Integer attrCode = ConfigParams.paramNames.get(attributeName);
		if (attrCode == null) attrCode = -1;	
		
		switch (attrCode) {
		case 0:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
					"Audit_even_outcome");
			validateSuccessFailure(attributeName, attributeValue);

			break;

		case 1:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_eventQueue_max");
			try {				
				// Counts are parsed as int; "-1" is refused, and both non-numbers and values
				// beyond int range raise NumberFormatException, which gives the same message.
				Integer max = new Integer(attributeValue);
				if (max.intValue() < 0) {
					throw new KLMConfigException("CTGKM3045E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3045E");
			}			
			break;

		case 2:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_event_types");
			validateEventTypes(attributeValue);
			break;

		case 3:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_handler_file_name");
			validateFileName(attributeValue);
			break;

		case 4:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_handler_class");
			validateAuditClass(attributeValue);
			break;

		case 5:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_handler_file_size");
			try{
				Integer size = new Integer(attributeValue);
				if (size.intValue() < 0) {
					throw new KLMConfigException("CTGKM3046E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3046E");
			}			
			break;

		case 6:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_handler_file_threadlifespan");
			try{
				Integer life = new Integer(attributeValue);
				if (life.intValue() < 0) {
					throw new KLMConfigException("CTGKM3047E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3047E");
			}			
			break;

		case 7:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"Audit_handler_file_multithreads");
			// Boolean attributes accept only true or false, ignoring case, so "yes" or "1" is
			// refused.
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3048E");	
			}			
			break;

		case 8:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"tklm_backup_dir");
			// The backup directory is never changed through this path: every value is refused, and
			// the same holds for codes 10, 15, 31, 45 and 47.
			throw new KLMConfigException("CTGKM3049E");
		case 9:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"cert_valiDATE");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3050E");	
			}			
			break;

		case 10:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"config_keystore_name");
			throw new KLMConfigException("CTGKM3051E");
		case 11:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"config_keystore_ssl_certalias");
			// The alias is lowercased before validateCert, so the certificate is searched for
			// under the lowercase alias.
			validateCert(attributeValue.toLowerCase(),KLMDeviceType.DefaultDeviceType.SSL.ordinal());			
			break;

		case 12:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"disableDatabaseBackup");			
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3052E");	
			}			
			break;

			//updateConfiguration: fips
		case 13:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"fips");
			if(!attributeValue.equalsIgnoreCase("on") && !attributeValue.equalsIgnoreCase("off")) {
				throw new KLMConfigException("CTGKM3053E");	
			}	
			System.out.println("Value is :"+attributeValue);
			break;


			// requireHardwareProteectionForSymmetricKeys = true / false
		case 14:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"requireHardwareProtectionForSymmetricKeys");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3054E");	
			}
			break;

		case 15: 
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"tklm_backup_db2_dir");
			throw new KLMConfigException("CTGKM3055E");			
		case 16:			
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"tklm_encryption_pbe_algorithm");
			// Only one PBE algorithm name is accepted, compared ignoring case.
			if(!attributeValue.equalsIgnoreCase("PBEWithMD5AndTripleDES")) {
				throw new KLMConfigException("CTGKM3056E");	
			}
			break;

			//TransportListener_ssl_ciphersuites
		case 17: 
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_ssl_ciphersuites");
			validateCipherSuite(attributeValue);
			break;

			//Client authentication can only be 0,1, or 2
		case 18:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_ssl_clientauthentication");
			try {
				Integer ssl = new Integer(attributeValue);
				// Client authentication must parse to 0, 1 or 2.
				if (ssl.intValue() < 0 || ssl.intValue() > 2) {
					throw new KLMConfigException("CTGKM3057E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3057E");
			}			

			break;

			//number ranges from 1 to 65535, no two ports can be duplicated.
		case 19: 
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_ssl_port");

			try {
				Integer port = new Integer(attributeValue);
				// SSL port rules: 1 to 65535 and different from the configured TCP and KMIP ports.
				if (port.intValue() < 1 || port.intValue() > 65535) {
					throw new KLMConfigException("CTGKM3058E");
				}

				attrType = "TransportListener.tcp.port";
				// A KLMException from config.get is not caught here, so it leaves this method and
				// updateConfig reports it.
				tcpPort = config.get(attrType);    		  	    		  	    		 
				if (tcpPort != null) {
					// Ports are compared as strings after parsing, so "08443" becomes "8443" and
					// still conflicts with a stored 8443.
					if (port.toString().equals(tcpPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "TransportListener.ssl.port", attrType });
					}
				}
				attrType = "KMIPListener.ssl.port";
				kmipPort = config.get(attrType);    		  	    		  	    		 
				if (kmipPort != null) {
					if (port.toString().equals(kmipPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "TransportListener.ssl.port", attrType });
					}
				}		    		    		    


			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3058E");
			}
			break;

			//allows SSL_TLS, SSL, TLS, SSL_TLSv2
		case 20: 
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_ssl_protocols");
			if(!attributeValue.equalsIgnoreCase("SSL_TLS")&&
					!attributeValue.equalsIgnoreCase("SSL")&&
					!attributeValue.equalsIgnoreCase("TLS")&&
					!attributeValue.equalsIgnoreCase("SSL_TLSv2")) {
				throw new KLMConfigException("CTGKM3059E");	
			}
			break;

			//number ranges from 1-120
		case 21:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_ssl_timeout");
			try {
				Integer timeout = new Integer(attributeValue);
				// The timeout must parse to an int from 1 to 120 inclusive; 0 and 121 are refused.
				if (timeout.intValue() < 1 || timeout.intValue() > 120) {
					throw new KLMConfigException("CTGKM3060E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3060E");
			}			
			break;

			//number ranges from 1 to 65535, no two ports can be duplicated.
		case 22:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_tcp_port");
			try {
				Integer port = new Integer(attributeValue);
				// TCP port rules mirror the SSL port: 1 to 65535 and different from the configured
				// SSL and KMIP ports, with CTGKM3102E naming the conflicting attribute.
				if (port.intValue() < 1 || port.intValue() > 65535) {
					throw new KLMConfigException("CTGKM3061E");
				}

				attrType = "TransportListener.ssl.port";
				sslPort = config.get(attrType);    		  	    		  	    		 
				if (sslPort != null) {
					if (port.toString().equals(sslPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "TransportListener.tcp.port", attrType });
					}
				}
				attrType = "KMIPListener.ssl.port";
				kmipPort = config.get(attrType);    		  	    		  	    		 
				if (kmipPort != null) {
					if (port.toString().equals(kmipPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "TransportListener.tcp.port", attrType });
					}
				}		    		    		    

			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3061E");
			}
			break;

			//number ranges from 1-120
		case 23:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"TransportListener_tcp_timeout");
			try {
				Integer timeout = new Integer(attributeValue);
				if (timeout.intValue() < 1 || timeout.intValue() > 120) {
					throw new KLMConfigException("CTGKM3062E");
				}
			}
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3062E");
			}
			break;

		case 24:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"stopRoundRobinKeyGrps");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3063E");	
			}			
			break;

		case 25:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"useSKIDefaultLabels");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3064E");	
			}			
			break;

		case 26:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"zOSCompatibility");			
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3065E");	
			}			
			break;			

		case 27:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"pcache_refresh_interval");			
			try {
				Integer interval = new Integer(attributeValue);
				// The refresh interval must be a positive int, so 0 is refused unlike the counts
				// above that accept 0.
				if (interval.intValue() <= 0) {
					throw new KLMConfigException("CTGKM3066E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3066E");
			}	
			break;

		case 28:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"debug_output_file");			
			validateFileName(attributeValue);
			break;

		case 29:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"debug");			
			// A debug value found whole in ConfigParams.debugValues is accepted; otherwise it must
			// split on ';' or ',' into tokens that are each known values.
			String debugV = attributeValue.toLowerCase();
			if(ConfigParams.debugValues.get(debugV)!=null) {				
				// good value specified
			} else {
				StringTokenizer st = null;            
				if(debugV.indexOf(';')>0) {
					st = new StringTokenizer(attributeValue, ";");
				} else if(attributeValue.indexOf(',')>0) {
					st = new StringTokenizer(attributeValue, ",");
				}				
				if(st!=null) {
					// none may appear only as the sole token, so "none;" passes but "none;all"
					// gives CTGKM3070E.
					int count = st.countTokens();
					while(st.hasMoreElements()) {
						String temp = st.nextToken();
						debug.trace("klmapi", "ConfigUpdateEntry","validateCofigParamValue", "a token is " + temp);
						if(ConfigParams.debugValues.get(temp)==null){  
							throw new KLMConfigException("CTGKM3070E");
						}
						if(temp.equals("none")) {
							if(count>1) {
								throw new KLMConfigException("CTGKM3070E");
							}
						}
					}
				} else {
					// A value that is neither a known whole value nor a separated list is refused.
					throw new KLMConfigException("CTGKM3070E");
				}
			}	
			
			break;
			
		case 30:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"config.keystore.IKEV2SERVER.certalias");
			// The IKEv2 server certificate alias goes through the same check as the SSL alias, but
			// against the SPIKE device type.
			validateCert(attributeValue.toLowerCase(),KLMDeviceType.DefaultDeviceType.SPIKE.ordinal());							
			break;

		case 31:
			throw new KLMConfigException("CTGKM3083E");
		case 32:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"numberOfKeys");
			try {
				Integer numKeys = new Integer(attributeValue);
				if (numKeys.intValue() <= 0) {
					throw new KLMConfigException("CTGKM3084E");
				}
			} 
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3084E");
			}										
			break;

		case 33:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"authorization.provider.class");
			// A value made only of the digits 1 through 9, such as "123", is refused as a provider
			// class.
			if  (attributeValue.matches("[1-9]+")) {
				throw new KLMConfigException("CTGKM0617E");
			}
			break;

		case 34:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"config.IKEV2SERVER.SATimeout");
			try {
				Integer ikeSATimeout = new Integer(attributeValue);
				// Both IKEv2 timeouts must be positive ints, and the message names the attribute
				// being set.
				if (ikeSATimeout.intValue() <= 0) {
					throw new KLMConfigException("CTGKM0618E",new Object[] { attributeName });
				}
			} 
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0618E",new Object[] { attributeName });
			}										
			break;

		case 35:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"config.IKEV2SERVER.CCSTimeout");
			try {
				Integer ikeSATimeout = new Integer(attributeValue);
				if (ikeSATimeout.intValue() <= 0) {
					throw new KLMConfigException("CTGKM0618E",new Object[] { attributeName });
				}
			} 
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0618E",new Object[] { attributeName });
			}										
			break;
			
		case 36:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"lock.timeout");						
			try {
				Integer lockTime = new Integer(attributeValue);
				// A lock timeout of 0 is accepted; only negatives and non-numbers are refused.
				if (lockTime.intValue() < 0) {
					throw new KLMConfigException("CTGKM3100E");
				}
			} 
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3100E");
			}
			break;
			
			//number ranges from 1 to 65535, no two ports can be duplicated.
		case 37:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"KMIPListener_ssl_port");

			try {
				Integer port = new Integer(attributeValue);
				// KMIP port rules: 1 to 65535 and different from the configured TCP and SSL
				// transport ports.
				if (port.intValue() < 1 || port.intValue() > 65535) {
					throw new KLMConfigException("CTGKM3103E");
				}

				attrType = "TransportListener.tcp.port";
				tcpPort = config.get(attrType);    		  	    		  	    		 
				if (tcpPort != null) {
					if (port.toString().equals(tcpPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "KMIPListener.ssl.port", attrType });
					}
				}
				attrType = "TransportListener.ssl.port";
				sslPort = config.get(attrType);    		  	    		  	    		 
				if (sslPort != null) {
					if (port.toString().equals(sslPort.toString())) {  	    			  
						throw new KLMConfigException("CTGKM3102E",new Object[] { "KMIPListener.ssl.port", attrType });
					}
				}		    		    		    


			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM3103E");
			}
			break;
			
			//updateConfiguration: backup.keycert.before.serving
		case 38:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"backup.keycert.before.serving");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3104E");	
			}			
			break;	

			//updateConfiguration: enableClientCertPush
		case 39:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"enableClientCertPush");			
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM2312E");	
			}			
			break;
			
			//updateConfiguration: maxPendingClientCerts
		case 40:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"maxPendingClientCerts");
			try {				
				Integer max_cert = new Integer(attributeValue);
				// At most 999 pending client certificates are allowed, and at least 1.
				if (max_cert.intValue() < 1 || max_cert.intValue() > 999) {
					throw new KLMConfigException("CTGKM2313E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM2313E");
			}			
			break;
			
		case 41:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue","config.keystore.batchUpdateSize");
			try {				
				// Parsed as long and checked from 0 to 20000 inclusive.
				Long batchTimer = new Long(attributeValue);
				if (batchTimer < 0 || batchTimer > 20000) {
					throw new KLMConfigException("CTGKM0525E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0525E");
			}			
			break;
			
		case 42:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue","config.keystore.batchUpdateTimer");
			try {				
				Long batchTimer = new Long(attributeValue);
				// Parsed as long and checked from 0 to 86400000 inclusive, sharing its message
				// with the batch size.
				if (batchTimer < 0 || batchTimer > 86400000) {
					throw new KLMConfigException("CTGKM0525E");
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0525E");
			}			
			break;
			
			
			//number ranges from 1-120
		case 43:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"KMIPListener_ssl_timeout");
			try {
				Integer timeout = new Integer(attributeValue);
				if (timeout.intValue() < 1 || timeout.intValue() > 120) {
					throw new KLMConfigException("CTGKM0633E", new Object[] {attributeName, attributeValue, "1-120"});
				}
			} catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0633E", new Object[] {attributeName, attributeValue, "1-120"});
			}			
			break;
			
			//	updateConfiguration: enableKeyRelease
		case 44:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"enableKeyRelease");										
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3110E");	
			}			
			break;
			
			//	release.date can not be edited
		case 45:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"release.date");
			// release.date is read-only, so any value is refused with its name.
			throw new KLMConfigException("CTGKM1308E", new Object[] {attributeName});
			
			//	updateConfiguration: pkcs11.pin 
		case 46:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"pkcs11.pin");
			// Any value is accepted for this attribute.
			break;
			
		case 47:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"pkcs11.pin.obfuscated");
			// This attribute cannot be set through this path; every value is refused.
			throw new KLMConfigException("CTGKM4000E");
			
		case 48:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"pkcs11.config");
			String fileName = attributeValue;

			try {
				// The PKCS#11 configuration file must already exist, with a relative path resolved
				// against the working directory; the exception thrown inside the try is caught
				// below and rethrown with the same code.
				File file = new File(fileName);
				if (!file.exists()) {
					debug.trace("klmapi","ConfigUpdateEntry", "validateFileName","pkcs11 config file does not exist" + fileName);
					throw new KLMConfigException("CTGKM4001E");									
				} 				
			} catch (Exception ex) {
				debug.trace("klmapi","ConfigUpdateEntry", "validateConfigParamValue - pkcs11 config file validate",ex);
				throw new KLMConfigException("CTGKM4001E");
			}			
			break;
			
			//updateConfiguration: requireSHA2Signatures
		case 78:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"requireSHA2Signatures");
			if(!attributeValue.equalsIgnoreCase("true") 
					&& !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3111E");	
			}			
			break;


			//	updateConfiguration: maximum.keycert.expiration.period.in.years
		case 83:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"maximum.keycert.expiration.period.in.years");
			try {
				Integer expdate = new Integer(attributeValue);
				if (expdate.intValue() <= 0) {
					throw new KLMConfigException("CTGKM0633E", new Object[] {attributeName, attributeValue, "positive integer"});
				}
			}
			catch (NumberFormatException nfe) {
				throw new KLMConfigException("CTGKM0633E", new Object[] {attributeName, attributeValue, "positive integer"});
			}																
			break;	 

			//	updateConfiguration: autoRestart
		case 84:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"autoRestartAfterRestore");
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM3107E");	
			}			
			break;

			//	updateConfiguration: stopAgentInvocation property
		case 104:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"stopAgentInvocation");										
			if(!attributeValue.equalsIgnoreCase("true") && !attributeValue.equalsIgnoreCase("false")) {
				throw new KLMConfigException("CTGKM0633E", new Object[] {"stopAgentInvocation", attributeValue, "true or false"});	
			}			
			break;
			
			//	updateConfiguration: suiteB property
		case 108:
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"suiteB");										
			// suiteB accepts false, 128, 192 or 256, ignoring case.
			if(!attributeValue.equalsIgnoreCase("false") &&
					!attributeValue.equalsIgnoreCase("128") && 
					!attributeValue.equalsIgnoreCase("192") && 
					!attributeValue.equalsIgnoreCase("256")) {
				throw new KLMConfigException("CTGKM0633E", new Object[] {"suiteB", attributeValue, "false, 128, 192"});	
			}			
			break;

			//not the one needs to be validated, log what it is, just in case _trace
		default: 
			debug.trace("klmapi", "ConfigUpdateEntry",
					"validateConfigParamValue",
			"not the one needs to be verified");
		break;              
		}		
		debug.exit("klmapi", "ConfigUpdateEntry", "validateConfigParamValue");	


	}

	/**
	 * Writes one attribute to the main store: checks for null, trims the value, optionally
	 * validates it, then applies it through ksConfig and returns true when a restart is needed.
	 */
	private boolean updateConfig(String attrType, Object attrValue, boolean validate) throws KLMConfigException
	{
		trace(Level.INFO, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
		// A null name or value is refused with CTGKM0601E before any validation or locking.
		if (attrType == null || attrValue == null)
		{
			trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: " + attrType + " = " + getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
		}

		try{
			// The value is trimmed before both validation and storage, so " 443 " is checked and
			// stored as "443"; the audit message uses the untrimmed value, masked.
			String attrValueS = attrValue.toString().trim();
			// validate parameter value
			if(validate==true) {
			validateConfigParamValue(attrType, attrValueS);
			}
			int status;
			if (ksConfig != null) {
				Properties props = new Properties();					
				props.setProperty(attrType, attrValueS);
				debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","acquire backupRestoreReadLock, configWriteLock locks");
				// Locks are taken as backup-restore read then config write, and released in
				// reverse order in finally, so a failing update still releases them.
				KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
				try {
					status = ksConfig.updateConfiguration(props);
				} finally {
					debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[]{KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
				}
			}
			else {
				trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
				status = KSCONFIG_STATUS_FAIL;
			}

			// Any status other than FAIL counts as success; RESTART_APP is also traced and makes
			// the method return true.
			if (status == KSCONFIG_STATUS_FAIL) {
				throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
			}
			else if (status == KSCONFIG_STATUS_RESTART_APP){
				trace(Level.FINE, "updateConfig", "TKLM Server restart required for new setting of \"" + attrType + "\" to take effect");				
			}
			Object value = getNonPasswordValue(attrType, attrValue);
			String msg = resource.getFormattedString("CTGKM3522I",new Object[]{attrType, value});
			auditSuccess("modify", msg);
			return (status == KSCONFIG_STATUS_RESTART_APP);
		} catch (KLMException ex) {
			trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + ex.getMessage());
			auditFailure("modify", "updateConfig", ex);
			if (ex instanceof KLMConfigException) {
				throw (KLMConfigException) ex;
			}
			else if (ex.getMessageID() != null) {
				trace(Level.WARNING, "updateConfig", "internal exception has message ID");
				throw new KLMConfigException(ex.getMessageID(), ex.getTokens());
			}
			else {
				throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, ex);
			}
		} catch (Exception ex2) {
			trace(Level.FINE, "updateConfig", "updateConfig failed, Exception: \n" + ex2.getMessage());
			auditFailure("modify", "updateConfig", ex2);
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, ex2);
		}
	}

	private boolean updateConfig(String attrType, Object attrValue, boolean validate, String type) throws KLMConfigException
	{

		// Only the exact type "MM", or "Kerberos" in any case, goes to the secondary stores; any
		// other type, including null, goes to the main-store update.
		if(type != null && (type.equals("MM") || type.equalsIgnoreCase("Kerberos"))){
			trace(Level.FINE, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
			if (attrType == null || attrValue == null)
			{
				trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: " + attrType + " = " + getNonPasswordValue(attrType, attrValue));
				throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
			}

			try{
				int status = 0;
				String attrValueS = attrValue.toString().trim();
				
				// validate parameter value
				if(validate==true) {
					validateConfigParamValue(attrType, attrValueS);
				}

				// The multi-master change is added, written and reloaded while the locks are held,
				// so later reads see the new value.
				if(type.equalsIgnoreCase("MM")){
					if (mmConfig != null) {
						Properties props = new Properties();
						props.setProperty(attrType, attrValueS);
						debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","acquire backupRestoreReadLock, configWriteLock locks");
						KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
						try {
							mmConfig.add(attrType,attrValueS);
							mmConfig.write();

							mmConfig.reload();
							status = KSCONFIG_STATUS_RESTART_APP;
						} catch (Exception ex){
							status = KSCONFIG_STATUS_FAIL;
						} finally {
							debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","release configWriteLock, backupRestoreReadLock locks");
							KLMLock.unlock(new KLMLock[]{KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
						}
					}else {
						trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
						status = KSCONFIG_STATUS_FAIL;
					}
				}else if(type.equalsIgnoreCase("Kerberos")){
					if (krbConfig != null) {
						debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","acquire backupRestoreReadLock, configWriteLock locks");
						KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
						try {
							// Kerberos changes are added and synced; only a KLMException sets
							// FAIL, and on success status stays 0.
							krbConfig.add(attrType,attrValueS);											
							krbConfig.sync();										
						} catch(KLMException ex){
							status = KSCONFIG_STATUS_FAIL;
						}finally {
							debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","release configWriteLock, backupRestoreReadLock locks");
							KLMLock.unlock(new KLMLock[]{KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
						}
					}else{
						trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
						status = KSCONFIG_STATUS_FAIL;
					}
				}

				if (status == KSCONFIG_STATUS_FAIL) {
					throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
				}
				else if (status == KSCONFIG_STATUS_RESTART_APP){
					trace(Level.FINE, "updateConfig", "TKLM Server restart required for new setting of \"" + attrType + "\" to take effect");				
				}
				Object value = getNonPasswordValue(attrType, attrValue);
				String msg = resource.getFormattedString("CTGKM3522I",new Object[]{attrType, value});
				auditSuccess("modify", msg);
				// These stores always report false here, even though the multi-master branch
				// records RESTART_APP.
				return false;
			} catch (KLMException ex) {
				trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + ex.getMessage());
				auditFailure("modify", "updateConfig", ex);
				if (ex instanceof KLMConfigException) {
					throw (KLMConfigException) ex;
				}
				else if (ex.getMessageID() != null) {
					trace(Level.WARNING, "updateConfig", "internal exception has message ID");
					throw new KLMConfigException(ex.getMessageID(), ex.getTokens());
				}
				else {
					throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, ex);
				}
			} catch (Exception ex2) {
				trace(Level.FINE, "updateConfig", "updateConfig failed, Exception: \n" + ex2.getMessage());
				auditFailure("modify", "updateConfig", ex2);
				throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, ex2);
			}
		} else {
			return updateConfig(attrType, attrValue, validate);
		}
	}



	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, boolean validate)
	throws KLMException, KLMAuthorizationException {		
		// Requires Config permission on the general configuration resource before the main-store
		// update.
		authService.checkPermission(user,
				KLMOperation.Config,
				new KLMConfig());
		return updateConfig(attrType, attrValue, validate);
	}

	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, boolean validate, String type)
	throws KLMException, KLMAuthorizationException {
		// Same permission as the main-store update, then the type decides which store is written.
		authService.checkPermission(user,
				KLMOperation.Config,
				new KLMConfig());
		return updateConfig(attrType, attrValue, validate, type);
	}

	//Below method is for DeviceTypes UpdateConfiguration
	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType) 
	throws KLMException, KLMAuthorizationException {
		
		// A null deviceType means a normal main-store update with validation on; otherwise the
		// attribute is stored against that device type in the data store.
		trace(Level.FINE, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));

		if (deviceType == null) { 
			authService.checkPermission(user,
					KLMOperation.Config,
					new KLMConfig());

			return updateConfig(attrType, attrValue,true);
		} else {
			// A null name or value for a device-type attribute is refused before the lock is
			// taken.
			if (attrType == null || attrValue == null) { 
				trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: " + attrType + " = " + getNonPasswordValue(attrType, attrValue));
				throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
			}
			debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig","acquire deviceWriteLock locks");
			// deviceWriteLock is held across lookup, permission check, validation and write, and
			// the outer finally releases it on every path.
			KLMLock.tryLocks(new KLMLock[]{KLMLock.deviceWriteLock});
			try {
				try{					
					DataStoreLocal dataStore = APIUtil.getDataStore();
					KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
					KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
					// Device-type updates need DeviceType_AttributeUpdate on that specific device
					// type rather than general Config permission.
					authService.checkPermission(user,KLMOperation.DeviceType_AttributeUpdate,dTypeObj);
					
					int deviceTypeId = devType.getInstanceId();

					validateProperties(deviceTypeId,attrType, attrValue.toString());				
					// The data store returns a count; true only when exactly one attribute row was
					// added, and any other count gives false without an exception.
					int adddev = dataStore.addDeviceTypeAttribute(deviceTypeId, attrType, attrValue.toString());

					if (adddev != 1){
						return false;
					}
					else return true;

				} catch (KLMAuthorizationException ex) {
					throw ex;
				} catch (KLMException ex) {
					trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + ex.getMessage());
					auditFailure("modify", "updateConfig", ex);
					throw ex;
				} catch (Exception ex) {
					trace(Level.FINE, "updateConfig", "updateConfig failed, Exception: \n" + ex.getMessage());
					auditFailure("modify", "updateConfig", ex);
					throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, ex);
				}
			} finally {
				debug.trace("KLMLOCKS",CLASS_NAME,"updateConfig", "release deviceWriteLock");
				KLMLock.unlock(new KLMLock[]{KLMLock.deviceWriteLock});
			}	
		}
	}

	/**
	 * Deletes one attribute from the main store, first checking that it exists, and returns true
	 * when the deletion needs a restart.
	 */
	public boolean deleteConfigEntry(String attrType) throws KLMConfigException
	{
		trace(Level.INFO, "deleteConfigEntry", attrType);
		Object result = null;
		try {
			result = getAttributeValue(attrType);
		} catch (Exception ex) {
			trace(Level.FINE, "deleteConfigEntry", "Error: \n" + ex.getMessage(), ex);
		}

		if (result == null) {
			KLMConfigException ex = new KLMConfigException("CTGKM0556E", new Object[] { attrType });
			auditFailure("delete", "deleteConfigEntry", ex);
			throw ex;
		}

		try{
			int status;
			if (ksConfig == null) {
				trace(Level.WARNING, "deleteConfigEntry", "KeyServerInterface not available, unable to delete " + attrType);
				status = KSCONFIG_STATUS_FAIL;
				KLMConfigException ex2 = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex2);
				throw ex2;
			}
			else {
				Properties props = new Properties();
				// Only the key matters to deleteConfiguration; the empty value is a placeholder in
				// the one-entry Properties.
				props.setProperty(attrType, "");
				debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry","acquire backupRestoreReadLock, configWriteLock locks");
				KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
				try {
					status = ksConfig.deleteConfiguration(props);
				} finally {
					debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry","release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[]{KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
				}
			}

			// Status mapping: 1 fails, 3 is a default property, 4 is read-only, 0 and 2 succeed
			// with true only for 2, and any other code gives an exception with plain text.
			switch (status) {
			case KSCONFIG_STATUS_FAIL:
				KLMConfigException ex2 = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex2);
				throw ex2;
			case KSCONFIG_STATUS_NO_DELETE_DEFAULT_PROP:
				trace(Level.WARNING, "deleteConfigEntry", "Default property cannot be deleted: " + attrType);
				KLMConfigException ex3 = new KLMConfigException("CTGKM0555E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex3);
				throw ex3;
			case 4:
				trace(Level.WARNING, "deleteConfigEntry", "Read-only property cannot be deleted: " + attrType);
				KLMConfigException ex4 = new KLMConfigException("CTGKM1308E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex4);
				throw ex4;
			case 0: 
			case KSCONFIG_STATUS_RESTART_APP:
				String msg = resource.getFormattedString("CTGKM3523I",new Object[]{attrType});
				auditSuccess("delete", msg);
				return (status == KSCONFIG_STATUS_RESTART_APP);
			default:
				throw new KLMConfigException("unknown status returned from ksconfiginterface");
			}

		} catch (KLMException ex) {
			trace(Level.FINE, "deleteConfigEntry", "Error: \n" + ex.getMessage(), ex);
			auditFailure("delete", "deleteConfigEntry", ex);
			if (ex instanceof KLMConfigException) {
				throw (KLMConfigException) ex;
			}
			else if (ex.getMessageID() != null) {
				trace(Level.WARNING, "deleteConfigEntry", "internal exception has message ID");
				throw new KLMConfigException(ex.getMessageID(), ex.getTokens());
			}
			else {
				throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, ex);
			}
		}
	}

	/**
	 * The type "MM" deletes from the multi-master store; otherwise a null deviceType deletes from
	 * the main store, and a device type removes that type's attribute from the data store.
	 */
	public boolean deleteConfigEntry(KLMUserSession user, String attrType, String deviceType, String type) 
	throws KLMException, KLMAuthorizationException {

		trace(Level.INFO, "deleteConfigEntry", "attrType:"+attrType+" deviceType:"+deviceType+" type:"+type);
		
		if(type != null && type.equals("MM")){
			authService.checkPermission(user,
					KLMOperation.Config,
					new KLMConfig());


			debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry", "acquire backupRestoreReadLock, configWriteLock locks");
			if(mmConfig != null){		
				// The multi-master entry is deleted, written and reloaded while both locks are
				// held; only a KLMException is reported as CTGKM0603E.
				KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,KLMLock.configWriteLock});
				try{				
					mmConfig.delete(attrType);
					mmConfig.write();
					mmConfig.reload();
				}catch (KLMException ex){
					KLMConfigException ex2 = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
					auditFailure("delete", "deleteConfigEntry", ex2);
					throw ex2;	    		  
				}finally{

					debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry", "release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[]{KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
				}

				// A multi-master delete always returns false on success.
				return false;
			}else{
				trace(Level.WARNING, "deleteConfigEntry", "MMConfig not available, unable to delete " + attrType);
				KLMConfigException ex2 = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex2);
				throw ex2;
			}
		}else {
			if (deviceType == null) { 
				// Main-store deletes need Config permission here; the single-argument
				// deleteConfigEntry itself checks no permission.
				authService.checkPermission(user,
						KLMOperation.Config,
						new KLMConfig());
				return deleteConfigEntry(attrType);
			} else {
				if (attrType == null) {
					trace(Level.WARNING, "deleteConfigEntry", "null value specified for attribute name or value: " + attrType);
					throw new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				}

				debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry", "acquiredeviceWriteLock");
				KLMLock.tryLocks(new KLMLock[]{KLMLock.deviceWriteLock});
				try {
					try {
						DataStoreLocal dataStore = APIUtil.getDataStore();
						// The device type name is uppercased before lookup, so "lto" is looked up
						// as "LTO".
						deviceType = deviceType.toUpperCase();	
						KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
						KLMResource devTypeObj = new KLMDeviceTypeObject(devType);
						// Deleting a device-type attribute needs DeviceType_AttributeDelete on
						// that device type.
						authService.checkPermission(user,KLMOperation.DeviceType_AttributeDelete,devTypeObj);

						int deviceTypeId = devType.getInstanceId();
						// true only when exactly one attribute row was removed; zero, e.g. for an
						// attribute that was never set, gives false.
						int del = dataStore.removeDeviceTypeAttribute(deviceTypeId, attrType);
						if (del != 1){
							return false;
						}
						else
							return true;	


					} catch (KLMAuthorizationException ex) {
						throw ex;				 
					} catch (KLMException ex) {
						// Errors use the same mapping as the main-store delete and fall back to
						// CTGKM0603E.
						trace(Level.FINE, "deleteConfigEntry", "deleteConfig failed: \n" + ex.getMessage());
						auditFailure("delete", "updateConfig", ex);
						if (ex instanceof KLMConfigException) {
							throw (KLMConfigException) ex;
						}
						else if (ex.getMessageID() != null) {
							trace(Level.WARNING, "deleteConfigEntry", "internal exception has message ID");
							throw new KLMConfigException(ex.getMessageID(), ex.getTokens());
						}
						else {
							throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, ex);
						}
					} catch (Exception ex2) {
						trace(Level.FINE, "deleteConfigEntry", "deleteConfig failed, Exception: \n" + ex2.getMessage());
						auditFailure("delete", "updateConfig", ex2);
						throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, ex2);
					}
				} finally {
					// Released on every path, including the returns above.
					debug.trace("KLMLOCKS",CLASS_NAME,"deleteConfigEntry", "release deviceWriteLock");
					KLMLock.unlock(new KLMLock[]{KLMLock.deviceWriteLock});
				}
			}
		}
	}

	
}
