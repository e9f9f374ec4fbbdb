/*
 * Joins a private and a public KLMKey as one managed object, with its own pending flag, key group
 * ids, password, and KMIP algorithm and length held in inherited wrappers. The material getters
 * cast the wrapped key's java.security.Key to PrivateKey or PublicKey. So the matching KLMKey must
 * be set first and must hold that kind of key. getPassword and setPassword copy the array, and
 * finalize overwrites the stored copy.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collection;

public class KLMKeyPair extends KLMManagedCryptoObjectBase implements Serializable {

	private static final long serialVersionUID = 1424528210285873381L;
	/**
	 * Stays -1 until setPending is called; after that it is 1 for true and 0 for false.
	 */
	private int pending = -1;

	KLMKey privateKey;
	KLMKey publicKey;
	
	protected Collection<String> keyGroupIds = null;
	protected char[] password;

	public KLMKeyPair() {
		
	}

	public int getPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = (pending ? 1 : 0);
	}
	
	public Collection<String> getKeyGroupIDs() {
		return keyGroupIds;
	}
	
	public void setKeyGroupIDs(Collection<String> keyGroupIDs) {
		this.keyGroupIds = keyGroupIDs;
	}
	
	public void setPrivateKLMKey(KLMKey pri) {	
		this.privateKey = pri;	
	}
	
	public KLMKey getPrivateKLMKey() {	
		return privateKey;
	}

	public PrivateKey getPrivateKeyMaterial() {	
		// Throws NullPointerException if no private KLMKey was set and ClassCastException if its
		// material is not a PrivateKey; null material returns null.
		return (PrivateKey) privateKey.getKeyMaterial();
	}

	public void setPublicKLMKey(KLMKey pub) {	
		this.publicKey = pub;	
	}
	
	public KLMKey getPublicKLMKey() {
		return publicKey;
	}
	
	public PublicKey getPublicKeyMaterial() {	
		// Throws NullPointerException if no public KLMKey was set and ClassCastException if its
		// material is not a PublicKey.
		return (PublicKey) publicKey.getKeyMaterial();
	}


	public void setAlgorithm(String algorithm) {
		// A null algorithm is ignored, leaving the earlier value in place.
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
		// -1 is the unset marker returned by getLength, so it leaves the current length unchanged.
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

	/*
	 * Translate from Java KeyFactory Algorithm Specification   to KMIP Algorithm
	 */
		public static String getKMIPAlgorithmName(String algorithm) {
			// Same ordered substring mapping as in KLMKey but with no DESede branch, so "DESede"
			// is returned unchanged here rather than mapped to TRIPLE_DES; null throws
			// NullPointerException.
			String alg = algorithm.toUpperCase();
			if (alg.contains("RSA")) {  // RSA   KeyFactoryAlgorithm
				return AlgorithmType.RSA.name();
			}
			else if (alg.contains("DSA") && !alg.contains("EC")) {   // DSA   KeyFactoryAlgorithm
				return AlgorithmType.DSA.name();
			} 
			else if (alg.contains("EC")) {   // EC   KeyFactoryAlgorithm
				return AlgorithmType.ECDSA.name();
			}
			else return algorithm;
		}
	
	public char[] getPassword() {
	   return copyChars(password);
	}

	public void setPassword(char[] pwd) {
	   password = copyChars(pwd);
	}
	
	   protected char[] copyChars (char[] inputPw)
	   {
	      // Returns a new array with the same characters, or null for null input.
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

			try {
				if (password != null)
				{
					 // Erases the stored characters first; the finally block runs the superclass
					 // finalizer even if erasing throws.
					 EncryptionManager.eraseChars(password);
					 password = null;
				}
			}
			finally
			{
				super.finalize();
			}
		}

}
