// Stand-in for com.ibm.json.java.JSONArtifact (the maker's JSON library), written from its callers.
package com.ibm.json.java;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** A JSON object or array that can write itself out as JSON text. */
public interface JSONArtifact {

	void serialize(OutputStream os) throws IOException;

	void serialize(OutputStream os, boolean verbose) throws IOException;

	void serialize(Writer writer) throws IOException;

	void serialize(Writer writer, boolean verbose) throws IOException;

	String serialize() throws IOException;

	String serialize(boolean verbose) throws IOException;
}
