// Stand-in for com.ibm.security.x509.GeneralNameInterface (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;

/** One general name; encode writes it with its context tag. */
public interface GeneralNameInterface {

	int NAME_RFC822 = 1;
	int NAME_DNS = 2;
	int NAME_URI = 6;
	int NAME_IP = 7;

	int getType();

	void encode(DerOutputStream out) throws IOException;
}
