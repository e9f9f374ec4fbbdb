// Stand-in for com.ibm.security.x509.AlgorithmId (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/** A signature algorithm identifier: its OID and its JCA name. */
public class AlgorithmId {

	public static final ObjectIdentifier md2WithRSAEncryption_oid = oid("1.2.840.113549.1.1.2");
	public static final ObjectIdentifier md5WithRSAEncryption_oid = oid("1.2.840.113549.1.1.4");
	public static final ObjectIdentifier sha1WithRSAEncryption_oid = oid("1.2.840.113549.1.1.5");
	public static final ObjectIdentifier sha1WithRSAEncryption_OIW_oid = oid("1.3.14.3.2.29");
	public static final ObjectIdentifier sha224WithRSAEncryption_oid = oid("1.2.840.113549.1.1.14");
	public static final ObjectIdentifier sha256WithRSAEncryption_oid = oid("1.2.840.113549.1.1.11");
	public static final ObjectIdentifier sha384WithRSAEncryption_oid = oid("1.2.840.113549.1.1.12");
	public static final ObjectIdentifier sha512WithRSAEncryption_oid = oid("1.2.840.113549.1.1.13");
	public static final ObjectIdentifier sha1WithDSA_oid = oid("1.2.840.10040.4.3");
	public static final ObjectIdentifier sha1WithDSA_OIW_oid = oid("1.3.14.3.2.27");
	public static final ObjectIdentifier shaWithDSA_OIW_oid = oid("1.3.14.3.2.13");
	public static final ObjectIdentifier sha224WithDSA_oid = oid("2.16.840.1.101.3.4.3.1");
	public static final ObjectIdentifier sha256WithDSA_oid = oid("2.16.840.1.101.3.4.3.2");
	public static final ObjectIdentifier sha1WithECDSA_oid = oid("1.2.840.10045.4.1");
	public static final ObjectIdentifier sha224WithECDSA_oid = oid("1.2.840.10045.4.3.1");
	public static final ObjectIdentifier sha256WithECDSA_oid = oid("1.2.840.10045.4.3.2");
	public static final ObjectIdentifier sha384WithECDSA_oid = oid("1.2.840.10045.4.3.3");
	public static final ObjectIdentifier sha512WithECDSA_oid = oid("1.2.840.10045.4.3.4");

	/** JCA signature names and their OIDs. */
	private static final Map<String, ObjectIdentifier> NAMES = new LinkedHashMap<String, ObjectIdentifier>();
	static {
		NAMES.put("MD2withRSA", md2WithRSAEncryption_oid);
		NAMES.put("MD5withRSA", md5WithRSAEncryption_oid);
		NAMES.put("SHA1withRSA", sha1WithRSAEncryption_oid);
		NAMES.put("SHA224withRSA", sha224WithRSAEncryption_oid);
		NAMES.put("SHA256withRSA", sha256WithRSAEncryption_oid);
		NAMES.put("SHA384withRSA", sha384WithRSAEncryption_oid);
		NAMES.put("SHA512withRSA", sha512WithRSAEncryption_oid);
		NAMES.put("SHA1withDSA", sha1WithDSA_oid);
		NAMES.put("SHA224withDSA", sha224WithDSA_oid);
		NAMES.put("SHA256withDSA", sha256WithDSA_oid);
		NAMES.put("SHA1withECDSA", sha1WithECDSA_oid);
		NAMES.put("SHA224withECDSA", sha224WithECDSA_oid);
		NAMES.put("SHA256withECDSA", sha256WithECDSA_oid);
		NAMES.put("SHA384withECDSA", sha384WithECDSA_oid);
		NAMES.put("SHA512withECDSA", sha512WithECDSA_oid);
	}

	private final ObjectIdentifier oid;
	private final String name;

	public AlgorithmId(ObjectIdentifier oid) {
		this.oid = oid;
		String n = oid.toString();
		for (Map.Entry<String, ObjectIdentifier> e : NAMES.entrySet()) {
			if (e.getValue().equals(oid)) {
				n = e.getKey();
			}
		}
		this.name = n;
	}

	private static ObjectIdentifier oid(String s) {
		try {
			return new ObjectIdentifier(s);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Looks the name up case-insensitively, "-" in digest names ignored (SHA-256withRSA). */
	public static AlgorithmId get(String algorithm) throws NoSuchAlgorithmException {
		if (algorithm != null) {
			String wanted = algorithm.replace("-", "");
			for (Map.Entry<String, ObjectIdentifier> e : NAMES.entrySet()) {
				if (e.getKey().equalsIgnoreCase(wanted)) {
					return new AlgorithmId(e.getValue());
				}
			}
		}
		throw new NoSuchAlgorithmException("unknown signature algorithm " + algorithm);
	}

	public static AlgorithmId get(String algorithm, String provider) throws NoSuchAlgorithmException {
		return get(algorithm);
	}

	/** Reads an AlgorithmIdentifier SEQUENCE; parameters are skipped. */
	public static AlgorithmId parse(DerValue val) throws IOException {
		if (val.getTag() != DerValue.tag_Sequence) {
			throw new IOException("AlgorithmIdentifier is not a SEQUENCE");
		}
		// Unlike the library class, which keeps the parameters with the algorithm, nothing after
		// the OID is read here.
		return new AlgorithmId(val.getData().getOID());
	}

	public ObjectIdentifier getOID() {
		return oid;
	}

	public String getName() {
		return name;
	}

	/** RSA signatures carry NULL parameters, DSA and ECDSA none. */
	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream body = new DerOutputStream();
		body.putOID(oid);
		if (oid.toString().startsWith("1.2.840.113549.1.1.")) {
			body.putNull();
		}
		out.write(DerValue.tag_Sequence, body);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AlgorithmId && ((AlgorithmId) o).oid.equals(oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
