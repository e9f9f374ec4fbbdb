package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.security.Key;
import java.security.MessageDigest;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;

/**
 Crypto class provides a number of cryptographic functions.
 **/
public class Crypto
{
    /**
     * Set on every path of the constructor, so it is non-null once construction finishes.
     */
    private String providerName = null;
    private static final KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getInstance();
    private static final String className = Crypto.class.getName();

    /**
     Constructor.
     
     <p> The provider name is set as <b>IBMJCEFIPS</b> when FIPS is turned on, otherwise
     as <b>IBMJCE4758</b>, <b>IBMJCECCA</b> or <b>IBMJCE</b> by keystore type.</p>
     
     @param kstprops The TKLMKeyStore properties.
     @param fipsString A string with <b>ON</b> or <b>OFF</b> specifying if
     FIPS140-2 compliance is turned on or turned off.
     @throws KLMException 
     */
    public Crypto(KLMKeyStore kstprops, String fipsString) throws KLMException {
        String METHODNAME = "Crypto(klmStore, String FIPSString)";
        debug.entry("klmapi", className, METHODNAME);
      
        // The match is case-insensitive, and a null fipsString counts as OFF. Only this branch
        // registers a provider. The other branches name providers that must already be registered,
        // or calculateHashValue returns null.
        if (fipsString!=null && fipsString.compareToIgnoreCase("ON")==0) {
        	providerName="IBMJCEFIPS";
        	java.security.Provider prov = new com.ibm.crypto.fips.provider.IBMJCEFIPS();
            java.security.Security.addProvider(prov);
			
            debug.trace("klmapi", className, METHODNAME, "use crypto provider " + providerName);
        }
        else
        {
            // On this path kstprops and its key store type must be non-null, because a null type
            // throws NullPointerException at the comparisons below.
            String kstype = kstprops.getKeyStoreType();
            debug.trace("klmapi", className, METHODNAME, "Get key store type = " + kstype);
        	if (kstype.compareToIgnoreCase("JCE4758KS")==0 ||
        			kstype.compareToIgnoreCase("JCE4758RACFKS")==0) { 
        		this.providerName = "IBMJCE4758";
                debug.trace("klmapi", className, METHODNAME, "use crypto provider " + providerName);
        	} else if (kstype.compareToIgnoreCase("JCECCAKS")==0 ||
        			   kstype.compareToIgnoreCase("JCECCARACFKS")==0) { 
        		this.providerName = "IBMJCECCA";
                debug.trace("klmapi", className, METHODNAME, "use crypto provider " + providerName);
        	} else {
        		// Every other type falls back to IBMJCE, including an empty string and unknown
        		// values.
        		this.providerName = "IBMJCE"; 
                debug.trace("klmapi", className, METHODNAME, "use crypto provider " + providerName);
        	}
        }
        debug.exit("klmapi", className, METHODNAME);
    }
    
    /**
     Return the name of the cryptographic services provider being used.
     
     @return name of the cryptographic services provider being used.
     */
    public String getProviderName() {
    	return providerName;
    }
    
    
    /**
     Method to calculate key fingerprint value.
     
     @param key The byte array containing key to calculate fingerprint value for.
     @param algorithim The algorithm to use to calculate fingerprint value.
     @return The fingerprint value as byte array, or null on failure.
     **/
    public byte[] calculateHashValue (byte[] key, String algorithim)
    {
        String METHODNAME = "claculateHashValue (byte[], hashFunction";
        debug.entry("klmapi", className, METHODNAME);
        MessageDigest digest = null;

        try {
            // A missing algorithm or provider, or a null key, throws here. The catch below turns
            // any of these into a null return, so callers must check for null.
            digest = MessageDigest.getInstance(algorithim, this.providerName);
            debug.exit("klmapi", className, METHODNAME, "Successfully calculated hash");
            return digest.digest(key);
        } catch (Exception e) {
            String msg = "Exception "+e.toString()+ " occurred while calculating the hashvalue for a key. Contact your IBM representative";
            com.ibm.tklm.migration.tklmv1.MigrateUtil.writeMigrateLog( msg );
            debug.trace("klmapi", className, METHODNAME, msg);
            debug.exit("klmapi", className, METHODNAME);
            return null;
        }
    }
    
    /**
     Used to calculate the KeySize based on passed key
     @param key Key to be checked (RSA, DSA, EC)
     @return size of the key
     **/
    public static int keySize(Key key) {
        int keysize = 0;
        if (key instanceof RSAKey) {
            RSAKey rsaKey = (RSAKey)key;
            // Bit length of the modulus, so a 2048-bit RSA key gives 2048.
            keysize = rsaKey.getModulus().bitLength();
        }
        else if (key instanceof DSAKey && !(key instanceof DSAPublicKey)) {
            keysize = ((DSAKey)key).getParams().getP().bitLength();
        }
        else if (key instanceof DSAKey) {
        	/* use public key y value for byte size */
            DSAPublicKey dsaKey = (DSAPublicKey)key;
            keysize = dsaKey.getY().bitLength();
        }
        else if (key instanceof ECPublicKey) {
        	/* use the key size for the EC curve in use */
        	ECPublicKey ecKey = (ECPublicKey) key;
        	// Field size of the curve, so a key on a 256-bit prime curve gives 256.
        	keysize = ecKey.getParams().getCurve().getField().getFieldSize();
        }
        return keysize;
    }

    
    
}
