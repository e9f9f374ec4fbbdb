/*
 * Builds a one-row table with the schema's ObjectFactory, writes it with JAXBHelper.toXml and
 * reads it back two ways: with JAXBHelper.readXML from a file, and with a JAXB context made from
 * the package name. Each read must return the field values that were set.
 */
package com.ibm.sklm.server.migrate.db.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.sklm.server.migrate.helper.JAXBHelper;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A backup table written from objects the schema factory makes is read back by package name
 * (which JAXB resolves through the factory) and by the backup's XML reader.
 */
class ObjectFactoryBackupXmlTest {

	@Test
	void rowsMadeByTheFactoryRoundTripThroughTheBackupXml(@TempDir Path dir) throws Exception {
		ObjectFactory factory = new ObjectFactory();
		SKLMDB db = factory.createSKLMDB();
		SKLMDB.KMTKMIPATTRCUSTOM table = factory.createSKLMDBKMTKMIPATTRCUSTOM();
		SKLMDB.KMTKMIPATTRCUSTOM.Row row = factory.createSKLMDBKMTKMIPATTRCUSTOMRow();
		// JAXBHelper addresses fields by their Java field name, lower case without underscores.
		JAXBHelper.setField(row, "attrname", "x-colour");
		JAXBHelper.setField(row, "attrvalue", "blue");
		JAXBHelper.addRow(table, row);
		db.setKMTKMIPATTRCUSTOM(table);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same bytes feed both reads: once through a file and once through a string.
		JAXBHelper.toXml(db, out);
		Path file = dir.resolve("SKLMDB.xml");
		Files.write(file, out.toByteArray());

		SKLMDB read = JAXBHelper.readXML(file.toString());
		assertEquals("blue", JAXBHelper.getField(read.getKMTKMIPATTRCUSTOM().getRow().get(0), "attrvalue"));

		// Decoded as UTF-8 to match the bytes written above; the context is built from the package
		// name alone.
		SKLMDB byPackage = (SKLMDB) JAXBContext.newInstance("com.ibm.sklm.server.migrate.db.schema")
				.createUnmarshaller().unmarshal(new StringReader(out.toString("UTF-8")));
		assertEquals("x-colour", JAXBHelper.getField(byPackage.getKMTKMIPATTRCUSTOM().getRow().get(0), "attrname"));
	}
}
