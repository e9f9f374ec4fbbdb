/*
 * Checks that getDigitalSignatureAlgorithmValue maps Java signature algorithm names to the ordinal
 * of the matching DigitalSignatureAlgorithmType. The ECDSA name and the DSA name each get their
 * own value.
 */
package com.ibm.sklm.data.mig.v20v25;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tklm.common.vobjects.kmip.enums.DigitalSignatureAlgorithmType;

import org.junit.jupiter.api.Test;

class V2CertDataHandlerTest {

    @Test
    void ecdsaCertificatesKeepTheirSignatureAlgorithm() {
        V2CertDataHandler handler = new V2CertDataHandler();
        assertEquals(DigitalSignatureAlgorithmType.ECDSA_WITH_SHA256.ordinal(), handler.getDigitalSignatureAlgorithmValue("SHA256withECDSA"));
        assertEquals(DigitalSignatureAlgorithmType.DSA_WITH_SHA256.ordinal(), handler.getDigitalSignatureAlgorithmValue("SHA256withDSA"));
    }
}
