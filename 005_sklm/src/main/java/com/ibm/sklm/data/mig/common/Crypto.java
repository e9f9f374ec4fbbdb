/*
 * Picks the JCE security provider name from the FIPS mode and the keystore type, and registers an
 * IBM FIPS provider with the JVM when one is chosen. That name is then used for message digests,
 * and a static helper reports key sizes in bits.
 */
package com.ibm.sklm.data.mig.common;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.plus.provider.IBMJCEPlusFIPS;
import com.ibm.tklm.common.exception.KLMException;

import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;

public class Crypto {

	private String providerName = null;
	public static String DEFAULT_JAVA_SECURITY_PROVIDER = "IBMJCE";
	public static String DEFAULT_JAVA_FIPS_SECURITY_PROVIDER = "IBMJCEPlusFIPS";

	/**
	 * Only the two FIPS provider names are registered, and only when the JVM does not already have
	 * them, so building many instances adds no duplicates; any other name, including "IBMJCE", is
	 * left alone.
	 */
	private static void addProvider(String provName) {
		if ("IBMJCEFIPS".equalsIgnoreCase(provName)) {
			if (Security.getProvider(provName) == null) {
				Security.addProvider(new IBMJCEFIPS());
			}
		}
		if ("IBMJCEPlusFIPS".equalsIgnoreCase(provName)) {
			if (Security.getProvider(provName) == null) {
				Security.addProvider(new IBMJCEPlusFIPS());
			}
		}
	}

	public Crypto(String tklmKeyStoreType, String fipsMode) throws KLMException {
		
		// FIPS mode "ON", in any case, takes precedence over the keystore type; otherwise
		// tklmKeyStoreType must be non-null or the comparison throws.
		if ((fipsMode != null)
				&& (fipsMode.compareToIgnoreCase("ON") == 0)) {
			providerName = DEFAULT_JAVA_FIPS_SECURITY_PROVIDER;
			addProvider(providerName);
		} else if ((tklmKeyStoreType
				.compareToIgnoreCase("JCE4758KS") == 0)
				|| (tklmKeyStoreType
						.compareToIgnoreCase("JCE4758RACFKS") == 0)) {
			// The hardware keystore provider names are never registered here, so they must already
			// be installed for later lookups to work.
			providerName = "IBMJCE4758";
		} else if ((tklmKeyStoreType
				.compareToIgnoreCase("JCECCAKS") == 0)
				|| (tklmKeyStoreType
						.compareToIgnoreCase("JCECCARACFKS") == 0)) {
			providerName = "IBMJCECCA";
		} else {

			providerName = DEFAULT_JAVA_SECURITY_PROVIDER;
			addProvider(providerName);
		}
	}

	public String getProviderName() {
		return providerName;
	}

	public byte[] calculateHashValue(byte[] value, String hashAlgoName) {
		MessageDigest md = null;
		byte[] bdata = null;
		try {
			md = MessageDigest.getInstance(hashAlgoName, providerName);
			bdata = md.digest(value);
		} catch (Exception e) {
			bdata = null;
		}
		return bdata;
	}
	
	  /**
	   * Gives the RSA modulus length, Y's length for a DSA public key, P's length for other DSA
	   * keys, or the EC field size; any other key type gives 0.
	   */
	  public static int keySize(Key key)
	  {
	    int kSize = 0;
	    
	    if ((key instanceof RSAKey))
	        kSize = ((RSAKey)key).getModulus().bitLength();
	    else if ((key instanceof DSAKey))
	    	 kSize = (key instanceof DSAPublicKey) ? ((DSAPublicKey)key).getY().bitLength() : ((DSAKey)key).getParams().getP().bitLength();
	    else if ((key instanceof ECPublicKey)) {
	            kSize = ((ECPublicKey)key)
	              .getParams().getCurve().getField()
	              .getFieldSize();
	    }
	    
	    return kSize;
	  }

}
