/*
 * Stores a byte array shifted by a random byte, and passes password strings to the keystore
 * PasswordHandler. The constructor adds one random byte to every input byte and stores that byte
 * together with the length, and getClearTextPWstring subtracts it again to rebuild the text.
 * operation1 and operation2 pass UTF-8 text to the handler methods of the same names, and they log
 * any failure and return null.
 */
package com.ibm.tklm.common.util;

import com.ibm.misc.Debug;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class SmudgedBytes {
	private static Debug debug = Debug.getInstance("ibmpkcs");

	private static String className = "com.ibm.tklm.common.util.SmudgedBytes";

	/**
	 * The layout read by getClearTextPWstring: a random fudge factor, the length, then each input
	 * byte plus the fudge factor.
	 */
	public byte[] contents;

	public SmudgedBytes(byte[] input) {
		byte[] fudge = new byte[1];
		new SecureRandom().nextBytes(fudge);
		contents = new byte[input.length + 2];
		contents[0] = fudge[0];
		// getClearTextPWstring reads this back as a signed byte, so the round trip matches only
		// for inputs of at most 127 bytes.
		contents[1] = (byte) input.length;
		for (int i = 0; i < input.length; i++) {
			// The addition wraps modulo 256, so subtracting the same byte later gives back the
			// original exactly. Example: input 0x41 with fudge 0x05 is stored as 0x46.
			contents[i + 2] = (byte) (input[i] + fudge[0]);
		}
	}

	public static String operation1(byte[] input) {
		try {
			PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
			PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passwordHandler.operation1(new String(input, "UTF-8"));

		} catch (Exception e) {
			debug.exception(16384L, className, "SmudgedBytes", e);
			return null;
		}
	}

	public static String operation2(byte[] pw_bytes) {
		try {
			PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
			PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			if (passwordHandler == null) {
				return null;
			}
			return passwordHandler.operation2(new String(pw_bytes, "UTF-8"));

		} catch (Exception e) {
			debug.exception(16384L, className, "SmudgedBytes", e);
			return null;
		}
	}

	public static String operation2(String pwStr) {
		try {
			// Encodes the string as UTF-8 and passes it to the byte[] overload, which decodes it
			// back as UTF-8 before calling the handler.
			return operation2(pwStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			debug.exception(16384L, className, "SmudgedBytes", e);
			return null;
		}
	}

	public static String getClearTextPWstring(byte[] pw_bytes) {
		Byte newFudgeFactor = new Byte(pw_bytes[0]);
		Byte output_length = new Byte(pw_bytes[1]);
		byte[] output = new byte[output_length.intValue()];
		if (debug != null)
			debug.entry(16384L, className, "getClearTextPWstring");
		int i = 0;

		// j starts at 2 to skip the fudge and length bytes; the loop reads output_length shifted
		// bytes.
		for (int j = 2; i < output_length.intValue(); j++) {
			output[i] = (byte) (pw_bytes[j] - newFudgeFactor.byteValue());
			i++;
		}

		if (debug != null)
			debug.exit(16384L, className, "getClearTextPWstring");
		// new String(byte[]) decodes with the platform default charset.
		return new String(output);
	}
}
