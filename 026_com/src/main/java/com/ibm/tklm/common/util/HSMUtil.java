/*
 * Reports whether a hardware security module is in use by asking EncryptorFactory, and declares
 * the pkcs11 and PBE property names as constants.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;

public final class HSMUtil {

    private final static String PROP_PKCS11_PIN = "pkcs11.pin";
    private final static String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
    private final static String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";

	private final static String PROP_ENABLE_PBE_IN_HSM = "enablePBEInHSM";
	
	public static boolean isHSMEnabled() throws KLMException {

		return EncryptorFactory.isHSMInUse();


	}

}
