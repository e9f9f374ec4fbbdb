// Stand-in for com.ibm.security.x509.BasicConstraintsExtension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

/** The basic constraints extension; critical when it marks a CA. A negative path length sets no limit. */
public class BasicConstraintsExtension extends Extension {

	public BasicConstraintsExtension(boolean ca, int pathLen) throws IOException {
		super(PKIXExtensions.BasicConstraints_Id, ca, null);
		DerOutputStream seq = new DerOutputStream();
		if (ca) {
			seq.putBoolean(true);
			if (pathLen >= 0) {
				seq.putInteger(pathLen);
			}
		}
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, seq);
		extensionValue = out.toByteArray();
	}
}
