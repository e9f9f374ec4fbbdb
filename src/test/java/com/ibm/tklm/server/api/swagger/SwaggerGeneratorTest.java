/*
 * Each test calls generate, which runs the generator into a fresh JUnit temporary folder, then
 * matches plain text in the YAML it wrote: the resource paths and a translated tag, the required
 * list of one request schema, and the top-level tags section. The generator's first argument is
 * the output folder, passed with a trailing slash, and its second is the root of per-language
 * description folders; for the en folder it writes swagger_en.yaml.
 */
package com.ibm.tklm.server.api.swagger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the API document generator as its user does and checks that the resources it names are
 * in the document, with the descriptions of the language given.
 */
class SwaggerGeneratorTest {

	@TempDir
	Path dir;

	/** Runs the generator with English descriptions and gives the document it wrote. */
	private String generate() throws Exception {
		Path en = Files.createDirectories(dir.resolve("desc/en"));
		// Only the devices tag gets a description, so a translated tag (Devices) can be told apart
		// from one left as its key (tag.devices).
		Files.writeString(en.resolve("swaggerdescriptioni18n.properties"), "tag.devices=Devices\n");
		SwaggerGenerator.main(new String[] { dir.toString() + "/", dir.resolve("desc").toString() });
		return Files.readString(dir.resolve("swagger_en.yaml"));
	}

	@Test
	void writesTheApiDocument() throws Exception {
		String yaml = generate();
		assertTrue(yaml.startsWith("openapi: 3.0.0"));
		for (String path : new String[] { "v1/devices:", "v1/deviceGroups:", "v1/deviceTypes:", "v1/groups:",
				"v1/machineDevices:", "v1/pendingDevices:", "v1/deviceGroupAttributes:",
				"v1/certificateAttributes:", "v1/certificates/rollover:", "v1/systemDetails:" }) {
			assertTrue(yaml.contains("/SKLM/rest/" + path), path);
		}
		assertTrue(yaml.contains("- Devices") && !yaml.contains("- tag.devices"));
	}

	@Test
	void optionalPropertiesOfAnArrayBodyAreNotRequired() throws Exception {
		String yaml = generate();
		// The schema's body is every following line indented by six spaces; the match stops at the
		// first line indented less, which starts the next schema or section.
		Matcher schema = Pattern.compile("\n    sendMasterKeypost:\n((?:      .*\n)*)").matcher(yaml);
		assertTrue(schema.find());
		// The required list must close the schema and name exactly ipHostname, sklmUsername and
		// sklmPassword, so an optional property listed there fails the check.
		assertTrue(schema.group(1).endsWith("      required:\n        - ipHostname\n        - sklmUsername\n        - sklmPassword\n"),
				schema.group(1));
	}

	@Test
	void documentTagsStandAtTheTopLevel() throws Exception {
		String yaml = generate();
		// lastIndexOf takes the last securitySchemes, so the tags must come after it at column
		// zero rather than inside a path or schema.
		String tail = yaml.substring(yaml.lastIndexOf("securitySchemes"));
		assertTrue(tail.contains("\ntags:\n  - name: ") && tail.contains("\n  - name: Devices\n"), tail);
	}
}
