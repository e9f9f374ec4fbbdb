/*
 * Builds a PKCS #10 certificate request by hand with DER encoding. The subject name, public key
 * and attribute set are encoded into the request info, that encoding is signed with the private
 * key, and the info, algorithm identifier and signature are wrapped into the final sequence.
 * attributes collects the extensions from the helpers that parse key usages and alternative names.
 * Every failure surfaces as PkRejectionException, with a message constant chosen by the failing
 * step, and the result object carries both the encoded request and the key pair.
 */
package com.ibm.tklm.server.api.spi.impl.certclient.util;

import com.ibm.security.certclient.PkEeCertReqTransaction;
import com.ibm.security.certclient.PkEeFactory;
import com.ibm.security.certclient.base.PkException;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkCASetUp;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.DNSName;
import com.ibm.security.x509.ExtKeyUsageExtension;
import com.ibm.security.x509.GeneralNames;
import com.ibm.security.x509.IPAddressName;
import com.ibm.security.x509.KeyUsageExtension;
import com.ibm.security.x509.PKIXExtensions;
import com.ibm.security.x509.RFC822Name;
import com.ibm.security.x509.SubjectAlternativeNameExtension;
import com.ibm.security.x509.SubjectKeyIdentifierExtension;
import com.ibm.security.x509.URIName;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;
import java.util.Vector;

/**
 * Builds PKCS #10 certificate requests: a key pair (made here unless one is given) and the
 * request for it, signed with the private key. The subject is the common name part with the rest
 * of the distinguished name after it; alternative names, key usages and the subject key
 * identifier go into an extension request.
 */
public final class PkEeCertReqFactory {

	/** PKCS #9 extensionRequest. */
	private static final String EXTENSION_REQUEST_OID = "1.2.840.113549.1.9.14";

	/** PKCS #9 challengePassword, the password a later revocation is asked with. */
	private static final String CHALLENGE_PASSWORD_OID = "1.2.840.113549.1.9.7";

	private PkEeCertReqFactory() {
		// Throwing here stops even reflective construction from making an instance of this
		// static-only class.
		throw new UnsupportedOperationException();
	}

	public static PkEeCertReqTransaction newCertRequest(int keySize, String subject, int numValidDays,
			String keyType, String signAlg, boolean useShortSubjectKId, List<String> subjectAltNames,
			List<String> kUsage, List<String> extkUsage, String iaFile, String revoPwd, String dn)
			throws PkException {
		// Passing a null key pair makes the full overload generate one from keyType and keySize.
		return newCertRequest(keySize, subject, numValidDays, keyType, signAlg, useShortSubjectKId,
				subjectAltNames, kUsage, extkUsage, iaFile, revoPwd, dn, null);
	}

