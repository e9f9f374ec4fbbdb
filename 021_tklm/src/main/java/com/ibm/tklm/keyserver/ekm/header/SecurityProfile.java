/*
 * Holds six arrays of record objects that make up one security profile. The constructor and every
 * getter copy the arrays, so a caller cannot swap the stored elements, although the element
 * objects themselves are shared. createDefault builds a profile with one configured element in
 * each array.
 */
package com.ibm.tklm.keyserver.ekm.header;

public class SecurityProfile {
	private KeyEntry[] algorithms;
	private Digest[] hashes;
	private ResponseHeader[] ciphers;
	private CipherMode[] modes;
	private AuthInfo[] macs;
	private AliasRecord[] paddings;
	
	public SecurityProfile(KeyEntry[] algorithms, Digest[] hashes,
			ResponseHeader[] ciphers, CipherMode[] modes, AuthInfo[] macs, AliasRecord[] paddings) {

		// clone throws NullPointerException when an argument is null, so all six arrays are
		// required; an empty array is accepted. The copy is shallow, so the elements are the
		// caller's own objects.
		this.algorithms = algorithms.clone();
		this.hashes = hashes.clone();
		this.ciphers = ciphers.clone();
		this.modes = modes.clone();
		this.macs = macs.clone();
		this.paddings = paddings.clone();
	}

	public KeyEntry[] getAlgorithms() {
		return algorithms.clone();
	}

	public Digest[] getHashes() {
		return hashes.clone();
	}

	public ResponseHeader[] getCiphers() {
		return ciphers.clone();
	}

	public CipherMode[] getModes() {
		return modes.clone();
	}

	public AuthInfo[] getMacs() {
		return macs.clone();
	}

	public AliasRecord[] getPaddings() {
		return paddings.clone();
	}

	public static SecurityProfile createDefault() {

		KeyEntry algorithm = new KeyEntry();
		Digest hash = new Digest();
		ResponseHeader cipher = new ResponseHeader();
		CipherMode mode = new CipherMode();
		AuthInfo mac = new AuthInfo();
		AliasRecord padding = new AliasRecord();

		algorithm.setCode(-2147418100);
		// 0x20 is 32, stored as the algorithm entry's flags.
		algorithm.setFlags((short) 0x20);

		hash.setValue(-2147287026);
		cipher.setTag(-2147221483);
		mode.setMode(-2147352569);
		mac.setKey(16318475);
		padding.setMask(16318475);
		
		KeyEntry[] a2 = new KeyEntry[] { algorithm };
		Digest[] h2 = new Digest[] { hash };
		ResponseHeader[] c2 = new ResponseHeader[] { cipher };
		CipherMode[] m2 = new CipherMode[] { mode };
		AuthInfo[] m3 = new AuthInfo[] { mac };
		AliasRecord[] p2 = new AliasRecord[] { padding };
		
		return new SecurityProfile(a2, h2, c2, m2, m3, p2);
	}

}
