package com.ibm.tklm.keyserver.ekm;

import com.ibm.security.keystoreski.KeyStoreSKI;
import com.ibm.security.keystoreski.KeyStoreSKIFactory;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.AlgorithmFilter;

import java.security.KeyStore;

/**
 * EkmManager is a singleton holding the major objects that the
 * EKM keyserver uses: the configuration, audit, debug, the key group
 * manager and the single server keystore.
 */
public class EkmManager {
	private static com.ibm.tklm.common.audit.Audit  audit = null;
	private static Config config = null;
    private static KeyStore keyStore = null;
    public static KeyStoreSKI keyStoreSKI = null;
    private static KeyGroupManager keyGroupManager = null;
    public static AlgorithmFilter cryptoLogic = null;
    private static KMSDebug debug = null;
    private static KeyServerClient serverHandler = null;
    private static EkmManager  instance = null;
    private static String     password = null;
    private static KeyStoreLoader keyStoreLoader = null;
	private static final String[] strings = (
			new String[] {"p0@Gc Z=`JZ#9 =A/LM72",
			    "! #K:ch4+3hgn\u0006\'!,;8",
			    "5-BF.FB*_:(2IB",
			    "Bj!2JW4z/29#:",
			    "G!#'\"3F\u0001%#o.",
			    "8$[gG:gT[.]\u001fwyw0E(h1H,(g2pS%3w7><&u~u:@?@v]ya{g/p}yS)c;! /p:KT#}:,4JBL3:Mpz<\'\"%kEb+7lG-_;\t",
			    "X)_//GOhQ2C8y#:T2a/!)8hScWA",
			    "/<c}oq!\"\\*\\e?j/;g(&",
			    "&,x+}BU&#$7E8Q+d*pY_?<F:Q(s\"8:5v!n>Y$',\"8$YGW8/l&2XD)',?",
			    "+2Y+z-p-_~PS)~]L^\t",
			    "h.!U9h 9 )seFmr!?xSup=^;!Eq;9+Q",
			    "q<dA?/G5<B!\u0011*;5zp+6!\u0011Xi8%jukX5CNYJdp,:N*.5B2\u0011^\"l5*kw}\u0011W:H?j#`\"rP-_\t",
			    "GA/PQ\u0006+ke!`\u0010O~\u00064yH>$\tGD/\\zdb@,\"|KF6D!\u001c\u0000C~\u001d\u001a\r<?w;o/",
			    "9bJQqRN+\"\"TOiHJ]{5_'_Z*6\t4c",
			    "\u0010foo\u000e+V\u0003dzp\u0013)\u001bS\u001eP\u0003k}(#~%bu",
			    "6fcsS*)x8[;Yd?D:a\"\"MchP<?yd7",
			    "_C1?5`:w)WY,\u0019$85-1-s7<9 iH>O7$",
			    "=lwg>t,#aoD'Ll!4p+1zX_3=7L-_;\t",
			    "- N=4QQ[K5DjZ.IStZ}N+!\t",
			    "6LzH`?J\u001f\tFDbtz=L!z'pY9h'(x^I,)Du?^lg2yk)+R<u\u0003$ee;t~_9",
			    "Ga{K]ESd)>>A^#=Y?XC1%u/u~ln\u001bK%EGapqt/cmbT",
			    "eH-d*1Z:n[7g0EO!N+//M*|M_9Yf|.{b't*81)y[9}# ~a!:~Viy!\u001c\u0003^'{MI\u0011\u0013jPA #U-_;\t"}
			);
    private static  String className = EkmManager.class.getName();
    private PropertyResource resources = new PropertyResource(strings[15]);

    private static boolean initialized = false;

