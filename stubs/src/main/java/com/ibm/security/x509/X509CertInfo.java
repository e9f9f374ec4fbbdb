// Stand-in for com.ibm.security.x509.X509CertInfo (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * The to-be-signed part of an X.509 certificate, filled field by field under the names version,
 * serialNumber, algorithmID, subject, issuer, key, validity and extensions.
 */
public class X509CertInfo {

	private static final Map<String, Class<?>> FIELDS = new HashMap<String, Class<?>>();
	static {
		FIELDS.put("version", CertificateVersion.class);
		FIELDS.put("serialNumber", CertificateSerialNumber.class);
		FIELDS.put("algorithmID", CertificateAlgorithmId.class);
		FIELDS.put("subject", X500Name.class);
		FIELDS.put("issuer", X500Name.class);
		FIELDS.put("key", CertificateX509Key.class);
		FIELDS.put("validity", CertificateValidity.class);
		FIELDS.put("extensions", CertificateExtensions.class);
	}

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void set(String name, Object value) throws CertificateException, IOException {
		Class<?> type = FIELDS.get(name);
		if (type == null) {
			throw new CertificateException("unknown certificate field " + name);
		}
		if (!type.isInstance(value)) {
			throw new CertificateException("field " + name + " takes a " + type.getSimpleName());
		}
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	private Object required(String name) throws CertificateException {
		Object v = values.get(name);
		if (v == null) {
			throw new CertificateException("certificate field " + name + " is not set");
		}
		return v;
	}

	/** The DER encoding of the TBSCertificate. */
	public byte[] encode() throws CertificateException {
		try {
			return encodeTbs();
		} catch (IOException e) {
			throw new CertificateEncodingException(e.getMessage(), e);
		}
	}

	private byte[] encodeTbs() throws CertificateException, IOException {
		DerOutputStream tbs = new DerOutputStream();
		CertificateVersion version = (CertificateVersion) values.get("version");
		if (version != null && version.getVersion() != 0) {
			DerOutputStream v = new DerOutputStream();
			v.putInteger(version.getVersion());
			tbs.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), v);
		}
		tbs.putInteger(((CertificateSerialNumber) required("serialNumber")).getSerialNumber());
		((CertificateAlgorithmId) required("algorithmID")).getAlgorithmId().encode(tbs);
		((X500Name) required("issuer")).encode(tbs);
		((CertificateValidity) required("validity")).encode(tbs);
		((X500Name) required("subject")).encode(tbs);
		byte[] spki = ((CertificateX509Key) required("key")).getKey().getEncoded();
		tbs.write(spki, 0, spki.length);
		CertificateExtensions exts = (CertificateExtensions) values.get("extensions");
		if (exts != null && exts.size() > 0) {
			DerOutputStream e = new DerOutputStream();
			exts.encode(e);
			tbs.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 3), e);
		}
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, tbs);
		return out.toByteArray();
	}
}
