/*
 * Checks how TKLMDeviceMediaInformation treats a KMIPMessageExtension from a vendor other than its
 * own. The device metadata is produced by the class's own encode method and wrapped under the
 * vendor OTHER. A critical extension makes the constructor throw KMIPException with result reason
 * 8; a non-critical one is built with no metadata.
 */
package com.ibm.tklm.kmip.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;

import org.junit.jupiter.api.Test;

/** The device metadata a client sends in the vendor message extension of a KMIP request. */
class TKLMDeviceMediaInformationTest {

	private static DeviceMetadata drive() {
		// Fills serial number, group and world wide name so encode has a full payload; both cases
		// use the same payload, so only the vendor and the flag decide the outcome.
		DeviceMetadata dm = new DeviceMetadata();
		dm.setDeviceSerialNumber("000001300170");
		dm.setDeviceGroup("LTO");
		dm.setWorldWideName("5005076302000001");
		return dm;
	}

	@Test
	void criticalExtensionOfAnotherVendorIsRefusedAndANonCriticalOneIgnored() throws Exception {
		KMIPException e = assertThrows(KMIPException.class, () -> new TKLMDeviceMediaInformation(
				new KMIPMessageExtension("OTHER", true, TKLMDeviceMediaInformation.encode(drive()))));
		assertEquals(8, e.getResultReason());
		// Ignored means no exception and null metadata, even though the payload is well formed.
		assertNull(new TKLMDeviceMediaInformation(
				new KMIPMessageExtension("OTHER", false, TKLMDeviceMediaInformation.encode(drive()))).getDeviceMetadata());
	}
}
