/*
 * Reads a SQL script file in the platform charset, removes lines that begin with --, and splits
 * the rest on every semicolon into a fixed-size list, including semicolons inside literals.
 */
package com.ibm.sklm.db.ddl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DBDDLUtilities {

	private static String deliminator = ";";

	public static List<String> splitStatements(String script) throws IOException {

		File f = new File(script);
		byte[] scriptbytes = Files.readAllBytes(f.toPath());
		String str = new String(scriptbytes);
		// Strip SQL line comments
		str = str.replaceAll("(?m)^--.*", "");
		
		String[] stmts = str.split(deliminator);
		return Arrays.asList(stmts);
	}
}
