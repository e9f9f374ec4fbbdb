// Stand-in for com.ibm.security.x509.PKIXExtensions (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;

/** OIDs of the certificate extensions and of the extended key usages. */
public class PKIXExtensions {

	public static final ObjectIdentifier SubjectKey_Id = oid("2.5.29.14");
	public static final ObjectIdentifier KeyUsage_Id = oid("2.5.29.15");
	public static final ObjectIdentifier SubjectAlternativeName_Id = oid("2.5.29.17");
	public static final ObjectIdentifier BasicConstraints_Id = oid("2.5.29.19");
	public static final ObjectIdentifier ExtendedKeyUsage_Id = oid("2.5.29.37");

	public static final ObjectIdentifier ServerAuth_Id = oid("1.3.6.1.5.5.7.3.1");
	public static final ObjectIdentifier ClientAuth_Id = oid("1.3.6.1.5.5.7.3.2");
	public static final ObjectIdentifier CodeSigning_Id = oid("1.3.6.1.5.5.7.3.3");
	public static final ObjectIdentifier EmailProtection_Id = oid("1.3.6.1.5.5.7.3.4");
	public static final ObjectIdentifier IPSecEndSystem_Id = oid("1.3.6.1.5.5.7.3.5");
	public static final ObjectIdentifier IPSecTunnel_Id = oid("1.3.6.1.5.5.7.3.6");
	public static final ObjectIdentifier IPSecUser_Id = oid("1.3.6.1.5.5.7.3.7");
	public static final ObjectIdentifier TimeStamping_Id = oid("1.3.6.1.5.5.7.3.8");

	private static ObjectIdentifier oid(String s) {
		try {
			return new ObjectIdentifier(s);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
