// Stand-in for com.ibm.security.x509.Extension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;

/** A certificate extension: its OID, whether it is critical, and its DER-encoded value. */
public class Extension {

	protected ObjectIdentifier extensionId;
	protected boolean critical;
	protected byte[] extensionValue;

	protected Extension(ObjectIdentifier extensionId, boolean critical, byte[] extensionValue) {
		this.extensionId = extensionId;
		this.critical = critical;
		this.extensionValue = extensionValue;
	}

	public boolean isCritical() {
		return critical;
	}

	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		seq.putOID(extensionId);
		if (critical) {
			seq.putBoolean(true);
		}
		seq.putOctetString(extensionValue);
		out.write(DerValue.tag_Sequence, seq);
	}
}
