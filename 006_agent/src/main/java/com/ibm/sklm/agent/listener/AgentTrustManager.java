package com.ibm.sklm.agent.listener;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.wsspi.ssl.TrustManagerExtendedInfo;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts an agent client when some certificate reached from its presented chain matches an entry
 * loaded from the agent truststore table. Server trust is never checked.
 */
public class AgentTrustManager implements X509TrustManager, TrustManagerExtendedInfo {
    protected static AgentLogger debug;
    
    /** Class name */
    private static String className = AgentTrustManager.class.getName();
    
    /** Java Security Provider */
    public static final String DEFAULT_PROVIDER = "IBMJCE";
    
    
    private X509Certificate[] issuers = null;
    private static PropertyResource tpr = 
        new PropertyResource("com.ibm.tklm.messages.");
    
    /** initd is true if we have initialized this trust manager*/
    private static boolean initd = false;
    
	private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    
    /**
     * Constructor for this object
     */
    public AgentTrustManager() throws Exception {
        init();
    }

    /**
     * initd is static and shared by all instances. debug is assigned only on the first
     * construction.
     */
    private void init() throws Exception {
        
        if (initd) return;
        
        if (debug == null)
            debug = AgentLogger.getInstance();

        issuers = getAcceptedIssuers();
        initd = true;
    }

