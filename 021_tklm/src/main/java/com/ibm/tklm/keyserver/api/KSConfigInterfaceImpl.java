/*
 * Applies caller-supplied property changes to the key server configuration, persists them, and
 * tells the caller whether the application must restart. The two update methods scan the
 * properties once to pick an action code and then write every property into the Config. They
 * reload it, run the refresh that matches the action, and call checkIfRefreshNeeded so that audit,
 * property-checker and debug settings pick up the stored values. The two delete methods refuse
 * certain protected keys, remove the rest, and with CONFIG_KS also remove the keys in
 * propsToDelete. All public mutators are synchronized on the instance and share the static debug
 * logger, which only the constructor sets, so at least one instance must be built before any
 * method runs.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface {
	/**
	 * Static, so it is shared by every instance; only checkIfRefreshNeeded assigns it, and the
	 * update and delete methods use their own local Config instead.
	 */
	static Config config;
	/**
	 * Shared by all instances and set by init; each method logs through it, so it is null until a
	 * constructor has run.
	 */
	static KMSDebug debug;
	
	final static String CONFIG_KS;
	final static String TCP_PORT;
	final static String SSL_PORT;
	final static String KMIP_SSL_PORT;
	final static String SSL;
	final static String SSL_CERT;
	final static String SYMMETRIC_KEYSET;
	final static String GLOBAL_ALIAS1;
	final static String GLOBAL_ALIAS2;
	final static String GLOBAL_DISK_ALIAS1;
	final static String GLOBAL_DISK_ALIAS2;
	final static String ENC_KS_PASSWORD;
	final static String DEBUG_FILE;
	final static String JAG_GUI_STATUS;
	final static String LTO_GUI_STATUS;
	final static String DS8K_GUI_STATUS;
	final static String HW_PROT_SYMM_KEYS;
	final static String SPIKE_ALIAS;
	final static String BROWSE_ROOT_DIR;
	final static String SYSTEM_READ_ONLY;
	/**
	 * Extra keys removed by both delete methods whenever the deleted set contains CONFIG_KS.
	 */
	final static String[] propsToDelete;
    /**
     * Action codes used internally to choose the post-write refresh; the highest-impact one,
     * ACTION_REFRESH_CONFIG_RESTART_APP, is never downgraded by later ordinary keys.
     */
    public static final int ACTION_REFRESH_SERVER = 1;
    public static final int ACTION_REFRESH_CONFIG = 2;
    public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;
    public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;    
    /**
     * Status codes returned to callers; STATUS_RESTART_APP means the change was stored and the
     * configuration reloaded, but the application still needs a restart.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_RESTART_APP = 2;
    public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;
    
    static final String CLASSNAME;

    /**
     * Table of decoded literals, indexed by position, that supplies every key name, trace message
     * and method name used below.
     */
    private final static String[] STRINGS;

    static {
        String[] decoded = new String[86];
        int count = 0;
        // The strings are stored as two XOR-encoded blocks of length-prefixed chunks.
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; after that, each chunk's length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\u0014';
        int key = 55;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the chunk position and is combined with the
                // current block key, so the same character decodes differently at different
                // positions.
                switch (j % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interned so that identical decoded literals share one instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // More input remains in this block, so the next character gives the next chunk length
            // and the loop continues.
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The first block is done; the loop restarts on the second block with its own first
            // length and key, and stops after that block ends.
            lastBlock = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u001f';
            key = 97;
            pos = -1;
        }
        STRINGS = decoded;
        // Each named constant is taken from a fixed slot of the decoded table; changing the table
        // order would silently rebind these names.
        CLASSNAME = STRINGS[44];
        SPIKE_ALIAS = STRINGS[16];
        KMIP_SSL_PORT = STRINGS[36];
        SSL = STRINGS[71];
        ENC_KS_PASSWORD = STRINGS[25];
        GLOBAL_ALIAS1 = STRINGS[28];
        GLOBAL_DISK_ALIAS2 = STRINGS[56];
        DS8K_GUI_STATUS = STRINGS[53];
        LTO_GUI_STATUS = STRINGS[26];
        CONFIG_KS = STRINGS[48];
        GLOBAL_ALIAS2 = STRINGS[0];
        BROWSE_ROOT_DIR = STRINGS[81];
        JAG_GUI_STATUS = STRINGS[41];
        SSL_PORT = STRINGS[34];
        DEBUG_FILE = STRINGS[13];
        SYMMETRIC_KEYSET = STRINGS[37];
        SSL_CERT = STRINGS[60];
        TCP_PORT = STRINGS[75];
        HW_PROT_SYMM_KEYS = STRINGS[23];
        SYSTEM_READ_ONLY = STRINGS[12];
        GLOBAL_DISK_ALIAS1 = STRINGS[46];
        propsToDelete = new String[] {
            STRINGS[38], STRINGS[3], STRINGS[76], STRINGS[40], STRINGS[51],
            STRINGS[80], STRINGS[30], STRINGS[67], STRINGS[8], STRINGS[69]
        };
    }
	
	public KSConfigInterfaceImpl() throws KLMException {
		this.init();
	}
	
	private void init() throws KLMException {
		debug = KMSDebug.getInstance();
	}
	
	/**
	 * Works like updateConfiguration but matches some keys through table entries rather than the
	 * named constants; returns STATUS_SUCCESS, STATUS_RESTART_APP, or STATUS_FAIL when the
	 * early-exit key is present, and wraps any other failure in KLMException.
	 */
	public synchronized int updateConfig(Properties props) throws KLMException {
        final String METHOD = STRINGS[31];
        int retCode = STATUS_SUCCESS;
        debug.entry(STRINGS[9], CLASSNAME, STRINGS[22]);
        
        try {
            Config config = TKLMUtil.getConfig();
            Enumeration<?> keys = props.keys();
            debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[24]);
            int action = 0;
            // Lowercases the values of the two alias keys and SSL_CERT before they are classified
            // or written, so stored values for these keys are always lower case.
            while (keys.hasMoreElements()) {
                String propName = (String) keys.nextElement();
                if (propName.equals(GLOBAL_ALIAS1) 
                		|| propName.equals(GLOBAL_ALIAS2) 
                		|| propName.equals(SSL_CERT))
                	props.setProperty(propName, props.getProperty(propName).toLowerCase());
            }
            keys = props.keys();
            while (keys.hasMoreElements()) {
                String propName = (String) keys.nextElement();
                // Values are traced only when the lowercased key name contains neither of the two
                // table substrings, which keeps those values out of the debug log.
                if (propName.toLowerCase().indexOf(STRINGS[32]) == -1 
                		&& propName.toLowerCase().indexOf(STRINGS[77]) == -1)
                    debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], props.getProperty(propName));
                
                // A key already present in the stored config means a running setting is being
                // changed, which needs a restart; a new key only needs the server refreshed.
                if (propName.equals(CONFIG_KS)) {
                	if (config.get(propName) != null)
                		action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    else {
	             		debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[19] + propName);
	           			action = ACTION_REFRESH_SERVER;
	        		}
                    
                } else if (propName.equals(TCP_PORT) 
                		|| propName.equals(SSL_CERT) 
                		|| propName.equals(STRINGS[57])
                		|| propName.equals(STRINGS[1])) {
                	if (config.get(propName) != null) {
                		debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[54]);
                		action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    } else {
		        		debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[70] + propName);
		              	// Guarded so that a new port or certificate key cannot lower an earlier
		              	// restart decision; for example, an existing TCP_PORT followed by a new
		              	// SSL_CERT still ends at restart.
		              	if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
		                    action = ACTION_REFRESH_SERVER;
		             }
			  	} else if (isDefaultUpdateKey(propName)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
            	} else if (propName.equals(STRINGS[63])) {
             		debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[72] + propName);
             		// Returns before anything is written, so none of the other properties in the
             		// same call are stored either.
             		return STATUS_FAIL;
             	} else if (propName.equals(STRINGS[43]) 
            			|| propName.equals(STRINGS[85])) {
            		action = ACTION_REFRESH_CONFIG_RESTART_APP;
            	} else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                   action = ACTION_REFRESH_CONFIG;
                }
            }  
            
            debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], STRINGS[61] + action);
            keys = props.keys();
            // Every property is written, including keys that only affected the action choice;
            // writing happens only after classification has finished.
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                config.add(key, props.get(key));
            }
            // The config is persisted and reloaded before any refresh, so the refreshed components
            // read the new values.
            config.write();
            config.reload();
            if (action == ACTION_REFRESH_SERVER) {
            	doRefreshServer();
            } else if (action == ACTION_REFRESH_CONFIG) {
            	doRefreshConfig();
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) { 
          		doRefreshConfig();
            	retCode = STATUS_RESTART_APP;
          	}                
            // Runs after the write and the main refresh; exceptions from here are also wrapped in
            // KLMException.
            checkIfRefreshNeeded(props);
        } catch (Exception e) {
            debug.trace(STRINGS[9], CLASSNAME, STRINGS[22], e);
            retCode = STATUS_FAIL;
            throw new KLMException(e);
        }
        debug.exit(STRINGS[9], CLASSNAME, STRINGS[22]);
        return retCode;
    }
	
	/**
	 * Returns true as soon as props contains any of seven audit-related keys; an empty props gives
	 * false.
	 */
	private boolean checkAuditRelatedProperties(Properties props) {
		boolean retVal = false;
		
		List<Object> list = new ArrayList<Object>();
		list.add(STRINGS[5]);
		list.add(STRINGS[11]);
		list.add(STRINGS[2]);
		list.add(STRINGS[68]);
		list.add(STRINGS[84]);
		list.add(STRINGS[7]);
		list.add(STRINGS[59]);
		
		Iterator<Object> it = list.iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			if(props.containsKey(obj)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Fetches a fresh Config into the static field and pushes it to each subsystem whose keys were
	 * just changed: Audit for the seven audit keys, PropertyChecker for either of two keys, and
	 * KMSDebug for one key.
	 */
	private void checkIfRefreshNeeded(Properties props) {
		final String FROMMETHOD = STRINGS[66];
		debug.entry(STRINGS[9], CLASSNAME, FROMMETHOD);
        config = TKLMUtil.getConfig(true);
		if(checkAuditRelatedProperties(props)){
			Audit.getInstance().refresh(config);
		}
		if(props.containsKey(STRINGS[83]) || props.containsKey(STRINGS[45]))
			PropertyChecker.refresh();
		if(props.containsKey(STRINGS[74])) {
			KMSDebug.getInstance().refresh(config);
		}
	}
	
    /**
     * Classifies each key into an action, writes all properties, persists and reloads the config,
     * runs the matching refresh, then refreshes the dependent subsystems; returns STATUS_SUCCESS,
     * STATUS_RESTART_APP, or STATUS_FAIL when ENC_KS_PASSWORD is present.
     */
    public synchronized int updateConfiguration(Properties props) throws KLMException {
        final String METHOD = STRINGS[22];
        int retCode = STATUS_SUCCESS;
        debug.entry(STRINGS[9], CLASSNAME, METHOD);
        
        try {
            Config config = TKLMUtil.getConfig();
            Enumeration<?> keys = props.keys();
            debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[33]);
            int action = 0;
            while (keys.hasMoreElements()) {
                String propName = (String) keys.nextElement();
                if (propName.equals(GLOBAL_ALIAS1) 
                		|| propName.equals(GLOBAL_ALIAS2) 
                		|| propName.equals(SSL_CERT))
                	props.setProperty(propName, props.getProperty(propName).toLowerCase());
            }
            keys = props.keys();
            while (keys.hasMoreElements()) {
                String propName = (String) keys.nextElement();
                if (propName.toLowerCase().indexOf(STRINGS[32]) == -1 
                		&& propName.toLowerCase().indexOf(STRINGS[77]) == -1)
                    debug.trace(STRINGS[9], CLASSNAME, METHOD, props.getProperty(propName));
                
                // A CONFIG_KS that is already stored forces a restart; a new one asks for a server
                // refresh.
                if (propName.equals(CONFIG_KS)) {
 	            	if (config.get(propName) != null)
	           			action = ACTION_REFRESH_CONFIG_RESTART_APP;
	            	else {
	             		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[70] + propName);
	           			action = ACTION_REFRESH_SERVER;
	           		}
                } else if (propName.equals(TCP_PORT) 
                		|| propName.equals(SSL_CERT) 
                		|| propName.equals(SSL_PORT)
                		|| propName.equals(KMIP_SSL_PORT))  {
	            	// Port and certificate keys that already exist need a restart, because the
	            	// running listeners keep their old values; new ones only need a server
	            	// refresh.
	            	if (config.get(propName) != null) {
	            		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[79]);
	            		action = ACTION_REFRESH_CONFIG_RESTART_APP;
	           		} else {
		        		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[70] + propName);
	            		if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
		           			action = ACTION_REFRESH_SERVER;
		       		}
                } else if (isDefaultUpdateKey(propName)) {
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
            	} else if (propName.equals(ENC_KS_PASSWORD)) {
             		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[50] + propName);
             		// Rejects the whole update before any write, so the stored configuration stays
             		// unchanged.
             		return STATUS_FAIL;
             	} else if (propName.equals(BROWSE_ROOT_DIR) || propName.equals(SYSTEM_READ_ONLY)) {
               		action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                   action = ACTION_REFRESH_CONFIG;
                }
            }
            debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[61] + action);
            keys = props.keys();
             while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                config.add(key, props.get(key));
            }
           	config.write();
           	config.reload();
            if (action == ACTION_REFRESH_SERVER) {
           		doRefreshServer();
           		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[47]);
            } else if (action == ACTION_REFRESH_CONFIG) {
           		doRefreshConfig();
           		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[21]);
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
            	doRefreshConfig();
            	retCode = STATUS_RESTART_APP;
        		debug.trace(STRINGS[9], CLASSNAME, METHOD, STRINGS[82]);
            }
            checkIfRefreshNeeded(props);
       
        } catch (Exception e) {
            debug.trace(STRINGS[9], CLASSNAME, METHOD, e);
            retCode = STATUS_FAIL;
            throw new KLMException(e);
        }
        debug.exit(STRINGS[9], CLASSNAME, METHOD);
        return retCode;
    }
    
	/**
	 * Deletes the given keys from the KeyServerManager's config and persists it. It returns
	 * STATUS_NO_DELETE_DEFAULT_PROP for a default key and ACTION_NO_DELETE_DEFAULT_PROP (4) for
	 * one further key, in both cases before anything is deleted.
	 */
	public synchronized int deleteConfig(Properties props) throws KLMException {
		final String FROMMETHOD = STRINGS[17];
		int retCode = STATUS_SUCCESS;
		debug.entry(STRINGS[27], STRINGS[18], STRINGS[42], new Object[] { props });
		try {
			Config config = KeyServerManager.getInstance().getConfig();
			
			Enumeration<?> keys = props.keys();
			debug.trace(STRINGS[9], CLASSNAME, STRINGS[42], STRINGS[73]);
			int action = 0;
			while(keys.hasMoreElements()) {
				String propName = (String)keys.nextElement();
				// The check runs inside the classification loop, so one protected key anywhere in
				// props blocks deletion of all keys.
				if (isDefaultKey(propName))
					return STATUS_NO_DELETE_DEFAULT_PROP;
				if (propName.equals(STRINGS[78]))
					return ACTION_NO_DELETE_DEFAULT_PROP;
				// An exact match on either of two keys, or any key name containing the table
				// substring, forces a restart; other keys need only a config reload.
				if (propName.equals(STRINGS[35])
						|| propName.equals(STRINGS[10]) 
						|| propName.contains(STRINGS[4])) {
                	action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
         			action = ACTION_REFRESH_CONFIG;
        		}
			}
			
	        debug.trace(STRINGS[9], CLASSNAME, STRINGS[42], STRINGS[65] + action);
			keys = props.keys();
	            while (keys.hasMoreElements()) {
	                String key = (String) keys.nextElement();
	                config.delete(key);
	            }
	            // Removing CONFIG_KS also removes the dependent keys in propsToDelete, even if the
	            // caller did not list them.
	            if (props.containsKey(CONFIG_KS)){
	            	for(int i=0; i < propsToDelete.length; i++)
	            		config.delete(propsToDelete[i]);
	            }
               	// Unlike the update path, the config is only written here, not reloaded, before
               	// doRefreshConfig runs.
               	config.write();

                if (action == ACTION_REFRESH_CONFIG) {
                	doRefreshConfig();
                } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
                	doRefreshConfig();
                	retCode = STATUS_RESTART_APP;
              	}                
			
		} catch (Exception e) {
			debug.trace(STRINGS[9], CLASSNAME, STRINGS[42], e);
			retCode = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[9], CLASSNAME, STRINGS[42], retCode);
		return retCode;
	}
	
	/**
	 * Like deleteConfig but uses TKLMUtil's config, tests CONFIG_KS, TCP_PORT and any key
	 * containing SSL for restart, and performs no refresh itself; the caller acts on the returned
	 * status.
	 */
	public synchronized int deleteConfiguration(Properties props) throws KLMException {
		final String FROMMETHOD = STRINGS[42];
		int retCode = STATUS_SUCCESS;
		debug.entry(STRINGS[9], CLASSNAME, FROMMETHOD, new Object[] { props });
		try {
			Config config = TKLMUtil.getConfig();
			
			Enumeration<?> keys = props.keys();
			debug.trace(STRINGS[9], CLASSNAME, FROMMETHOD, STRINGS[39]);
			int action = 0;
			while(keys.hasMoreElements()) {
				String propName = (String)keys.nextElement();
				// A default key or the one extra protected key makes the method return before any
				// deletion, so a mixed request removes nothing.
				if (isDefaultKey(propName))
					return STATUS_NO_DELETE_DEFAULT_PROP;
				if (propName.equals(STRINGS[52])) {
					return ACTION_NO_DELETE_DEFAULT_PROP;
				}
				if (propName.equals(CONFIG_KS))  
					action = ACTION_REFRESH_CONFIG_RESTART_APP;
                else if (propName.equals(TCP_PORT) || propName.contains(SSL)) 
                	action = ACTION_REFRESH_CONFIG_RESTART_APP;
                else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) 
         			action = ACTION_REFRESH_CONFIG;
			}
	            
	        debug.trace(STRINGS[9], CLASSNAME, FROMMETHOD, STRINGS[61] + action);
			keys = props.keys();
	            while (keys.hasMoreElements()) {
	                String key = (String) keys.nextElement();
	                config.delete(key);
	            }
	            // Deleting CONFIG_KS also clears the dependent keys in propsToDelete.
	            if (props.containsKey(CONFIG_KS)){
	            	for(int i=0; i < propsToDelete.length; i++)
	            		config.delete(propsToDelete[i]);
	            }
               	config.write();

                // Only the trace and the return code differ here; no refresh is done in this
                // method.
                if (action == ACTION_REFRESH_CONFIG) {
                	debug.trace(STRINGS[9], CLASSNAME, FROMMETHOD, STRINGS[58]);
                } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
           			debug.trace(STRINGS[9], CLASSNAME, FROMMETHOD, STRINGS[21]);
                	retCode = STATUS_RESTART_APP;
              	}                
			
		} catch (Exception e) {
			debug.trace(STRINGS[9], CLASSNAME, FROMMETHOD, e);
			retCode = STATUS_FAIL;
			throw new KLMException(e);
		}
		debug.exit(STRINGS[9], CLASSNAME, FROMMETHOD, retCode);
		return retCode;
	}
	


	/**
	 * The four keys that the delete methods refuse to remove; the match is exact and
	 * case-sensitive.
	 */
	public boolean isDefaultKey(String propName) {
            return (propName.equals(STRINGS[64]) 
    		|| propName.equals(STRINGS[14])
    		|| propName.equals(STRINGS[6])
    		|| propName.equals(STRINGS[20]));
	}
	

	/**
	 * Three keys whose update always needs an application restart, whether or not they already
	 * exist.
	 */
	public boolean isDefaultUpdateKey(String propName) {
            return (propName.equals(STRINGS[29])
    		|| propName.equals(STRINGS[62])
    		|| propName.equals(STRINGS[15]));
	}
	
	/**
	 * Refresh the server.
	 * @throws KLMException
	 */
	private synchronized void doRefreshServer() throws KLMException {
        // EKMServer is refreshed first. The listener class named in the table is then loaded by
        // reflection, which needs a public no-argument constructor and a type that implements
        // TKLMSSLInterface.
        EKMServer.getInstance().refreshAll();
        try {
            TKLMSSLInterface serverImpl = (TKLMSSLInterface) Class.forName(STRINGS[55]).newInstance();
            serverImpl.refreshAll();
        }
        catch (Exception e) {
            debug.trace(STRINGS[9], CLASSNAME, STRINGS[49], e);
            // Only the message is kept in the new exception, so the original stack trace is
            // visible only in the debug trace.
            throw new KLMException(e.getMessage());
        }
    }

    /**
     * Reload the config.
     * @throws KLMException
     */
    private synchronized void doRefreshConfig() throws KLMException {
        // Reloads through KeyServerManager, the same singleton whose config deleteConfig edits.
        KeyServerManager.getInstance().reload();
    }

}
