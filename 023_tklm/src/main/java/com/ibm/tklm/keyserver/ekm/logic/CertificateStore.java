/*
 * Parses a fixed list of encoded certificates into X509Certificate objects and hands out the first
 * one. The static initializer runs at class load and fills the string table, the label, the byte
 * arrays and an empty list that every instance shares. Each constructor call runs
 * loadCertificates, which appends to that list without clearing it. getCertificate then reads
 * index 0.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class CertificateStore {

	private static String label;

	private static final byte[][] certificateData;

	private static ArrayList certificates;

	/**
	 * The factory comes from the provider named in stringTable[1] for the type in stringTable[0].
	 * If that provider is not installed, any provider for the type is used. A parse failure throws
	 * after earlier certificates are already in the list.
	 */
	public static void loadCertificates() throws IOException,
			CertificateException {
		ByteArrayInputStream bais = null;
		X509Certificate cert = null;
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance(stringTable[0], stringTable[1]);
		} catch (NoSuchProviderException nspe) {
			cf = CertificateFactory.getInstance(stringTable[0]);
		}
		for (int i = 0; i < certificateData.length; i++) {
			// Each byte array gets its own stream, so that one generateCertificate call consumes
			// exactly one certificate.
			bais = new ByteArrayInputStream(certificateData[i]);
			cert = (X509Certificate) cf.generateCertificate(bais);
			certificates.add(cert);
			bais.close();
		}
	}

	/**
	 * Any load failure is printed and swallowed, so construction can succeed while the shared list
	 * is still empty.
	 */
	public CertificateStore() throws KLMException {
		try {
			loadCertificates();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	X509Certificate getCertificate() {
		X509Certificate cert = null;
		// This needs at least one loaded certificate; on an empty list, get(0) throws
		// IndexOutOfBoundsException.
		cert = (X509Certificate) certificates.get(0);
		return cert;
	}

	public static void main(String[] args) throws Exception {
		CertificateStore ks = new CertificateStore();
		X509Certificate cert = ks.getCertificate();
	}

	// Strings are kept masked and are unmasked when the class is loaded.
	static {
		String[] table = { "", "" };
		for (int n = 0; n < table.length; n++) {
			table[n] = decode(toKeyedChars(table[n]));
		}
		stringTable = table;
		label = decode(toKeyedChars(""));
		certificateData = new byte[][] {};
		// The list is static, so certificates loaded by one instance are visible to every other
		// instance.
		certificates = new ArrayList();
	}

	private static final String[] stringTable;

	// A single-character string gets an extra mask on its first character.
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its position mod 5; for example,
	 * index 7 gives 7 % 5 = 2, so key 101. The result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
