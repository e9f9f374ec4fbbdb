// Stand-in for com.ibm.crypto.plus.provider.IBMJCEPlusFIPS (the maker's FIPS JCE provider), handing on to the JDK's own providers.
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;

/** A JCE provider under this name whose services are those of the JDK's built-in providers. */
public class IBMJCEPlusFIPS extends IBMJCEFIPS {

	private static final long serialVersionUID = 1L;

	public IBMJCEPlusFIPS() {
		super("IBMJCEPlusFIPS");
	}
}
