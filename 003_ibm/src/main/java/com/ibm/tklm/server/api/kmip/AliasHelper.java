/*
 * Derives alias strings by lower-casing UUIDs, either from a UUID that is passed in or from a
 * fresh one made by UUIDFactory, optionally preceded by a prefix.
 */
package com.ibm.tklm.server.api.kmip;

import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

/**
 * Makes key store aliases for objects created through KMIP.
 */
public class AliasHelper {

	private AliasHelper() {
	}

	/**
	 * The alias of an object is its UUID in lower case.
	 */
	public static String uuidStringToAlias(String uuid) {
		// Null gives null. The same UUID written in any case maps to one alias.
		return uuid == null ? null : uuid.toLowerCase();
	}

	/**
	 * A new alias for a key or certificate of the session, built from a fresh UUID and led by
	 * prefix when one is given. Each call gives a different alias; the caller checks it is not
	 * in use yet.
	 */
	public static String klmUserSessionToKeyAlias(KLMUserSession session, String prefix) {
		String alias = uuidStringToAlias(UUIDFactory.getInstance().createUUID());
		// Only the UUID part is lower-cased. For example, prefix "K-" with UUID "AB12" gives
		// "K-ab12".
		return prefix == null ? alias : prefix + alias;
	}
}
