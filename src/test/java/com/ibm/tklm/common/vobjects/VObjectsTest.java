/*
 * Each test builds fresh value objects and checks one rule that other code depends on, so no test
 * relies on another's state. The key test follows a state name through KLMKey and relies on
 * KeyState codes being valid indexes into StateType. The type tests check both directions between
 * KMIP codes and names, and which exception a bad input gets. The remaining tests cover value
 * equality, the list text and cloning of the manifest, and null handling when sorting.
 */
package com.ibm.tklm.common.vobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rules of the value objects that other code relies on: state codes, object type codes, the
 * manifest text the export readers split, and role ordering.
 */
class VObjectsTest {

	@Test
	void keyStateCodesFollowStateTypeThroughTheKeyObject() {
		KLMKey key = new KLMKey();
		// A new key is UNKNOWN until a state is set.
		assertEquals(KeyState.UNKNOWN, key.getState());
		// The state name "parked" maps to LIMITED_ACTIVE.
		key.setState(KLMManagedCryptoObjectBase.getState("parked"));
		assertEquals(KeyState.LIMITED_ACTIVE, key.getState());
		// KeyState's int codes double as indexes into StateType.values(), so reordering either one
		// breaks this mapping; for example, LIMITED_ACTIVE lands on DEACTIVATED.
		assertEquals(StateType.DEACTIVATED, StateType.values()[KeyState.LIMITED_ACTIVE]);
		assertEquals(StateType.DESTROYED_COMPROMISED, StateType.values()[KeyState.DESTROYED_COMPROMISED]);
		key.setType("SYMMETRIC_KEY");
		// The type name is turned into its KMIP code, and SYMMETRIC_KEY gives 2.
		assertEquals(2, ((ObjectType.ObjectTypeValue) key.getObjectType().getValue()).getKmipValue());
	}

	@Test
	void objectTypeValueChecksCodeAndName() {
		assertEquals(ObjectType.ObjectTypes.OPAQUE_OBJECT, new ObjectType.ObjectTypeValue(8).getType());
		assertEquals("PRIVATE_KEY", new ObjectType(new ObjectType.ObjectTypeValue("PRIVATE_KEY")).getTypeAsString());
		// Code 0 and the name EXTENDED are refused with some RuntimeException, while an unknown
		// name such as KEY gets IllegalArgumentException specifically.
		assertThrows(RuntimeException.class, () -> new ObjectType.ObjectTypeValue(0));
		assertThrows(RuntimeException.class, () -> new ObjectType.ObjectTypeValue("EXTENDED"));
		assertThrows(IllegalArgumentException.class, () -> new ObjectType.ObjectTypeValue("KEY"));
	}

	@Test
	void kmtObjectTypeNameComesFromItsCode() {
		KMTObject object = new KMTObject();
		object.setType(KMTObjectTypeEnum.PRIVATEKEY.getType());
		assertEquals("PRIVATE_KEY", object.getTypeName());
		// SECRETDATA's type code equals its ordinal, so the codes follow the enum's declaration
		// order.
		assertEquals(KMTObjectTypeEnum.SECRETDATA.ordinal(), KMTObjectTypeEnum.SECRETDATA.getType());
		// A code with no enum member gives a null name instead of throwing.
		object.setType(-1);
		assertNull(object.getTypeName());
	}

	@Test
	void cryptographicParametersCompareByTheirValues() {
		Parameters.ParametersValue aes = new Parameters.ParametersValue("CBC", null, null, null, true, "AES");
		assertEquals(aes, new Parameters.ParametersValue("CBC", null, null, null, true, "AES"));
		// Only the last argument differs, so equality must compare that field too.
		assertNotEquals(aes, new Parameters.ParametersValue("CBC", null, null, null, true, "RSA"));
	}

	@Test
	void manifestListsPrintAsUuidAndNamePairs() throws Exception {
		KeyGroupDBManifestInfo info = new KeyGroupDBManifestInfo();
		// The key list is null, not empty, until the first addKey.
		assertNull(info.getKeysList());
		info.addKey(new KeyGroupDBManifestInfo.KeyManifest("KEY-1", "k1"));
		info.addKey(new KeyGroupDBManifestInfo.KeyManifest("KEY-2", "k2"));
		assertEquals("[uuid=KEY-1, alias=k1, uuid=KEY-2, alias=k2]", info.getKeysList().toString());
		// The clone keeps both entries.
		KeyGroupDBManifestInfo copy = (KeyGroupDBManifestInfo) info.clone();
		assertEquals(2, copy.getKeysList().size());
	}

	@Test
	void rolesSortByNameWithNullFirst() {
		List<KLMNameDescription> roles = new ArrayList<KLMNameDescription>();
		for (String name : new String[] { "b", null, "a" }) {
			KLMNameDescription role = new KLMNameDescription();
			role.setName(name);
			roles.add(role);
		}
		// A null name sorts before any string, and sorting does not throw on it.
		Collections.sort(roles);
		assertNull(roles.get(0).getName());
		assertEquals("a", roles.get(1).getName());
	}
}