    /**
     * This is a private constructor for the EkmManager class since it
     * uses the Singleton design pattern.
     */
    private EkmManager(KeyServerClient handler, String location) throws KLMException {
    	try {
    	    config = Config.getInstance(strings[13]);
    	    config.init(location);
    	    audit = Audit.getInstance();
    	    audit.init(config);
    	    debug = KMSDebug.getInstance();
    	    debug.init(config);
    	    EkmKeyManager.getInstance();
        	cryptoLogic = AlgorithmFilter.getInstance(debug);
        	if (keyStore == null) {
        	}
        	if (keyGroupManager == null) {
        		keyGroupManager = KeyGroupManager.getInstance(config, audit, this);
        	}
            if (serverHandler == null) {
                serverHandler = handler;
            }

    	} catch(Exception e) {
    		throw new KLMException(e.toString());
    	}

    }

    /**
     * Returns the singleton instance to the EkmManager.
     * If it doesn't exist already, it will be created.
     */
    public static synchronized EkmManager create(KeyServerClient handler, String location, String pwd) throws KLMException {
    	if (password == null) {
    	    password = pwd;
    	}
        if (serverHandler == null) {
            serverHandler = handler;
        }
    	if (instance == null) {
    		instance = new EkmManager(handler, location);
    	}
    	if (keyStore == null) {
    	}
    	return(instance);
    }


    /**
     * Returns the singleton instance to the EkmManager.
     * If it doesn't exist already, an exception will be thrown.
     */
    public static EkmManager current() throws KLMException {
    	if (instance != null) {
    		return(instance);
    	} else {
    		throw new KLMException(strings[14]);
    	}

    }

    /**
     * Load the single server keystore.
     */
    private static void loadKeyStore(String password) throws KLMException {
        debug.entry(strings[20], className, strings[24]);
        if (keyStore == null) {
            if (password == null) {
               debug.trace(strings[20], className, strings[24], strings[23]);
            } else {
               debug.trace(strings[20], className, strings[24], strings[22]);
               keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
               keyStore = keyStoreLoader.loadKeyStore(strings[21],
                                                      password.toCharArray(), 
                                                      false);
               keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
            }
        } else {
            debug.trace(strings[20], className, strings[24], strings[25]);
        }
        debug.exit(strings[20], className, strings[24]);
    }



    /**
     * Gets the configuration.
     */
	public Config getConfig() {
		return(config);
	}

    /**
     * Gets the password.
     */
    public char[] getPassword() {
        if (password != null) {
            return(password.toCharArray());
        } else {
        	return(null);
        }
    }


    /**
     * Gets the audit.
     */
	public Audit getAudit() {
		if (audit != null) {
			return(audit);
		} else {
			return(null);
		}
	}


    /**
     * Gets the KMSDebug.
     */
	public KMSDebug getDebug() {
		if (debug != null) {
			return(debug);
		} else {
			return(null);
		}
	}


    /**
     * Gets the single server keyStore
     */
    public KeyStore getKeyStore() {
        return(keyStore);
    }
	
    /**
     * Gets the keyGroupManager
     */
    public KeyGroupManager getKeyGroupManager() {
        return(keyGroupManager);
    }
	

    /**
     * Sets the configuration.
     */
	public void setConfig(Config config) {
		if (config != null) {
			this.config = config;
		}
	}


    /**
     * Sets the audit.
     */
	public void setAudit(Audit audit) {
		if (audit != null) {
			this.audit = audit;
		}
	}

    /**
     * Set the single keystore
     */
    public void setKeyStore(KeyStore keyStore) {
        if (keyStore != null) {
            this.keyStore = keyStore;
        }
    }

	public void reload() throws KLMException { 
		try {
	    	config.reload();
    	    config = Config.getInstance(strings[13]);
    	    audit.refresh(config);
    	    audit = Audit.getInstance();
	        debug.refresh(config);
    	    debug = KMSDebug.getInstance();
	        debug.init(config);
	        keyGroupManager.refresh(config, audit);
		} catch (Exception e) {
			debug.trace(strings[8], strings[12], strings[11], e);
		    throw new KLMException(e.toString());
		}
	}
	
	
	public static void setPassword(String password) {
		EkmManager.password = password;
	}
	
	public void shutdown() throws KLMException {
		try {
			audit.shutdown();
            System.out.println(strings[19]);
			debug.trace(strings[8], strings[9], strings[18], strings[17]);
			
			if (serverHandler != null) {
			    serverHandler.shutdown();
			}
            System.out.println(strings[16]);
            instance = null;

		} catch (Exception e) {
			debug.trace(strings[8], strings[9], strings[18], e);
		    throw new KLMException(e.toString());
		}
	}

