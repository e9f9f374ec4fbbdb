/*
 * Decides whether an X.509 certificate is trusted, extending the parent trust store check with a
 * second path through stored certificates. When the parent rejects a certificate, a search is run
 * with the system identity for active, trusted certificates of the SPIKE client device type, and
 * each result's alias is looked up in the context's keystore. The certificate is accepted if a
 * found certificate is its issuer and its signature verifies, or if it equals a found certificate.
 * For chains, each certificate is tried in turn, but the walk moves on only while the next
 * certificate really issued the current one. Debug labels come from a static string table filled
 * before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.km.KeyManagerClient;
import com.ibm.tklm.keyserver.ekm.logic.TrustStoreManager;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class CertificateTrustChecker extends TrustStoreManager {
    private static String className;
    /**
     * Static, so each constructor call replaces it for every instance; verifyCertificate reads the
     * keystore from whichever context was passed last.
     */
    private static KeyServerManager ekmContext;
    protected static CertificateOperationService certOperationService;
    /**
     * Debug label table, read by fixed index in every entry, exit and trace call below.
     */
    private static final String[] messages3;
    
  
    static {
    	// decode the length-prefixed message pieces of both blobs
    	String[] decoded = new String[23];
    	int count = 0;
    	String blob = "";
    	int blobLength = blob.length();
    	int pieceLength = 37;
    	int key = 69;
    	boolean secondBlob = false;
    	int pos = -1;
    	while (true) {
    		pos++;
    		// After each piece, pos points at the character giving the next piece's length; once
    		// pos passes the end, the second blob is loaded with its own first length and key, and
    		// after that blob the loop stops.
    		char[] chars = blob.substring(pos, pos + pieceLength).toCharArray();
    		for (int n = 0; n < chars.length; n++) {
    			int mask;
    			// The mask cycles with period seven over a piece's character index, and each
    			// character is XORed with key XOR mask.
    			switch (n % 7) {
    				case 0:
    					mask = 110;
    					break;
    				case 1:
    					mask = 106;
    					break;
    				case 2:
    					mask = 11;
    					break;
    				case 3:
    					mask = 115;
    					break;
    				case 4:
    					mask = 86;
    					break;
    				case 5:
    					mask = 42;
    					break;
    				default:
    					mask = 84;
    					break;
    			}
    			chars[n] = (char) (chars[n] ^ (key ^ mask));
    		}
    		// Pieces are stored in reading order across both blobs, so an index into messages3
    		// counts through the first blob and then the second.
    		decoded[count++] = new String(chars).intern();
    		pos += pieceLength;
    		if (pos < blobLength) {
    			pieceLength = blob.charAt(pos);
    			continue;
    		}
    		if (secondBlob) {
    			break;
    		}
    		secondBlob = true;
    		blob = "";
    		blobLength = blob.length();
    		pieceLength = 19;
    		key = 25;
    		pos = -1;
    	}
    	messages3 = decoded;
    	className = CertificateTrustChecker.class.getName();
    }

    public CertificateTrustChecker(KeyServerManager ekmContext) throws KLMException {
    	super(ekmContext);
    	// debug is inherited, so the entry trace can only run after super has returned.
    	debug.entry(messages3[14],className,messages3[16]);

    	CertificateTrustChecker.ekmContext = ekmContext;

    	certOperationService =  ServiceFactory.getCertOperationService();
    
    	debug.exit(messages3[18],className,messages3[9]);
    	
    }  
    
    @Override
    public boolean verifyCertificate(X509Certificate cert) throws KLMException  {
    	
    	
    	// A certificate the parent already accepts skips the store search entirely.
    	if(super.verifyCertificate(cert)) {
    		debug.exit(messages3[18],className,messages3[3],true);
    		return true;
    	}
    	debug.trace(messages3[18],className,messages3[4],messages3[2]);
    	debug.trace(messages3[18],className,messages3[21],cert.getIssuerDN().toString());
    	
    	try {
    		KeyManagerClient.getInstance();
    		KLMCertificate filter = new KLMCertificate();
    		
    		// Without a keystore no search is made and the method falls through to return false.
    		KeyStore ks = ekmContext.getKeyStore();

    		if (ks != null) {
    			
    			filter.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
    			filter.setTrusted(KLMCertificate.TRUSTED);
    			filter.setState(KeyState.ACTIVE);
    			
    			CertificateSearchAction certsearchAction = new CertificateSearchAction(this,filter);
    			// The search action runs under the system identity, and its raw result is cast to
    			// certificate records without a check.
    			@SuppressWarnings("unchecked")
				Collection<KLMCertificate> c = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(certsearchAction);
    			
    			if (c == null  || c.isEmpty()) {
    				debug.trace(messages3[18], className, messages3[6], messages3[15]);
    				return false;
    			}
    			
    			debug.trace(messages3[18],className,messages3[6],messages3[0] + c.size());
    			
    			Iterator<KLMCertificate> certificateIter = c.iterator();
    			while (certificateIter.hasNext())
    			{
    				KLMCertificate klmCert = certificateIter.next();
    				debug.trace(messages3[18], className, messages3[22], messages3[19] + klmCert.getAlias() + messages3[13] + klmCert.getIssuer());
        	    	
        	    	// A record whose alias has no keystore entry is skipped rather than failing
        	    	// the whole check.
        	    	X509Certificate trustedCert = (X509Certificate)ks.getCertificate(klmCert.getAlias());
            	    if (trustedCert == null) {
            	    	debug.trace(messages3[18], className, messages3[6], messages3[7] + klmCert.getAlias() + messages3[10]);
            	    	continue;
            	    }
            	    
            	    if (cert.getIssuerX500Principal().equals(trustedCert.getSubjectX500Principal())) {
            	    	debug.trace(messages3[18], className, messages3[5], messages3[12] + klmCert.getAlias());
            	    	PublicKey pubKey = trustedCert.getPublicKey();
            	    	//check the signature             	    	
            	    	try {
            	    		// A failed signature check is caught below, so further records with
            	    		// the same subject are still tried.
            	    		cert.verify(pubKey);   
            	    		
            	    		debug.exit(messages3[18],className,messages3[1],true);
            	    		return true;
            	    	}
            	    	catch (Exception e) {
            	    		// continue the check for other issuer
            	    		debug.trace(messages3[18], className, messages3[20], e);
            	    	}
            	    } else if (cert.getSubjectX500Principal().equals(trustedCert.getSubjectX500Principal())) {
            	    	debug.trace(messages3[18], className, messages3[8], messages3[11] + klmCert.getAlias());
            	    	if (trustedCert.equals(cert)) {
            	    		// the certificate itself is in the trust store
            	    		debug.exit(messages3[18],className,messages3[17],true);
            	    		return true;
            	    	}
            	    }
    			}
    		}
    	} 
    	catch (Exception e) {
    		// Any failure of the search or the keystore is rethrown as a KLMException, while
    		// signature failures were handled inside the loop.
    		debug.trace(messages3[18], className, messages3[20], e);
    		e.printStackTrace();
    		throw new KLMException(e);
    	} 
    	 
    	debug.exit(messages3[18],className,messages3[6],false);
    	return false;

    }
    

    
    /**
     * Evaluates whether the given certificate chain, starting at its first certificate, 
     * leads through correctly signed certificates to a certificate trusted by the trust store 
     * 
     * @param certs the certificates to check   
     * @return true if the chain leads to a trusted certificate, else false   
     * @throws KLMException 
     */
	@Override
    public boolean verifyCertificates(X509Certificate[] certs) throws KLMException  {
    	
    	// For [leaf, intermediate, root], an untrusted leaf leads on to the intermediate only if
    	// the intermediate issued it; if the intermediate is then trusted, the result is true. An
    	// empty array returns false.
    	for (int i = 0; i < certs.length; i++) {
    		try {
    			if (verifyCertificate(certs[i])) {
    				return true;
    			}
    		} catch (KLMException e) {
    			throw e;
    		}
    		// If the last certificate is untrusted, or the next one did not issue the current one,
    		// the chain is rejected without looking further.
    		if (i + 1 >= certs.length || !isIssuedBy(certs[i], certs[i + 1])) {
    			return false;
    		}
    	}
    	return false;
    	
    }

    /**
     * Requires three things: the issuer name matches the certificate, the issuer is a CA, and the
     * certificate's signature verifies with the issuer's key.
     */
    private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
    	if (cert == null || issuer == null
    			|| !cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
    		return false;
    	}
    	boolean[] keyUsage = issuer.getKeyUsage();
    	// getBasicConstraints is -1 for a non-CA certificate; index 5 of keyUsage is keyCertSign,
    	// and a missing key usage extension (null) is allowed.
    	if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
    		return false;
    	}
    	try {
    		// Any verification error, whether a bad signature or an unsupported algorithm, counts
    		// as not issued.
    		cert.verify(issuer.getPublicKey());
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }

    // accessors for helper classes in this package
    static String getClassName() {
    	return className;
    }

    /**
     * Returns the debug object that the given checker inherited.
     */
    static KMSDebug getDebug(CertificateTrustChecker checker) {
    	return checker.debug;
    }
    
}
