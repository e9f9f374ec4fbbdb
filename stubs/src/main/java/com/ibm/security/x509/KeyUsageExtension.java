// Stand-in for com.ibm.security.x509.KeyUsageExtension (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The key usage extension (critical), a set of named bits. */
public class KeyUsageExtension extends Extension {

	private static final List<String> NAMES = Arrays.asList("digital_signature", "non_repudiation",
			"key_encipherment", "data_encipherment", "key_agreement", "key_certsign", "crl_sign",
			"encipher_only", "decipher_only");

	private final boolean[] bits = new boolean[NAMES.size()];

	public KeyUsageExtension() throws IOException {
		super(PKIXExtensions.KeyUsage_Id, true, null);
		encodeValue();
	}

	/** Sets or clears the named bit; the value must be a Boolean. */
	public void set(String name, Object value) throws IOException {
		int bit = NAMES.indexOf(name.toLowerCase());
		if (bit < 0) {
			throw new IOException("unknown key usage " + name);
		}
		if (!(value instanceof Boolean)) {
			throw new IOException("key usage value must be a Boolean");
		}
		bits[bit] = (Boolean) value;
		encodeValue();
	}

	/**
	 * An unknown name gives false in this stub, where the library class throws an IOException.
	 */
	public boolean get(String name) {
		int bit = NAMES.indexOf(name.toLowerCase());
		return bit >= 0 && bits[bit];
	}

	/** A named-bit BIT STRING: trailing clear bits are left out. */
	private void encodeValue() throws IOException {
		int n = bits.length;
		while (n > 0 && !bits[n - 1]) {
			n--;
		}
		byte[] body = new byte[1 + (n + 7) / 8];
		body[0] = (byte) ((8 - n % 8) % 8);
		for (int i = 0; i < n; i++) {
			if (bits[i]) {
				body[1 + i / 8] |= (byte) (0x80 >>> (i % 8));
			}
		}
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_BitString, body);
		extensionValue = out.toByteArray();
	}
}