    public synchronized KLMKeyStore getKLMKeyStore(String name) throws KLMException {
    	try {
    		return(keyStoreLoader.getKLMKeyStore(name));
    	} catch (Exception e) {
    		debug.trace(strings[8], strings[9], strings[10], e);
    		throw new KLMException(e);
    	}
    }

    public KeyStore getKeyStoreByName(String name) throws KLMException {
        try {
            return(keyStoreLoader.getKeyStoreObj(name));
        } catch (Exception e) {
                debug.trace(strings[8], strings[9], strings[10], e);
                throw new KLMException(e);
        }
    }

    public synchronized void reloadKeyStore(String name, char[] password) throws KLMException {
        try {
            if (EkmKeyManager.getInstance().getKeyStoreByName(name) == null) {
            	throw new KLMException(strings[7]);
            }
            keyStoreLoader.reloadKeyStore(name, password);
            keyStore = keyStoreLoader.getKeyStoreObj(name);
            keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
        } catch (KLMException e) {
            debug.trace(strings[6], className, strings[5], e);
        	throw e;
        } catch (Exception e) {
    		debug.trace(strings[8], strings[9], strings[10], e);
            throw new KLMException(e);
        }
    }

    public synchronized void storeKeyStore(String ekmId, char[] password) throws KLMException {
        keyStoreLoader.storeKeyStore(ekmId, password);
        keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
    }

    void recordException(Throwable t, String msg ) {
        try {
            String location = null;
            StackTraceElement[] sa = t.getStackTrace();
            if ( sa != null ) {
                for (int j=0; j<sa.length; j++) {
                   if ( location == null ) {
                       location = sa[j].toString()+"\n";
                    } else {
                       location += sa[j].toString()+"\n";
                   }
               }
            }
 
            if ( location == null ) {
               location = "";
            }

            if (t.getMessage() != null) {
               msg += ""+t.getMessage();
            }
            if (msg != null) {
               location = msg + TKLMUtil.LINE_SEP + location;
            }

            if ( audit.isOn(strings[0],strings[2]) ) {
               Runtime_Event e = new Runtime_Event(this,strings[1],location,false);
               audit.record(e);
            }
        } catch (KLMException ke ) {
           // Do nothing
        }
       return;
   }

    void recordException(Exception ex, String msg ) {
        try {
            String location = null;
            StackTraceElement[] sa = ex.getStackTrace();
            if ( sa != null ) {
                for (int j=0; j<sa.length; j++) {
                   if ( location == null ) {
                       location = sa[j].toString()+"\n";
                    } else {
                       location += sa[j].toString()+"\n";
                   }
               }
            }

            if ( location == null ) {
               location = "";
            }

            if (ex.getMessage() != null) {
               msg += ""+ex.getMessage();
            }
            if (msg != null) {
               location = msg + TKLMUtil.LINE_SEP + location;
            }

            if ( audit.isOn(strings[0],strings[2]) ) {
               Runtime_Event e = new Runtime_Event(this,strings[1],location,false);
               audit.record(e);
            }
        } catch (KLMException ke ) {
           // Do nothing
        }
        return;
    }

    void recordEvent(String msg ) {
        try {
           if (msg == null) {
               msg = "";
            }
            if ( audit.isOn(strings[0],strings[2]) ) {
               Runtime_Event e = new Runtime_Event(this,strings[1],msg,false);
               audit.record(e);
            }
        } catch (KLMException ke ) {
           // Do nothing
        }
        return;
    }


    public void recordAlert(String msg ) {
        if (msg == null) {
             msg = "";
        }
    	try {
    		if (audit.isOn(strings[0], strings[4])) {
    		    Runtime_Event e = new Runtime_Event(this, strings[3], msg, true);
                audit.record(e);
    		}
        } catch (KLMException ke ) {
           // Do nothing
        }
        return;
    }

 
}
