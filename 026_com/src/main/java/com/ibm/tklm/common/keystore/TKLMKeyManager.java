/*
 * Supplies the server and client key material for SSL connections from the key and certificate
 * database rather than from a key store. The alias to use lives in the static aliasRequired, which
 * all instances share: the constructor seeds it, and getServerAliases overwrites it with the alias
 * held in the config under config.keystore.ssl.certalias. The key and certificate for that alias
 * are then fetched through KeyCertManagement inside privileged actions run as the system identity.
 * Any lookup failure becomes a null result rather than an exception. The KeyManagerExtendedInfo
 * setters mostly just trace that they were called.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.ws.security.core.ContextManagerFactory;
import com.ibm.wsspi.ssl.KeyManagerExtendedInfo;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Properties;

import javax.net.ssl.X509KeyManager;

public class TKLMKeyManager implements X509KeyManager, KeyManagerExtendedInfo {

    private KMSDebug debug = KMSDebug.getInstance();
    
    private Properties props = null;
    
    private KeyStore ks = null;    
    /**
     * Config key whose value names the alias of the SSL server certificate.
     */
    static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";    
    static X509KeyManager nativeKM = null;        
    /**
     * Static, so the last alias set by any instance or by getServerAliases is seen by all of them.
     */
    static String aliasRequired;
    static Config config;
    
    static String CLASS_NAME = "TKLMKeyManager";
    /**
     * Filled from the kspasswd custom property in setSSLConfig.
     */
    private char[] passwd;


    public TKLMKeyManager(){ }

    /**
     * The key store and password arguments are not kept; only the alias and the shared Config
     * instance are stored, both in static fields. Any failure is rethrown as the cause of a plain
     * Exception.
     */
    public TKLMKeyManager(KeyStore keyStore, char[] pass, String alias) throws Exception
    {

        String METHOD = "TKLMKeyManager";

        try{
            debug.trace("transport", CLASS_NAME, METHOD, "Loading key managers");
            aliasRequired = alias;            

            config = Config.getInstance();
            
        }catch( Exception e1 ) {
            debug.trace("transport", CLASS_NAME,  METHOD, e1);
            e1.printStackTrace();
            throw (Exception)new Exception().initCause(e1);
        }

    }

    
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {

        String METHOD = "chooseServerAlias";
        debug.entry("transport", CLASS_NAME, METHOD);

        // getServerAliases may update aliasRequired before this loop compares against it. For
        // example, with aliasRequired "old" and the config holding "srv", getServerAliases sets
        // aliasRequired to "srv" and returns {"srv"}, so the loop matches at index 0 and returns
        // "srv".
        String [] aliasesFound = getServerAliases(keyType, issuers);

        if(aliasesFound == null){
            debug.trace("transport", CLASS_NAME, METHOD, "getServerAliases returned null");
            return null;
        }

        for(int i=0;i<aliasesFound.length;i++){

            debug.trace("transport", CLASS_NAME, METHOD, "checking alias [" + i + "]=" +aliasesFound[i]);

            if(aliasRequired.equals(aliasesFound[i]))
            {
                debug.trace("transport", CLASS_NAME, METHOD, "alias found! " +aliasRequired);
                return aliasRequired;
            }
        }

        debug.exit("transport", CLASS_NAME, "null");
        return null;
    }

    /**
     * Ignores key type, issuers and socket and returns the shared alias unchanged.
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

        String METHOD = "chooseClientAlias";
        debug.entry("transport", CLASS_NAME, METHOD);

        return TKLMKeyManager.aliasRequired;
    }

    public X509Certificate[] getCertificateChain(String alias) {

        String METHOD = "getCertificateChain";
        debug.entry("transport", CLASS_NAME, METHOD);

        X509Certificate cert = null;
        try{
            // runAsSystem performs the lookup under the system identity. The action catches its
            // own errors and returns null, so a failed lookup arrives here as a null cert rather
            // than as an exception.
            PrivilegedSSLServerCertMaterialAction action = new PrivilegedSSLServerCertMaterialAction(alias);
            cert = (X509Certificate) ContextManagerFactory.getInstance().runAsSystem(action);            
        }
        catch( Exception e ) {
            debug.trace("transport", CLASS_NAME, "getCertificateChain", "NULL Certifictate");
            return null;
        }

        // The full certificate text is traced only when secret tags are enabled; otherwise it is
        // masked.
        if(PropertyChecker.shouldDisplaySecretTags()) {        
            debug.trace("transport", CLASS_NAME, "getCertificateChain", "Certificate - "+cert.toString());
        } else {
            debug.trace("transport", CLASS_NAME, "getCertificateChain", "Certificate - ******");
        }
        // The chain holds just the single certificate found by alias, with no intermediates.
        X509Certificate[] certs = { cert };
        return certs;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {

        String METHOD = "getClientAliases";
        debug.entry("transport", CLASS_NAME, METHOD);

        // Always a one-element array, whatever the key type or issuers.
        return new String[]{TKLMKeyManager.aliasRequired};
    }

    public PrivateKey getPrivateKey(String alias) {

        String METHOD = "getPrivateKey";
        debug.entry("transport", CLASS_NAME, METHOD);

        PrivateKey key = null;
        try{
            // The action asks for key material of type PRIVATE under the alias and takes the first
            // entry. An error inside it yields null.
            PrivilegedSSLServerKeyAction action = new PrivilegedSSLServerKeyAction(alias);
            key = (PrivateKey) ContextManagerFactory.getInstance().runAsSystem(action);
        }
        catch( Exception e ) {
            debug.trace("transport", CLASS_NAME, "getPrivateKey", "NULL  PrivateKey");
            return null;
        }

        debug.trace("transport", CLASS_NAME, "getPrivateKey", "PrivateKey - ******");
        return key;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {

        String METHOD = "getServerAliases";
        debug.trace("transport", CLASS_NAME, METHOD, "to find alias "+ TKLMKeyManager.aliasRequired);

        String certAlias = null;
        try {

            // The config value takes precedence. When it differs from aliasRequired, the shared
            // alias is replaced first so that the search action below looks up the new alias.
            certAlias = (String)config.get(SSL_CERT_ALIAS);
            
            if(certAlias == null){
                debug.trace("keystore", CLASS_NAME, METHOD, "Error: No SSL cert alias defined in the config");
                return null;
            }            
            if(!certAlias.equals(TKLMKeyManager.aliasRequired))
            {
                TKLMKeyManager.aliasRequired = certAlias;
                // Checks that an active, trusted SSL certificate with that alias exists in the
                // database; when the alias is unchanged, this search is skipped.
                PrivilegedSSLServerCertAction action = new PrivilegedSSLServerCertAction();
                Collection<KLMCertificate> klmCertList = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(action);
                if(klmCertList == null || klmCertList.isEmpty()){
                    debug.trace("keystore", CLASS_NAME, METHOD, "Error: No SSL server cert found in the database");
                    return null;
                }                
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            debug.trace("transport", CLASS_NAME,  METHOD, e);
            return null;
        }


        // Returns the configured alias as the only entry; any exception along the way yields null
        // instead.
        return new String[]{certAlias};
    }

    /**
     * Must be called before setSSLConfig, which reads kspasswd from these properties.
     */
    public void setCustomProperties(Properties customProps) {
        props = customProps;
        debug.trace("transport", CLASS_NAME, "setCustomProperties", "===> setCustomProperties is called!");
    }

    public void setDefaultX509KeyManager(X509KeyManager defaultX509KeyManager)
    {
        X509KeyManager myKM = defaultX509KeyManager;
        debug.trace("transport", CLASS_NAME, "setDefaultX509KeyManager", "===> setDefaultX509KeyManager is called!");        
    }

    public void setKeyStore(KeyStore keyStore)
    {
        debug.trace("transport", CLASS_NAME, "setKeyStore", "===> setKeyStore is called!");          
    }

    public void setKeyStoreClientAlias(String alias)
    {
        debug.trace("transport", CLASS_NAME, "setKeyStoreClientAlias", "===> setKeyStoreClientAlias is called!");
    }

    public void setKeyStoreServerAlias(String alias)
    {
        debug.trace("transport", CLASS_NAME, "setKeyStoreServerAlias", "===> setKeyStoreServerAlias is called!");         
    }


    /**
     * The config argument is not read; the password comes from the custom properties set earlier.
     */
    public void setSSLConfig(Properties config) {
        
        debug.trace("transport", CLASS_NAME, "setSSLConfig", "===> setSSLConfig is called!");

        String p = props.getProperty("kspasswd");
        if (p != null) {
            passwd = p.toCharArray();
            reloadKeyManager();
        }

    }

    /**
     * Searches with a template for the SSL device type, trusted, in the active state, using the
     * alias held in aliasRequired at the time run executes.
     */
    class PrivilegedSSLServerCertAction implements PrivilegedExceptionAction {

        public PrivilegedSSLServerCertAction() {
        }

        public Object run() throws Exception {
            try {

                Collection<KLMCertificate> list = null;

                KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();

                KLMCertificate searchParams = new KLMCertificate();
                searchParams.setDeviceType( KLMDeviceType.DefaultDeviceType.SSL.ordinal() );
                searchParams.setTrusted( KLMCertificate.TRUSTED );
                searchParams.setAlias( aliasRequired );
                searchParams.setState( KLMCertificate.getState("active"));

                list = keyCertManagement.searchCertificates(searchParams);

                return list;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    class PrivilegedSSLServerKeyAction implements PrivilegedExceptionAction {

        String alias;
        public PrivilegedSSLServerKeyAction(String alias) {
            this.alias = alias;
        }

        public Object run() throws Exception {
            try {
            	String keyType = "PRIVATE";
                KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                // Takes only the first matching key entry and casts its material to PrivateKey; no
                // match or any failure returns null.
                return (PrivateKey)keyCertManagement.getKeyMaterialByAlias(alias, keyType)[0].getKeyMaterial();                

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    class PrivilegedSSLServerCertMaterialAction implements PrivilegedExceptionAction {

        String alias;
        public PrivilegedSSLServerCertMaterialAction(String alias) {
            this.alias = alias;
        }

        public Object run() throws Exception {
            try {
                KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();                
                // Returns the raw certificate material for the alias, or null on any failure, and
                // getCertificateChain receives that value.
                return keyCertManagement.getCertificateMaterialByAlias(alias).getCertificateMaterial();                        

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void reloadKeyManager() {

        try {

            debug.entry("transport", "reloadKeyManager", "reloadKeyManager");          
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
