/*
 * Checks that KLMCertificate.getSubjectNameComponents splits a subject name into a map keyed by
 * lower-case attribute names, and that a quoted value keeps its comma and loses its quotes.
 */
package com.ibm.tklm.common.vobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The subject name of a certificate split into its parts. */
class KLMCertificateSubjectTest {

	@Test
	void subjectNameIsSplitIntoLowerCaseKeywords() {
		KLMCertificate cert = new KLMCertificate();
		cert.setSubjectName("CN=kms.test, OU=Dev, O=\"Acme, Inc\", C=US");
		Map<String, String> parts = cert.getSubjectNameComponents();
		assertEquals("kms.test", parts.get("cn"));
		assertEquals("Acme, Inc", parts.get("o"));
		assertEquals("US", parts.get("c"));
		// The four entries are cn, ou, o and c; the comma inside the quotes did not make a fifth.
		assertEquals(4, parts.size());

		// A string with no key=value parts gives an empty map, not null.
		cert.setSubjectName("no name here");
		assertTrue(cert.getSubjectNameComponents().isEmpty());
	}
}
