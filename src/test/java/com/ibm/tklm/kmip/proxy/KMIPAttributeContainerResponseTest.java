/*
 * Checks what KMIPAttributeContainerResponse.getAttributes returns after a name and a link are
 * added: each attribute keeps the index it was added under.
 */
package com.ibm.tklm.kmip.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The attributes a response container gives back for serializing. */
class KMIPAttributeContainerResponseTest {

	@Test
	void nameAtIndexOneAndLinkAreReturned() throws Exception {
		KMIPAttributeContainerResponse container = new KMIPAttributeContainerResponse();
		container.addName(1, new Name("key-name", 1));
		// A null index for the link comes back below as index 0.
		container.addLink(null, new Link(0x102, "public-0001"));

		List<String> names = new ArrayList<String>();
		for (KMIPAttribute attribute : container.getAttributes()) {
			names.add(attribute.getName() + "#" + attribute.getIndex());
		}
		// Name comes before Link, the order in which they were added.
		assertEquals(List.of("Name#1", "Link#0"), names);
	}
}
