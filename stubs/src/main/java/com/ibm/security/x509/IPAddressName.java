// Stand-in for com.ibm.security.x509.IPAddressName (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

/** General name holding an IP address as its raw octets. */
public class IPAddressName implements GeneralNameInterface {

	private final byte[] address;

	/**
	 * Any length is taken here; the library rejects lengths other than IPv4 or IPv6 forms.
	 */
	public IPAddressName(byte[] address) {
		this.address = address.clone();
	}

	public byte[] getBytes() {
		return address.clone();
	}

	public int getType() {
		return NAME_IP;
	}

	public void encode(DerOutputStream out) throws IOException {
		out.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) NAME_IP), address);
	}
}
