/*
 * Turns the byte arrays in certificateData into X509Certificate objects and keeps them in a shared
 * static list. The static initializer fills the string table, the label, the raw data and the
 * empty list before any other member runs. loadCertificates then picks a CertificateFactory and
 * appends one parsed certificate per byte array, and getCertificate hands back the first one. All
 * state is static, so each new instance parses the data again and appends to the same list.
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
	
	/**
	 * Index 0 is passed to CertificateFactory as the provider name and index 1 as the certificate
	 * type.
	 */
	private static final String[] strings;
	
	private static String label;
	
	private static final byte[][] certificateData;
	
	/**
	 * Shared by every instance and holds X509Certificate entries in certificateData order;
	 * getCertificate assumes index 0 exists.
	 */
	private static ArrayList certificates;
		
	public static void loadCertificates() throws IOException, CertificateException {
		
		Object certStream = null;
		
		CertificateFactory cf = null;    
		
		// Asks for the named provider first; if that provider is not installed, it retries the
		// same type with the default provider lookup, which throws CertificateException if nothing
		// supports it.
		try {        
			cf = CertificateFactory.getInstance(strings[1], strings[0]);    
		} catch(NoSuchProviderException e) {
			cf = CertificateFactory.getInstance(strings[1]);
		}
		
		for(int i = 0; i < certificateData.length; i++) { 
			ByteArrayInputStream stream = new ByteArrayInputStream(certificateData[i]);
			X509Certificate cert = (X509Certificate) cf.generateCertificate(stream); 
			certificates.add(cert);            	
			stream.close();
		} 		

	}
	
	public CertificateStore() throws KLMException {
		
		try {
			loadCertificates();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	X509Certificate getCertificate() {
		// Throws IndexOutOfBoundsException when no certificate was loaded.
		return (X509Certificate) certificates.get(0);
	}
	
	public static void main(String[] args) throws Exception {	
		CertificateStore stores = new CertificateStore();
		X509Certificate c = stores.getCertificate();
	}

	static {
		String[] tmp = new String[2];
		tmp[0] = xorToString(xorToChars(""));
		tmp[1] = xorToString(xorToChars(""));
		strings = tmp;
		label = xorToString(xorToChars(""));
		certificateData = new byte[][] {
		};
		certificates = new ArrayList();
	}

	// A single-character constant only has its first character XORed here.
    private static char[] xorToChars(String s) {
		char [] xorToCharsTmp = s.toCharArray();
		int length;
		do {
			length = xorToCharsTmp.length;
			if (length >= 2) {
				return xorToCharsTmp;
			}
		} while (length == 0);
		xorToCharsTmp[0] ^= 0x4d;
		return xorToCharsTmp;
	}

	// Reverses the XOR encoding of a string constant with a five-byte key.
	private static String xorToString(char [] s) {
		int j = 0;
		do {
			int i1;
			// The key byte cycles with the index; for example, index 7 gives 7 % 5 = 2, so that
			// char is XORed with 108.
			switch (j % 5) {
			case 0:
				i1 = 106;
				break;
			case 1:
				i1 = 97;
				break;
			case 2:
				i1 = 108;
				break;
			case 3:
				i1 = 25;
				break;
			default:
				i1 = 77;
				break;
			}
			s[j] = (char) (s[j] ^ i1);
			j++;
		} while (j < s.length);
		return new String(s).intern();
	}

	
}