    /**
     * Check client trust against the trusted certs of the agent truststore,
     * refreshing them once if the chain is not trusted.
     * 
     * (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
        debug.entry("all", "AgentTrustManager", "checkClientTrusted:");
        
        // Subject names are logged only when shouldDisplaySecretTags is set; otherwise a mask is
        // logged.
        if (chain != null) {
            for (int i = 0; i < chain.length; ++i) {
                if(shouldDisplaySecretTags){
                   debug.trace("all", "AgentTrustManager", "checkClientTrusted:", chain[i].getSubjectX500Principal().getName());
                } else {
                   debug.trace("all", "AgentTrustManager", "checkClientTrusted:", "******");
                }
            }
        }
        
        if (chain == null) {
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                "No Client Certiifcates found. Details: "
                + tpr.getString("CTGKS0069E"));
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0069E"));
        }

        // Client trust is determined by whether his cert is trusted
        boolean trusted = false;
        try {
            // check chain
            trusted = isCertChainTrusted(chain);
            if (trusted) {
                debug.exit("all", "AgentTrustManager",
                    "checkClientTrusted:Client is trusted");
                return;
            }
        } catch (Exception e) {
            // An exception here, such as an expired or not-yet-valid certificate, rejects the
            // client at once, without the refresh below.
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                "Exception while checking chain trusted", e);
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0070E"));
        }

        debug.exit("all", "AgentTrustManager",
            "checkClientTrusted: client not trusted, refreshing trusted certs and trying again.");
        // try again - get the trusted certs, in case a new CA was added
        // since initialization.
        issuers = getAcceptedIssuers();
        try {
            trusted = isCertChainTrusted(chain);
            if (trusted)
                return;
        } catch (Exception e) {
            debug.trace("all", "AgentTrustManager", "checkClientTrusted:",
                "Exception while checking chain trusted", e);
            debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
            throw new CertificateException(tpr.getString("CTGKS0070E"));
        }

        // client not trusted
        debug.exit("all", "AgentTrustManager", "checkClientTrusted:");
        throw new CertificateException(tpr.getString("CTGKS0070E"));

    }

    /**
     * Server trust is not checked
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {

        /* not used */
    }

    /**
     * Get trusted certs for when setting up truststores
     */
    public X509Certificate[] getAcceptedIssuers() {
    	System.out.println("===> getAcceptedIssuers is called!" );
        Connection conn = null;
        try 
        {
            // Connections are tried in order: getConnection, then getSelfConnection, then
            // getSelfLocalhostConnection. A failure of the last one is caught by the outer catch.
            try
            {
            	conn = SKLMAgentUtil.getConnection();
            }
            catch (Exception ex)
            {
            	debug.trace("all", className, "getAcceptedIssuers",ex);
            	try
            	{
            		conn = SKLMAgentUtil.getSelfConnection();
            	}
            	catch (Exception e)
            	{
            		debug.trace("all", className, "getAcceptedIssuers 1",e);
            		conn = SKLMAgentUtil.getSelfLocalhostConnection();
            	}
            }
        	
    		debug.trace("all", className, "getAcceptedIssuers", "connection="+conn);
        	
            ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();
            Collection<TrustoreEntry> c = KMTMultiMasterAgentTrustoreEntity
				.getInstance().getAllTrustedTrustoreEntities(conn);
            Iterator<TrustoreEntry> it = c.iterator();
            while (it.hasNext())
            {
                TrustoreEntry trustore = (TrustoreEntry) it.next();
                X509Certificate cert = trustore.getCert();
                if(shouldDisplaySecretTags){
                	debug
                		.trace("all", className, "getAcceptedIssuers",
            				"adding issuers cert :issuerName=" 
            				+ cert.getSubjectX500Principal().getName()
            				+ " alias="
            				+ trustore.getAliasName());
                } else {
                	debug
            			.trace("all", className, "getAcceptedIssuers",
        					"adding issuers cert :issuerName= ****** alias="
        					+ trustore.getAliasName());
                }
                certList.add(cert);
            }
        
            // The field is replaced only when loading succeeds. On any failure the previous array,
            // or null, is kept and returned. If no entries are found, the result is an empty
            // array, not null.
            issuers = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	debug.trace("all", className, "getAcceptedIssuers",ex);
        }
        finally
        {
        	SKLMAgentUtil.closeConnection(conn);
        }
        if (issuers != null) {
            debug.exit("all", className, "getAcceptedIssuers:length", issuers.length);
        } else {
            debug.exit("all", className, "getAcceptedIssuers:length", "No issuers found");
        }
        // This returns the field itself, not a copy.
        return issuers;
    }
    
    /**
     * Only logs the call; the extended info is not used
     */
    public void setExtendedInfo(Map map) {
        /* not used */
    	debug.trace("all", className, "setExtendedInfo", "===> setExtendedInfo is called!" );
    	System.out.println("===> setExtendedInfo is called!" );

    }
    
    /**
     * Only logs the call; the custom properties are not used
     */
    public void setCustomProperties(Properties props) {
        /* not used */
    	debug.trace("all", className, "setCustomProperties", "===> setCustomProperties is called!" );
    	System.out.println("===> setCustomProperties is called!" );
    }

    /**
     *  Only logs the call; the SSL config is not used
     */
	public void setSSLConfig(Properties props) {
    	debug.trace("all", className, "setSSLConfig", "===> setSSLConfig is called!" );
    	System.out.println("===> setSSLConfig is called!" );

        String pwd = props.getProperty("kspasswd");
        if (pwd != null) {
        }
    }

    /**
     * Chain start with an end entity, continues until root, which is an anchor.
     * 
     * There should be no expired certs in the chain. The root (anchor) 
     * cert should be in the truststore. 
     *
     * The chain is established via the subject names, but verified via
     * the public key of the issuer in the cert.
     *
     * The chain is checked for expiration.
     */
    private boolean isCertChainTrusted(X509Certificate[] certChain) throws Exception {
	boolean trusted = false;

	if (certChain == null) {
	    debug.trace("all", className, "isCertChainTrusted",
			"No cert chain provided");
	    return false;
	}
	
	if (certChain.length == 0) {
	    debug.trace("all", className, "isCertChainTrusted",
			"Empty cert chain provided");
	    return false;
	}
	
	/* The cert chain may be out of order, getting the root cert and ending
	 * along the chain is not ensured. So, starting from the end entity,
	 * the issuer of each cert is looked up in the whole chain.
	 */
	X509Certificate current = certChain[0];
	// The walk is bounded by the chain length, so an issuer cycle still ends. Example: for [leaf,
	// root], leaf is checked first, then root. The walk stops at the first trusted certificate, so
	// certificates above it are never date-checked.
	for (int j = 0; j < certChain.length && current != null; ++j) {

	    trusted = isTrusted(current);
	    if (trusted) {
		return true;
	    }
	    // A null result ends the walk, for instance at a self-signed certificate or an issuer
	    // missing from the chain.
	    current = findIssuerInChain(current, certChain);
	}
	
	return false;
    }

    /**
     * Find the cert in the chain whose subject is the issuer of the given
     * cert and whose public key verifies its signature
     */
    private X509Certificate findIssuerInChain(X509Certificate cert, X509Certificate[] certChain) {
	for (int k = 0; k < certChain.length; ++k) {
	    X509Certificate candidate = certChain[k];
	    // The certificate itself is skipped by identity, so a self-signed certificate cannot be
	    // its own issuer here.
	    if (candidate == null || candidate == cert
		    || !cert.getIssuerX500Principal().equals(candidate.getSubjectX500Principal())) {
		continue;
	    }
	    try {
		// A candidate whose name matches but whose key does not verify the signature is logged,
		// and the search moves to the next one.
		cert.verify(candidate.getPublicKey());
		return candidate;
	    } catch (Exception e) {
		debug.trace("all", className, "findIssuerInChain", e);
	    }
	}
	return null;
    }

    /**
     * Verify trust, based on whether end entity (client cert) can be
     * verified by an issuer that is in our truststore
     */
    private boolean isTrusted(X509Certificate clientCert) throws Exception {
        if (clientCert == null)
            return false;
        
        if (issuers == null)
            return false;
        if(shouldDisplaySecretTags){
	        debug.trace(
	            "all", className, "isTrusted:issuerDN=", clientCert.getIssuerDN().toString() );
        } else {
        	debug.trace(
    	            "all", className, "isTrusted:issuerDN=", "******" );
        }
        
        /* Verify whether the cert is in date. This will
         * throw an exception if it is expired */
        try
        {
        	// Failing the date check is rethrown, not returned as false, and so ends the whole
        	// chain walk.
        	clientCert.checkValidity();
        }
		catch (CertificateExpiredException e) 
		{
			debug.trace("all", className, "isTrusted",e);
			throw new Exception(e);
		} 
		catch (CertificateNotYetValidException ev) 
		{
			debug.trace("all", className, "isTrusted",ev);
			throw new Exception(ev);
		}
		
		try
		{
			if (issuers == null)
			{
				debug.trace("all", className, "isTrusted", "NULL ISSUERS");
				return false;
			}
			for(int i=0; i< issuers.length; i++)
			{
				/* attempt to find an issuer for this cert in our list */
				X509Certificate tc = (X509Certificate) issuers[i];
				if(shouldDisplaySecretTags){
					debug.trace("all", className, "isTrusted:issuers cert",tc.getSubjectX500Principal().getName());
				} else{
					debug.trace("all", className, "isTrusted:issuers cert","******");
				}

				/* first, match client issuer name with trusted cert's subject name */
				if (clientCert.getIssuerX500Principal().equals(tc.getSubjectX500Principal()))
				{
					/* found the issuer */

					debug.trace("all", className, "isTrusted:","match on Issuer & subjectDN:");

					PublicKey issuerKey = (PublicKey) tc.getPublicKey();
					try {
						/* verify signature on the Entity's cert with <issuer's> public key */
	        		    clientCert.verify(issuerKey);
	        		    debug.exit("all", className, "isTrusted:issuer",true);
	        		    return true;
	        		} catch (Exception e) {
						debug.trace("all", className,"isTrusted:issuer",e);
	        		} 
	        	} else if (clientCert.getSubjectX500Principal().equals(tc.getSubjectX500Principal()))
				{	
					debug.trace("all", className, "isTrusted:","match on SubjectDN & subjectDN:");
					if (tc.equals(clientCert))
					{
	        		    debug.exit("all", className, "isTrusted:subject",true);
	        		    return true;
					}
	        	}
			}
		} 
		catch (Exception e) 
		{
			debug.trace("all", className, "isTrusted",e);
			// Every failure in the loop is rethrown wrapped, which checkClientTrusted turns into
			// CTGKS0070E.
			throw new Exception(e);
		}
		
		debug.exit("all", className, "isTrusted",false);
        return false;		
    }
}
