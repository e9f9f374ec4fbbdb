/*
 * Reads the default KMIP operation policy through KMIPPolicy.getInstance(null) and checks the
 * value given for an operation and object type pair. The test expects 1 for certificates and
 * public keys under Get and Locate. It expects 0 for Destroy and for symmetric keys, private keys
 * and secret data. It also checks that a KMIPUserSession yields device metadata only when its
 * credentials are a DeviceMetadata object.
 */
package com.ibm.tklm.server.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;

import org.junit.jupiter.api.Test;

/**
 * The KMIP default operation policy the authorization checks read, and the KMIP session's
 * credentials.
 */
class KMIPPolicyTest {

	private static ObjectType type(ObjectTypes t) {
		// Wraps the enum in ObjectTypeValue inside an ObjectType, the form getPolicy takes as its
		// second argument.
		return new ObjectType(new ObjectType.ObjectTypeValue(t));
	}

	@Test
	void publicObjectsMayBeReadByAllButChangedByTheOwnerOnly() {
		KMIPPolicy policy = KMIPPolicy.getInstance(null);
		assertEquals(1, policy.getPolicy(KLMOperation.KMIP_Get.getName(), type(ObjectTypes.CERTIFICATE)));
		assertEquals(1, policy.getPolicy(KLMOperation.KMIP_Locate.getName(), type(ObjectTypes.PUBLIC_KEY)));
		assertEquals(0, policy.getPolicy(KLMOperation.KMIP_Destroy.getName(), type(ObjectTypes.CERTIFICATE)));
	}

	@Test
	void secretObjectsAreForTheOwnerOnly() {
		KMIPPolicy policy = KMIPPolicy.getInstance(null);
		assertEquals(0, policy.getPolicy(KLMOperation.KMIP_Get.getName(), type(ObjectTypes.SYMMETRIC_KEY)));
		assertEquals(0, policy.getPolicy(KLMOperation.KMIP_Get.getName(), type(ObjectTypes.PRIVATE_KEY)));
		assertEquals(0, policy.getPolicy(KLMOperation.KMIPObj_List.getName(), type(ObjectTypes.SECRET_DATA)));
	}

	@Test
	void sessionDeviceMetadataComesFromDeviceCredentialsOnly() {
		KMIPUserSession session = new KMIPUserSession();
		session.setCreds("client certificate");
		// A plain string as credentials gives no device metadata, and a DeviceMetadata set
		// afterwards comes back as the very same object.
		assertNull(session.getDeviceMetadata());
		DeviceMetadata dm = new DeviceMetadata();
		session.setCreds(dm);
		assertSame(dm, session.getDeviceMetadata());
	}
}
