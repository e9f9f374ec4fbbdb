package com.ibm.tklm.kmip.attributes;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/** Attribute values as the server builds them for a KMIP response. */
class KMIPAttributeValuesTest {

	@Test
	void usageLimitsWithTotalCountAndUnitPassTheFieldCheck() {
		assertDoesNotThrow(() -> new UsageLimits(100L, 40L, 1).checkAllFields());
	}

}
