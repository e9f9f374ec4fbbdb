// Stand-in for com.ibm.security.x509.X509CertImpl (the maker's X.509 library), handing on to java.security.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate built from an X509CertInfo. Once sign has run, the signed encoding is read
 * back by the JDK's X.509 factory and every X509Certificate method answers from that.
 */
public class X509CertImpl extends X509Certificate {

	private static final long serialVersionUID = 1L;

	private final X509CertInfo info;
	private X509Certificate signed;

	public X509CertImpl(X509CertInfo info, String provider) throws CertificateParsingException, CertificateEncodingException {
		this.info = info;
	}

	public X509CertImpl(X509CertInfo info) {
		this.info = info;
	}

	/**
	 * Signs the certificate info with the key. The algorithm is also written into the info. An
	 * empty provider name takes the first provider that has the algorithm.
	 */
	public void sign(PrivateKey key, String algorithm, String provider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		// Signing a second time here just replaces the earlier result, while the library class
		// refuses to sign a certificate that is already signed and throws
		// CertificateEncodingException.
		Signature sig = (provider == null || provider.length() == 0) ? Signature.getInstance(algorithm)
				: Signature.getInstance(algorithm, provider);
		AlgorithmId algId = AlgorithmId.get(algorithm);
		try {
			info.set("algorithmID", new CertificateAlgorithmId(algId));
		} catch (java.io.IOException e) {
			throw new CertificateEncodingException(e.getMessage(), e);
		}
		byte[] tbs = info.encode();
		sig.initSign(key);
		sig.update(tbs);
		byte[] signature = sig.sign();

		DerOutputStream out = new DerOutputStream();
		try {
			DerOutputStream cert = new DerOutputStream();
			cert.write(tbs, 0, tbs.length);
			algId.encode(cert);
			cert.putBitString(signature);
			out.write(DerValue.tag_Sequence, cert);
		} catch (java.io.IOException e) {
			throw new CertificateEncodingException(e.getMessage(), e);
		}
		signed = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(out.toByteArray()));
	}

	private X509Certificate cert() {
		// Until sign has run, every getter here throws IllegalStateException, while the library
		// class answers from its certificate info and its getEncoded throws
		// CertificateEncodingException.
		if (signed == null) {
			throw new IllegalStateException("certificate is not signed yet");
		}
		return signed;
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert().getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert().verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert().verify(key, sigProvider);
	}

	@Override
	public String toString() {
		return signed == null ? "unsigned X509CertImpl" : signed.toString();
	}

	@Override
	public PublicKey getPublicKey() {
		return cert().getPublicKey();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return cert().hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return cert().getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return cert().getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return cert().getExtensionValue(oid);
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert().checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert().checkValidity(date);
	}

	@Override
	public int getVersion() {
		return cert().getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert().getSerialNumber();
	}

	@Override
	public Principal getIssuerDN() {
		return cert().getIssuerDN();
	}

	@Override
	public Principal getSubjectDN() {
		return cert().getSubjectDN();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return cert().getIssuerX500Principal();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return cert().getSubjectX500Principal();
	}

	@Override
	public Date getNotBefore() {
		return cert().getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return cert().getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert().getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return cert().getSignature();
	}

	@Override
	public String getSigAlgName() {
		return cert().getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return cert().getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return cert().getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return cert().getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return cert().getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert().getKeyUsage();
	}

	@Override
	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return cert().getExtendedKeyUsage();
	}

	@Override
	public int getBasicConstraints() {
		return cert().getBasicConstraints();
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert().getSubjectAlternativeNames();
	}
}
