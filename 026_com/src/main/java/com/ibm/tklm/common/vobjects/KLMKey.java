/*
 * Holds one managed key: its java.security.Key material, the ids of the key groups it belongs to,
 * a password and two subject key identifier strings, on top of the base managed crypto object.
 * Type, algorithm and length live in inherited KMIP attribute wrappers. The string and int setters
 * build those wrappers, and the getters unwrap them, using null or -1 for unset. getPassword and
 * setPassword copy the array, so callers never hold the stored one, and finalize overwrites it.
 * Two static helpers map algorithm names between Java KeyFactory spellings and KMIP names.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;

import java.io.Serializable;
import java.security.Key;
import java.util.Collection;
import java.util.Iterator;

public class KLMKey extends KLMManagedCryptoObjectBase implements Serializable{
	

	public static final String NO_KEY_MATERIAL = "NO_KEY_MATERIAL";

		
	protected static final long serialVersionUID = -5656706749683271724L;
	protected Key keyMaterial;
	protected Collection<String> keyGroupIds = null;
	protected char[] password;
	/**
	 * Stays -1 until setPending is called; after that it is 1 for true and 0 for false, and
	 * getPending returns that int.
	 */
	private int pending = -1;


	private boolean emptyKeyData = false;
	private String x509ExtSKI = null;
	private String sha1PubKeySKI = null;
	

	public int getPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = (pending ? 1 : 0);
	}
	
	public void setType(String type) {
		// The string must be the exact name of an ObjectTypes constant: valueOf throws
		// IllegalArgumentException for any other text and NullPointerException for null.
		this.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.valueOf(type))));
	}
		
	public String getType() {
		if (objectType != null) {
			// Casts the stored value to ObjectTypeValue and returns its constant's name, so the
			// result round-trips through setType.
			ObjectType.ObjectTypeValue value = (ObjectType.ObjectTypeValue)objectType.getValue();
			return value.getType().name();
		}
		return null;
	}
	
	public void setAlgorithm(String algorithm) {
		// A null algorithm is ignored, which keeps any earlier value instead of clearing it.
		if(algorithm != null) {
			this.algorithm = new Algorithm(new Algorithm.AlgorithmValue(algorithm));
		}
	}
	
	public String getAlgorithm() {
		if (algorithm != null) {
			Algorithm.AlgorithmValue value = algorithm.getValue();
			return value.getValue();
		}
		return null;
	}
	
	public void setLength(int length) {
		// -1 is the unset marker that getLength returns, so passing it leaves the current length
		// in place.
		if (length != -1) {
			this.length = new Length(new Length.LengthValue(length));
		}
	}
	
	public int getLength() {
		if (length != null) {
			Length.LengthValue value = length.getValue();
			return value.getValue();
		}
		return -1;
	}
	public Key getKeyMaterial() {
		return keyMaterial;
	}

	public void setKeyMaterial(Key keyMaterial) {
		this.keyMaterial = keyMaterial;
	}
		
	public Collection<String> getKeyGroupIDs() {
		return keyGroupIds;
	}
	
	public void setKeyGroupIDs(Collection<String> keyGroupIDs) {
		this.keyGroupIds = keyGroupIDs;
	}
	   
	public char[] getPassword() {
	   return copyChars(password);
	}

	public void setPassword(char[] pwd) {
	   password = copyChars(pwd);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nKLMKey [");
		sb.append("\n Key type (v1) = " + getType());
		sb.append("\n Pending = " + getPending());
				
		// Each group id is followed by ';', e.g. ["a","b"] gives "a;b;". The joined string goes
		// after the label and then once more, or "null" if the collection is empty; a null
		// collection skips the section.
		String kgIds = null;
		if (keyGroupIds != null) {
			Iterator<String> it = keyGroupIds.iterator();
            kgIds = "";
			while (it.hasNext()) {
				kgIds += it.next() + ";";
			}
			sb.append("\n Key group ids (v1) = " + kgIds);
			if (kgIds.length() > 0) {
				sb.append(kgIds);
			} else {
				sb.append("null");
			}
		}
		sb.append(super.toString());
		sb.append("\n]");
		return sb.toString();
	}
	
	
	/*
	 * Translate from Java KeyFactory Algorithm Specification   to KMIP Algorithm
	 */
	public static String getKMIPAlgorithmName(String algorithm) {
		// Matching is a case-insensitive substring test, and the order matters. "ECDSA" contains
		// "DSA", so the "EC" guard on the DSA test sends it on to the ECDSA branch. "DESede"
		// becomes TRIPLE_DES. Unmatched names come back unchanged in their original case, and null
		// throws NullPointerException.
		String alg = algorithm.toUpperCase();
		if (alg.contains("RSA")) {  // RSA   KeyFactoryAlgorithm
			return AlgorithmType.RSA.name();
		}
		else if (alg.contains("DSA") && !alg.contains("EC")) {   // DSA   KeyFactoryAlgorithm
			return AlgorithmType.DSA.name();
		} 
		else if (alg.contains("DESEDE")) {   // DESede   KeyFactoryAlgorithm
			return AlgorithmType.TRIPLE_DES.name();
		}
		else if (alg.contains("EC")) {   // EC   KeyFactoryAlgorithm
			return AlgorithmType.ECDSA.name();
		}
		else return algorithm;
	}
		
		
	/*
	 * Translate from KMIP Algorithm  to Java KeyFactory Algorithm Specification   
	 */
	public static String getIBMJCEAlgorithmName(String algorithm) {
		// Only ECDSA and TRIPLE_DES, compared ignoring case, are mapped, to "EC" and "DESede";
		// anything else, e.g. "RSA", is returned as given.
		String alg = algorithm.toUpperCase();
		if (alg.equals(AlgorithmType.ECDSA.name())) {  // EC   KeyFactoryAlgorithm
			return "EC";
		} 
		else if (alg.equals(AlgorithmType.TRIPLE_DES.name())) {   // DESede  KeyFactoryAlgorithm
			return "DESede";
		} 
        else return algorithm;
	}
		
	protected char[] copyChars (char[] inputPw)
	{
		// Returns a new array with the same characters, or null for null, so the stored password
		// and the caller's array can each be erased without touching the other.
		char[] answer = null;

		if (inputPw != null)
		{
		   answer = new char[inputPw.length];
		   System.arraycopy(inputPw,0,answer,0,inputPw.length);
		}

		return answer;
	}

	@Override
	protected void finalize() throws Throwable {
		final String METHOD = "finalize";

		try {
			// Erases the stored characters before dropping the reference; the finally block still
			// runs the superclass finalizer if erasing throws.
			if (password != null)
			{
				 EncryptionManager.eraseChars(password);
				 password = null;
			}
		}
		finally
		{
			super.finalize();
		}
	}

	public boolean getEmptyKeyData() {
		return emptyKeyData;
	}

	public void setEmptyKeyData(boolean isEmpty) {
		this.emptyKeyData = isEmpty;
	}

	public String getX509ExtSKI() {
		return x509ExtSKI;
	}

	public void setX509ExtSKI(String subjKeyIdentifier) {
		this.x509ExtSKI = subjKeyIdentifier;
	}
	
	public String getSha1PubKeySKI() {
		return sha1PubKeySKI;
	}

	public void setSha1PubKeySKI(String subjKeyIdentifier) {
		this.sha1PubKeySKI = subjKeyIdentifier;
	}
	
}
