/*
 * Reads export files back. writeJar builds a jar that holds nothing but a manifest: export
 * attributes in the main section and one named section that describes a key group database file.
 * readExportDescriptor turns that manifest into an Export, or throws KLMException when the content
 * type differs. toSummaryManifest splits the stringified key and device lists of a JSON summary
 * back into entries. writeConflictReport writes the conflict report as comma-separated lines,
 * quoting a field that contains a comma.
 */
package com.ibm.sklm.server.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading export files: the descriptor from the jar manifest, the summary lists the conflict
 * checks take, and the conflict report.
 */
class ExportFileTest {

	/**
	 * JUnit injects a new folder for each test, so jars of different tests never meet.
	 */
	@TempDir
	Path dir;

	private File writeJar(String contentType) throws Exception {
		Manifest man = new Manifest();
		Attributes global = man.getMainAttributes();
		global.put(Attributes.Name.MANIFEST_VERSION, ExportType.MANIFEST_VERSION);
		// This is the value readExportDescriptor checks. The refusal test writes the same jar with
		// only this value changed.
		global.put(Attributes.Name.CONTENT_TYPE, contentType);
		global.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_UUID), "u-1");
		global.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_NAME), "LTO_GROUP");
		global.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID), "10001");
		global.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_BASEFAMILY_ID), "3");
		// The descriptor test reads this value's year back through getInfo().getTime().
		global.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_TIMESTAMP), "2026-12-15T00:10:00.000Z");
		Attributes item = new Attributes();
		item.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_ITEM_TYPE), "KEYGROUP");
		item.put(new Attributes.Name(ExportType.MANIFEST_ATTRIBUTE_EXPORT_TYPE), "DATABASE");
		// A named section in place of a real jar entry. The descriptor turns each section into one
		// file, so the descriptor test expects one file of type KEYGROUP.
		man.getEntries().put("KEYGROUP_tklmExportDbArchive.jar", item);
		File jar = dir.resolve("sklm_v4.1.0.5_x_export.exp").toFile();
		// Closing at once leaves a jar whose only entry is the manifest.
		new JarOutputStream(new FileOutputStream(jar), man).close();
		return jar;
	}

	@Test
	void descriptorIsReadFromTheManifest() throws Exception {
		Export export = ImportHandler.readExportDescriptor(writeJar(ExportType.CONTENT));
		assertEquals("u-1", export.getUuid());
		assertEquals("LTO_GROUP", export.getKeyGroupInfo().getName());
		assertEquals(3, export.getKeyGroupInfo().getBaseFamilyId());
		assertEquals(2026, export.getInfo().getTime().getYear());
		assertEquals(1, export.getFiles().size());
		assertEquals("KEYGROUP", export.getFiles().get(0).getType());
	}

	@Test
	void aJarOfOtherContentIsRefused() throws Exception {
		File jar = writeJar("TKLM BACKUP");
		assertThrows(KLMException.class, () -> ImportHandler.readExportDescriptor(jar));
	}

	@Test
	void summaryListsAreSplitBackIntoEntries() {
		KeyGroupDBManifestInfo info = new KeyGroupDBManifestInfo();
		// The alias itself holds a comma and a space, so the split must keep "a, b" as one alias
		// rather than two.
		info.addKey(new KeyGroupDBManifestInfo.KeyManifest("KEY-1", "a, b"));
		info.addKey(new KeyGroupDBManifestInfo.KeyManifest("KEY-2", "c"));
		info.addDevice(new KeyGroupDBManifestInfo.DeviceManifest("DEV-1", "serial1"));
		JSONObject summary = new JSONObject();
		summary.put(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_NAME, "LTO_GROUP");
		summary.put(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID, "10001");
		// The lists go in as their toString form, the way they are stored as manifest attributes,
		// and are parsed back from that form.
		summary.put(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST, info.getKeysList().toString());
		summary.put(ExportType.MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST, info.getDevicesList().toString());

		// The result is two keys in insertion order (KEY-1 with alias "a, b", then KEY-2) and one
		// device whose client name is serial1.
		SummaryManifest manifest = ImportHandler.toSummaryManifest(summary);
		assertEquals("10001", manifest.getKeyGroupId());
		assertEquals(2, manifest.getKeysList().size());
		assertEquals("a, b", manifest.getKeysList().get(0).getAlias());
		assertEquals("KEY-2", manifest.getKeysList().get(1).getUuid());
		assertEquals("serial1", manifest.getDevicesList().get(0).getClientName());
		// The summary has no certificates key, so the list comes back as null, not as an empty
		// list.
		assertEquals(null, manifest.getCertificatesList());
	}

	@Test
	void conflictReportListsTheDeviceGroupConflicts() {
		SummaryManifest manifest = new SummaryManifest();
		manifest.setKeyGroupId("10001");
		// A comma inside the name forces the report to quote this field.
		manifest.setKeyGroupName("GROUP,1");
		ImportConflicts conflicts = new ImportConflicts();
		conflicts.setDeviceTypeNameConflict(true);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		ImportHandler.writeConflictReport(writer, manifest, conflicts);
		writer.flush();
		// \R splits on any line break, so the result does not depend on the line separator
		// PrintWriter uses. Only the second line, the conflict row, is compared.
		String[] lines = out.toString().split("\\R");
		assertEquals(2, lines.length);
		assertEquals("DEVICE GROUP,NAME,\"GROUP,1\"", lines[1]);
		// From this example: the newline becomes a space and the outer blanks are trimmed, giving
		// "a b".
		assertTrue(ExportHandler.checkManifestAttribute(" a\nb ").equals("a b"));
	}
}
