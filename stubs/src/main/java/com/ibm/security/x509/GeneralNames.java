// Stand-in for com.ibm.security.x509.GeneralNames (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A list of general names, written as a SEQUENCE. */
public class GeneralNames {

	private final List<GeneralNameInterface> names = new ArrayList<GeneralNameInterface>();

	public void addElement(GeneralNameInterface name) {
		names.add(name);
	}

	public int size() {
		return names.size();
	}

	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		for (GeneralNameInterface n : names) {
			n.encode(seq);
		}
		out.write(DerValue.tag_Sequence, seq);
	}
}
