/*
 * An X509TrustManager decides which peer certificate chains the agent accepts in TLS. The trusted
 * set is the agent trust store loaded through SKLMAgentUtil plus the trusted entries read from
 * KMTMultiMasterAgentTrustoreEntity. getAcceptedIssuers rebuilds this set into the issuers array
 * and a serial-number map. A chain passes when walking it from the first certificate, with each
 * certificate signed by the next, reaches a currently valid certificate found in that map. Both
 * check methods route through isCertChainTrusted, which refreshes the set once before giving up,
 * and checkClientTrusted adds one further refresh and retry of its own.
 */
package com.ibm.sklm.agent.listener;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

public class AgentTrustManager implements X509TrustManager {

    /**
     * Static and set by the first instance's init; every instance logs through it.
     */
    protected static AgentLogger debug = null;

    private static String className = AgentTrustManager.class.getName();

    public static final String DEFAULT_PROVIDER = "IBMJCE";

    /**
     * Replaced wholesale by getAcceptedIssuers and null until at least one certificate has been
     * found. isTrusted treats null as trusting nothing.
     */
    private X509Certificate issuers[] = null;

    /**
     * Keyed by serial number as a decimal string, and searched by value in isTrusted. Two
     * certificates with the same serial from different issuers collide, and only the one added
     * last stays.
     */
    private Map<String, X509Certificate> certificateDataMap = new HashMap<String, X509Certificate>();

    /**
     * Exception messages are looked up from this bundle by key.
     */
    private static PropertyResource tpr = new PropertyResource(
            "com.ibm.tklm.messages.");

    /**
     * Static, so init's work runs only for the first instance created. A later instance starts
     * with null issuers and fills them on its first refresh.
     */
    private static boolean initd = false;

    /**
     * Loaded lazily on the first getAcceptedIssuers call and then reused for this instance, so the
     * trust store is read only once per instance.
     */
    private KeyStore agentKs = null;

    public AgentTrustManager() throws Exception {
        init();
    }

    private void init() throws Exception {

        if (initd) {
            return;
        }

        /*
         * Setup the logger
         */
        if (debug == null) {
            debug = AgentLogger.getInstance();
        }

        // Cleared so that the getAcceptedIssuers call below loads the trust store.
        agentKs = null;

        /*
         * Load up the issuers
         */
        issuers = getAcceptedIssuers();

        initd = true;
    }

