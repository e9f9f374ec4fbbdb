/*
 * Unmarshals a registry table in which one value is marked nil and another is set, checks that the
 * nil reads as null, and marshals the result again. The element must come back carrying xsi:nil,
 * not be dropped.
 */
package com.ibm.sklm.server.migrate.ekm21.db.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * An EKM 2.1 database dump is read into the schema classes and written back; a nil value stays nil.
 */
class SKLMDBEkm21XmlTest {

	@Test
	void registryRowsKeepANilValueThroughReadAndWrite() throws Exception {
		// The xsi namespace is declared on the root so that xsi:nil on the first row is
		// understood; the second row holds the value 2.
		String xml = "<SKLMDB xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><KMT_SCH_TREG>"
				+ "<Row><REGKEY>drive.default</REGKEY><REGVALUE xsi:nil=\"true\"/></Row>"
				+ "<Row><REGKEY>audit.level</REGKEY><REGVALUE>2</REGVALUE></Row>"
				+ "</KMT_SCH_TREG></SKLMDB>";
		JAXBContext ctx = JAXBContext.newInstance(SKLMDB.class);
		SKLMDB db = (SKLMDB) ctx.createUnmarshaller().unmarshal(new StringReader(xml));
		assertEquals(2, db.getKMTSCHTREG().getRow().size());
		// The nil element reads as null, not as an empty string.
		assertNull(db.getKMTSCHTREG().getRow().get(0).getREGVALUE());
		assertEquals("2", db.getKMTSCHTREG().getRow().get(1).getREGVALUE());

		StringWriter out = new StringWriter();
		ctx.createMarshaller().marshal(db, out);
		// The check needs both the element and the xsi prefix in the marshalled text, so a value
		// written empty or left out would fail it.
		assertTrue(out.toString().contains("<REGKEY>drive.default</REGKEY><REGVALUE xsi:nil=\"true\""), out.toString());
	}
}
