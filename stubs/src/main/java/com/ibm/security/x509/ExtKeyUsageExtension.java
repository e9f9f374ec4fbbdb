// Stand-in for com.ibm.security.x509.ExtKeyUsageExtension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.util.Vector;

/** The extended key usage extension (not critical): a list of usage OIDs. */
public class ExtKeyUsageExtension extends Extension {

	public ExtKeyUsageExtension(Vector<ObjectIdentifier> usages) throws IOException {
		super(PKIXExtensions.ExtendedKeyUsage_Id, false, null);
		DerOutputStream seq = new DerOutputStream();
		for (ObjectIdentifier oid : usages) {
			seq.putOID(oid);
		}
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, seq);
		extensionValue = out.toByteArray();
	}
}