    /**
     * A null chain fails with CTGKS0069E. An exception inside the chain check, such as an expired
     * certificate, fails with CTGKS0070E. An untrusted chain is retried once after a refresh. An
     * empty chain is not rejected up front; both attempts return false and it ends in CTGKS0070E.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        debug.entry("all", "AgentTrustManager", "checkClientTrusted:");
        if (chain != null) {
        	// Subject names are traced per certificate only when secret tags may be shown.
        	for(int i=0;i<chain.length;i++){
        		if (PropertyChecker.shouldDisplaySecretTags()) { 
        			debug.trace("all", "AgentTrustManager", "checkClientTrusted:", chain[i].getSubjectX500Principal().getName());
        		} else {
        			debug.trace("all", "AgentTrustManager", "checkClientTrusted:", "******");
        		}
        	}
        }
        
        
        /*
         * throw error if no client certs
         */
        if (chain == null) {
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                    "No Client Certiifcates found. Details: "+ tpr.getString("CTGKS0069E"));
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0069E"));
        }

        /*
         * Check cert chain
         */
        boolean trusted = false;
        try {
            trusted = isCertChainTrusted(chain);
             if(trusted){
                 debug.exit("all", "AgentTrustManager", "checkClientTrusted:Client is trusted");
                 return;
             }
        } catch (Exception e) {
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                    "Exception while checking chain trusted", e);
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0070E"));
        }

       
        debug.exit("all", "AgentTrustManager", "checkClientTrusted: client not trusted, refreshing trusted certs and trying again.");

        // client not trusted, refresh trusted certs and try again:
        issuers = getAcceptedIssuers();

        // try again:

        try {
            // A CertificateException thrown for an untrusted chain is caught by the handler below
            // and rethrown with the same message after being traced.
            trusted = isCertChainTrusted(chain);
            if (!trusted) {
                // not trusted, let the caller know:
                debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
                throw new CertificateException(tpr.getString("CTGKS0070E"));
            }
        } catch (Exception e) {
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                    "Exception while checking chain trusted", e);
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0070E"));
        }
    }

    /**
     * Unlike the client path, an empty chain is rejected at once, and there is no extra retry here
     * beyond the refresh inside isCertChainTrusted.
     */
    @Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		debug.entry("all", "AgentTrustManager", "checkServerTrusted:");

		if (chain == null || chain.length == 0) {
			debug.trace("all", "AgentTrustManager", "checkServerTrusted:",
					"No Server Certificates found.");
			debug.exit("all", "AgentTrustManager", "checkServerTrusted:");
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}

		boolean trusted = false;
		try {
			trusted = isCertChainTrusted(chain);
		} catch (Exception e) {
			debug.trace("all", "AgentTrustManager", "checkServerTrusted:",
					"Exception while checking chain trusted", e);
			debug.exit("all", "AgentTrustManager", "checkServerTrusted:");
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}

		if (!trusted) {
			debug.exit("all", "AgentTrustManager", "checkServerTrusted: server not trusted");
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}

		debug.exit("all", "AgentTrustManager", "checkServerTrusted:Server is trusted");
	}

    /**
     * Gathers trust-store certificates first, then trusted database entries that are not already
     * in the list by equals. The result replaces issuers and the serial map. Any exception is
     * printed and traced, and the method returns whatever issuers then holds, possibly null.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        System.out.println("===> getAcceptedIssuers is called!");
        Connection conn = null;
        ArrayList<X509Certificate> certList =
                new ArrayList<X509Certificate>();

        try {

            debug.trace("all", className, "getAcceptedIssuers",
                    "getAcceptedIssuers() - Try block");

            debug.trace("all", className, "getAcceptedIssuers",
                    "Before KS Loop");
            if (agentKs == null) {
                agentKs = SKLMAgentUtil.loadtrustStore();
                debug.trace("all", className, "getAcceptedIssuers",
                        "loading keyStore");
            }
            if (agentKs != null) {
                debug.trace("all", className, "getAcceptedIssuers",
                        "In KS Loop");
                Enumeration<String> aliases = agentKs.aliases();
                debug.trace("all", className, "getAcceptedIssuers",
                        "aliases from ks : "+ aliases);
                String alias = null;
                X509Certificate cert = null;
                while (aliases.hasMoreElements()) {
                    alias = aliases.nextElement();
                    debug.trace("all", className, "getAcceptedIssuers",
                            "alias from ks : "+ alias);
                    cert = (X509Certificate) agentKs.getCertificate(alias);
                    debug.trace("all", className, "getAcceptedIssuers",
                            "certificate from ks : "+ cert);
                    certList.add(cert);
                }

            }
            debug.trace("all", className, "getAcceptedIssuers",
                    "After KS Loop");
            try {
                // Any failure to connect is only traced. The database part is then skipped, so the
                // trusted set comes from the trust store alone.
                conn = this.getDBConnection();
            } catch (Exception e) {
                debug.trace("all", className, "getAcceptedIssuers - DB Connection", e);
            }
            if (conn != null) {
                Iterator<TrustoreEntry> it = KMTMultiMasterAgentTrustoreEntity
                    .getInstance().getAllTrustedTrustoreEntities(conn).iterator();
                // add each trusted entry's certificate to the list:
                while (it.hasNext()) {
                    TrustoreEntry trustore = it.next();
                    X509Certificate cert = trustore.getCert();
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                    	debug.trace("all", className, "getAcceptedIssuers",
                                "adding issuers cert :"
                                + "issuerName=" + cert.getSubjectX500Principal().getName() + " alias=" + trustore.getAliasName());
                    } else {
                    	debug.trace("all", className, "getAcceptedIssuers",
                                "adding issuers cert :"
                                + "issuerName= ****** alias=" + trustore.getAliasName());
                    }
                    
                    // Certificate equality compares encoded forms, so a database copy of a
                    // trust-store certificate is not added twice.
                    if (!certList.contains(cert)){
                        certList.add(cert);
                    }
                }
            }

            debug.trace("all", className, "getAcceptedIssuers",
                    "CertList Size : "+ certList.size());

            // With nothing found, issuers is left as it was, which may be null.
            // After a read of the database the trusted set starts anew, so removed entries drop out.
            Map<String, X509Certificate> certMap = (conn != null) ? new HashMap<String, X509Certificate>() : this.certificateDataMap;
            if ( certList!= null && certList.size() > 0) {

                // Array order is trust-store aliases first, then database entries in iteration
                // order.
                issuers = new X509Certificate[certList.size()];
                for (int i = 0; i < certList.size(); i++) {
                    X509Certificate cert = certList
                            .get(i);
                    issuers[i] = cert;
                    certMap.put(cert.getSerialNumber()
                            .toString(), cert);
                }
            }
            // The map is replaced even when no certificate was found. With a database connection
            // the map then becomes empty while issuers keeps its old array, so isTrusted finds
            // nothing.
            this.certificateDataMap = certMap;

            debug.trace("all", className, "getAcceptedIssuers",
                    "Issuers : "+ issuers);

        } catch (Exception ex) {
            ex.printStackTrace();
            debug.trace("all", className, "getAcceptedIssuers", ex);
        } finally {
            // Runs on both the normal and the exception path, so the connection opened above is
            // always handed back for closing.
            SKLMAgentUtil.closeConnection(conn);
        }
        if ( issuers != null) {
        debug.exit("all", className, "getAcceptedIssuers:length", issuers.length);
        } else {
        debug.exit("all", className, "getAcceptedIssuers:length", "No issuers found");
        }
        return issuers;
    }



    /**
     * Example with the chain [leaf, intermediate, root]: if the leaf is not trusted and was signed
     * by the intermediate, the intermediate is tested next. If it is trusted, the result is true.
     * If the leaf's issuer does not link to the intermediate, the walk stops with false and the
     * root is never tested. A full pass without a match refreshes the trusted set and repeats the
     * same walk once. Exceptions from isTrusted propagate to the caller.
     */
    private boolean isCertChainTrusted(X509Certificate[] certChain) throws Exception{

        if(certChain == null){
            debug.trace("all", className, "isCertChainTrusted", "No cert chain provided");
            return false;
        }

        //test each entry in cert chain to see if we trust
        //if one entry is trusted, and each entry before it was issued by the next, we trust the chain
        for (int j = 0; j < certChain.length; j++) {
            if (isTrusted(certChain[j])) {
                return true;
            }
            // the next certificate is only considered if it issued this one
            if (j + 1 < certChain.length && !isIssuedBy(certChain[j], certChain[j + 1])) {
                debug.trace("all", className, "isCertChainTrusted", "Certificate chain is not linked");
                return false;
            }
        }

        //make sure issuer list and trusted certs list are up to date:
        this.getAcceptedIssuers();

        //one more attempt to find a trusted cert:
        for (int j = 0; j < certChain.length; j++) {
            if (isTrusted(certChain[j])) {
                return true;
            }
            // the next certificate is only considered if it issued this one
            if (j + 1 < certChain.length && !isIssuedBy(certChain[j], certChain[j + 1])) {
                debug.trace("all", className, "isCertChainTrusted", "Certificate chain is not linked");
                return false;
            }
        }

        //no trusted entries in client chain:
        return false;

    }

    /**
     * Requires the issuer name to equal the candidate's subject name and the signature to verify
     * with the candidate's public key; any verification error counts as not issued.
     */
    private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
        if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            debug.trace("all", className, "isIssuedBy", e);
            return false;
        }
    }

    /**
     * Tries three sources in turn, and each failure is traced before the next is tried. An
     * exception from the last, localhost, attempt propagates to the caller.
     */
    private Connection getDBConnection() throws AgentException {

        Connection conn = null;

        try {
            conn = SKLMAgentUtil.getConnection(10, false);
        } catch (Exception e) {
            debug.trace("all", className, "getAcceptedIssuers", e);
            // If we cannot get a connection this way, try the self connection
            try {
                conn = SKLMAgentUtil.getSelfConnection();
            } catch (Exception e1) {
                debug.trace("all", className, "getAcceptedIssuers 1", e1);
                // last resort: use the localhost connection
                conn = SKLMAgentUtil.getSelfLocalhostConnection();
            }
        }

        return conn;
    }

    /**
     * The validity check comes before the trust lookup, so an expired or not-yet-valid certificate
     * throws even if it is untrusted. For example, in the chain [expired leaf, trusted CA] the
     * walk aborts at the leaf and never reaches the CA. Membership is tested with containsValue,
     * which compares full certificates, not just serial numbers.
     */
    private boolean isTrusted(X509Certificate clientCert) throws Exception {

        if (clientCert == null || issuers == null) {
            return false;
        }

        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.trace("all", className, "isTrusted:issuerDN=",clientCert.getIssuerDN().toString());
        } else {
        	debug.trace("all", className, "isTrusted:issuerDN=","******");
        }
        

        try {
            clientCert.checkValidity();
        } catch (CertificateExpiredException e) {
            debug.trace("all", className, "isTrusted", e);
            throw new Exception(e);
        } catch (CertificateNotYetValidException ev) {
            debug.trace("all", className, "isTrusted", ev);
            throw new Exception(ev);
        }

        try {
            if (issuers == null) {
                debug.trace("all", className, "isTrusted", "NULL ISSUERS");
                return false;
            } else {

                    /**
                     * Check cert list
                     */
                    if (certificateDataMap.containsValue(clientCert)) {
                        return true;
                    }

            }
        } catch (Exception e) {
            debug.trace("all", className, "isTrusted", e);
            throw new Exception(e);
        }
        // Reached when the certificate is valid but not in the current trusted map; the caller
        // then moves on along the chain.
        debug.exit("all", className, "isTrusted", false);
        return false;
    }

}