	/**
	 * numValidDays and iaFile are for the issuing side; a PKCS #10 request carries neither.
	 */
	public static PkEeCertReqTransaction newCertRequest(int keySize, String subject, int numValidDays,
			String keyType, String signAlg, boolean useShortSubjectKId, List<String> subjectAltNames,
			List<String> kUsage, List<String> extkUsage, String iaFile, String revoPwd, String dn,
			KeyPair keyPair) throws PkException {
		X500Name name;
		try {
			// The subject comes first and dn follows after a comma, e.g. subject "CN=a" and dn
			// "O=b,C=c" give "CN=a,O=b,C=c"; a malformed result is rejected before any key is
			// generated.
			name = new X500Name(dn == null ? subject : subject + "," + dn);
		} catch (IOException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_SUBJECT_NAME, e);
		}
		// A supplied pair is used as it is, so keyType and keySize then have no effect.
		KeyPair pair = keyPair != null ? keyPair : generateKeyPair(keyType, keySize);
		try {
			DerOutputStream info = new DerOutputStream();
			// Version 0, then the subject, then the X.509 SubjectPublicKeyInfo encoding of the
			// key, in the field order PKCS #10 requires.
			info.putInteger(0);
			name.encode(info);
			info.write(pair.getPublic().getEncoded());
			// The attributes sit under the constructed context-specific tag 0, as PKCS #10
			// requires; the set is never empty because the extension request is always written.
			info.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0),
					attributes(pair.getPublic(), useShortSubjectKId, subjectAltNames, kUsage, extkUsage, revoPwd));
			DerOutputStream infoSeq = new DerOutputStream();
			infoSeq.write(DerValue.tag_Sequence, info);
			// These exact bytes, tag and length included, are both signed and copied into the
			// request, so any change between the two would break signature verification.
			byte[] infoBytes = infoSeq.toByteArray();

			String provider = PkEeFactory.getProvider();
			// With no provider configured in PkEeFactory, the platform's default provider order is
			// used.
			Signature signer = provider == null ? Signature.getInstance(signAlg)
					: Signature.getInstance(signAlg, provider);
			signer.initSign(pair.getPrivate());
			signer.update(infoBytes);
			byte[] signature = signer.sign();

			DerOutputStream req = new DerOutputStream();
			req.write(infoBytes);
			// signAlg names both the signature and the algorithm identifier written next to it, so
			// the two always agree.
			AlgorithmId.get(signAlg).encode(req);
			req.putBitString(signature);
			DerOutputStream reqSeq = new DerOutputStream();
			reqSeq.write(DerValue.tag_Sequence, req);
			return new CertReq(reqSeq.toByteArray(), pair);
		} catch (NoSuchAlgorithmException e) {
			throw new PkRejectionException(PkNLSConstants.INCORRECT_SIGNATURE_ALGORITHM, e);
		} catch (GeneralSecurityException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, e);
		} catch (IOException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, e);
		}
	}

	private static KeyPair generateKeyPair(String keyType, int keySize) throws PkRejectionException {
		String provider = PkEeFactory.getProvider();
		try {
			KeyPairGenerator generator = provider == null ? KeyPairGenerator.getInstance(keyType)
					: KeyPairGenerator.getInstance(keyType, provider);
			// initialize throws InvalidParameterException, an unchecked exception, for a size the
			// algorithm does not accept; the handler below maps it with the size appended to the
			// message.
			generator.initialize(keySize, TKLMUtil.getSecureRandom());
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, e);
		} catch (GeneralSecurityException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_PROVIDER, e);
		} catch (InvalidParameterException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_KEY_SIZE + keySize, e);
		}
	}

	/** The request attributes: the extension request, and the challenge password when given. */
	private static DerOutputStream attributes(PublicKey key, boolean useShortSubjectKId,
			List<String> subjectAltNames, List<String> kUsage, List<String> extkUsage, String revoPwd)
			throws IOException, PkRejectionException {
		DerOutputStream attrs = new DerOutputStream();

		CertificateExtensions exts = new CertificateExtensions();
		// A null or empty list skips the extension, and subjectAltName may still return null when
		// every entry is null.
		if (subjectAltNames != null && !subjectAltNames.isEmpty()) {
			SubjectAlternativeNameExtension san = subjectAltName(subjectAltNames);
			if (san != null) {
				exts.set("SubjectAlternativeName", san);
			}
		}
		try {
			// The subject key identifier is always added; PkCASetUp computes it from the public
			// key, with the useShortSubjectKId choice passed through.
			exts.set("SubjectKeyIdentifier",
					new SubjectKeyIdentifierExtension(PkCASetUp.computeKID(key, useShortSubjectKId)));
		} catch (NoSuchAlgorithmException e) {
			throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, e);
		}
		if (kUsage != null && !kUsage.isEmpty()) {
			exts.set("KeyUsage", keyUsage(kUsage));
		}
		if (extkUsage != null && !extkUsage.isEmpty()) {
			exts.set("ExtKeyUsage", extKeyUsage(extkUsage));
		}
		DerOutputStream extValue = new DerOutputStream();
		exts.encode(extValue);
		// The whole extensions encoding becomes the single value inside the attribute's SET.
		attrs.write(attribute(EXTENSION_REQUEST_OID, extValue.toByteArray()));

		if (revoPwd != null) {
			DerOutputStream pwd = new DerOutputStream();
			// Encoded as a UTF8String and sent only when revoPwd is non-null; an empty string
			// still produces the attribute.
			pwd.putUTF8String(revoPwd);
			attrs.write(attribute(CHALLENGE_PASSWORD_OID, pwd.toByteArray()));
		}
		return attrs;
	}

	private static byte[] attribute(String oid, byte[] value) throws IOException {
		DerOutputStream attr = new DerOutputStream();
		// Builds Attribute ::= SEQUENCE { type OID, values SET }; value must already be the
		// complete DER encoding of one value, because it is placed unchanged as the SET's
		// contents.
		attr.putOID(new ObjectIdentifier(oid));
		attr.write(DerValue.tag_Set, value);
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, attr);
		return seq.toByteArray();
	}

	private static KeyUsageExtension keyUsage(List<String> kUsage) throws IOException, PkRejectionException {
		KeyUsageExtension keyUsage = new KeyUsageExtension();
		// Names match case-insensitively, and only these seven usage bits can be set; any
		// unrecognised name rejects the whole request.
		for (String usage : kUsage) {
			if (usage.equalsIgnoreCase("digital_signature"))
				keyUsage.set("digital_signature", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("data_encipherment"))
				keyUsage.set("data_encipherment", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("encipher_only"))
				keyUsage.set("encipher_only", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("decipher_only"))
				keyUsage.set("decipher_only", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("non_repudiation"))
				keyUsage.set("non_repudiation", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("key_encipherment"))
				keyUsage.set("key_encipherment", Boolean.TRUE);
			else if (usage.equalsIgnoreCase("key_agreement"))
				keyUsage.set("key_agreement", Boolean.TRUE);
			else
				throw new PkRejectionException(PkNLSConstants.CERT_BAD_KEY_USAGE);
		}
		return keyUsage;
	}

	private static ExtKeyUsageExtension extKeyUsage(List<String> extkUsage) throws IOException, PkRejectionException {
		Vector<ObjectIdentifier> oids = new Vector<ObjectIdentifier>();
		// Each accepted name adds its OID in list order; as with key usages, one unknown name
		// rejects the request with CERT_BAD_KEY_USAGE.
		for (String usage : extkUsage) {
			if (usage.equalsIgnoreCase("ServerAuth_Id"))
				oids.add(PKIXExtensions.ServerAuth_Id);
			else if (usage.equalsIgnoreCase("ClientAuth_Id"))
				oids.add(PKIXExtensions.ClientAuth_Id);
			else if (usage.equalsIgnoreCase("CodeSigning_Id"))
				oids.add(PKIXExtensions.CodeSigning_Id);
			else if (usage.equalsIgnoreCase("EmailProtection_Id"))
				oids.add(PKIXExtensions.EmailProtection_Id);
			else if (usage.equalsIgnoreCase("IPSecEndSystem_Id"))
				oids.add(PKIXExtensions.IPSecEndSystem_Id);
			else if (usage.equalsIgnoreCase("IPSecTunnel_Id"))
				oids.add(PKIXExtensions.IPSecTunnel_Id);
			else if (usage.equalsIgnoreCase("IPSecUser_Id"))
				oids.add(PKIXExtensions.IPSecUser_Id);
			else if (usage.equalsIgnoreCase("TimeStamping_Id"))
				oids.add(PKIXExtensions.TimeStamping_Id);
			else
				throw new PkRejectionException(PkNLSConstants.CERT_BAD_KEY_USAGE);
		}
		return new ExtKeyUsageExtension(oids);
	}

	/**
	 * Positional, as for self-signed certificates: an e-mail address, a DNS name, a URI, an IPv4
	 * address. Null entries are skipped.
	 */
	private static SubjectAlternativeNameExtension subjectAltName(List<String> names)
			throws IOException, PkRejectionException {
		GeneralNames general = new GeneralNames();
		boolean any = false;
		try {
			// The caller guarantees a non-empty list, so index 0 exists; later slots are read only
			// when the list is long enough, and a null slot skips that name type.
			if (names.get(0) != null) {
				general.addElement(new RFC822Name(names.get(0)));
				any = true;
			}
			if (names.size() > 1 && names.get(1) != null) {
				general.addElement(new DNSName(names.get(1)));
				any = true;
			}
			if (names.size() > 2 && names.get(2) != null) {
				general.addElement(new URIName(names.get(2)));
				any = true;
			}
			if (names.size() > 3 && names.get(3) != null) {
				// The IPv4 text must have at least four dot-separated numeric parts: fewer raise
				// ArrayIndexOutOfBoundsException and non-digits raise NumberFormatException, and
				// the catch below turns both into INVALID_ATTRIBUTE.
				String[] parts = names.get(3).split("\\.");
				byte[] address = new byte[4];
				for (int i = 0; i < 4; i++) {
					address[i] = (byte) Integer.parseInt(parts[i]);
				}
				general.addElement(new IPAddressName(address));
				any = true;
			}
		} catch (RuntimeException e) {
			throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, e);
		}
		// With every slot null there is nothing to encode, and null tells the caller to leave the
		// extension out.
		return any ? new SubjectAlternativeNameExtension(general) : null;
	}

	private static class CertReq implements PkEeCertReqTransaction {

		private final byte[] request;
		private final KeyPair pair;

		CertReq(byte[] request, KeyPair pair) {
			this.request = request;
			this.pair = pair;
		}

		public byte[] getPKCS10CertReq() {
			// A copy is returned so a caller cannot alter the stored request bytes.
			return request.clone();
		}

		public PublicKey getPublicKey() {
			return pair.getPublic();
		}

		public PrivateKey getPrivateKey() {
			return pair.getPrivate();
		}
	}
}
