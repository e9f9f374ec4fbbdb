/*
 * Builds SQL text for certificate queries as plain strings and runs no statement itself.
 * generateSQL appends a caller filter to the joined certificate SELECT through
 * KeyMetaDataSQLFactory.appendFilter, and generateSearchByTemplateFilterSQL builds such a filter
 * from a certificate template. generateSearchCertsWithPrivateKeySQL builds a parameterised alias
 * lookup whose placeholders the caller must bind. The single instance is created lazily and holds
 * a map from query name to text.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SELECT text for certificate searches. The query joins KMT_CERT (T1), KMT_KEYSTR (T2),
 * KMT_CERTSTR_RN (T3) and KMT_DEVICE_TYPE (T4); callers add their conditions through generateSQL.
 */
public class CertificateMetaDataSQLFactory {

	/**
	 * T4 is joined but not selected, so a certificate row appears only when its device type id
	 * exists in KMT_DEVICE_TYPE.
	 */
	private static final String SELECT_CERTIFICATES = "SELECT T1.*, T2.KEYSTORENAME, T3.ALIAS, T3.DEVICE_TYPE_ID"
			+ " FROM KMT_CERT T1, KMT_KEYSTR T2, KMT_CERTSTR_RN T3, KMT_DEVICE_TYPE T4"
			+ " WHERE T1.UUID = T3.UUID AND T3.KEYSTOREID = T2.UUID AND T3.DEVICE_TYPE_ID = T4.UUID";

	/**
	 * Aliases of the private keys in the key store relations. One ? per alias is appended in an
	 * IN list.
	 */
	private static final String SELECT_PRIVATE_KEY_ALIASES = "SELECT T3.ALIAS FROM KMT_KEY T1, KMT_KEYSTR_RN T3"
			+ " WHERE T1.UUID = T3.UUID AND UPPER(T1.TYPE) LIKE '%PRIVATE%'";

	private static CertificateMetaDataSQLFactory theInstance = null;

	/**
	 * Filled once in the constructor and never changed afterwards, since it is private and no
	 * other method writes to it.
	 */
	private final Map<String, String> namedQueries = new HashMap<String, String>();

	private CertificateMetaDataSQLFactory() {
		namedQueries.put("cert.query.KeyStoreSelect", SELECT_CERTIFICATES);
	}

	public static synchronized CertificateMetaDataSQLFactory getInstance() {
		if (theInstance == null) {
			theInstance = new CertificateMetaDataSQLFactory();
		}
		return theInstance;
	}

	/**
	 * The joined SELECT followed by the filter. A filter that does not start with AND, ORDER BY or
	 * FETCH is joined with AND.
	 */
	public String generateSQL(String filter) {
		return KeyMetaDataSQLFactory.appendFilter(SELECT_CERTIFICATES, filter);
	}

	/**
	 * The query of the given name, or null for an unknown name.
	 */
	public String getSQL(String queryName) {
		return namedQueries.get(queryName);
	}

	/**
	 * Selects the ALIAS of each private key whose alias is one of the given ones; the caller binds
	 * the aliases in order. A null collection selects every private key alias.
	 */
	public String generateSearchCertsWithPrivateKeySQL(Collection<String> aliases) {
		if (aliases == null) {
			return SELECT_PRIVATE_KEY_ALIASES;
		}
		if (aliases.isEmpty()) {
			// An empty collection gets a condition that is always false, so the query returns no
			// rows instead of forming an IN () list, which SQL does not accept.
			return SELECT_PRIVATE_KEY_ALIASES + " AND 1 = 0";
		}
		StringBuffer buf = new StringBuffer(SELECT_PRIVATE_KEY_ALIASES).append(" AND T3.ALIAS IN (");
		// Three aliases, for example, give IN (?, ?, ?). The number of markers equals
		// aliases.size(), and the alias values never enter the text.
		for (int i = 0; i < aliases.size(); i++) {
			buf.append(i == 0 ? "?" : ", ?");
		}
		return buf.append(')').toString();
	}

	/**
	 * Conditions for the set fields of the template, joined with AND, without a leading AND. With
	 * joinedTables false only columns of KMT_CERT (T1) are used, for a query on that table alone.
	 */
	public String generateSearchByTemplateFilterSQL(KLMCertificate template, boolean joinedTables) {
		StringBuffer buf = new StringBuffer();
		// Alias and key store name live in T3 and T2, which exist only in the joined query.
		if (joinedTables) {
			KeyMetaDataSQLFactory.addCondition(buf, "T3.ALIAS", template.getAlias());
			KeyMetaDataSQLFactory.addCondition(buf, "T2.KEYSTORENAME", template.getKeyStoreName());
		}
		KeyMetaDataSQLFactory.addCondition(buf, "T1.DESCRIPTION", template.getDescription());
		KeyMetaDataSQLFactory.addCondition(buf, "T1.ISSUERNAME", template.getIssuerName());
		KeyMetaDataSQLFactory.addCondition(buf, "T1.SUBJECTNAME", template.getSubjectName());
		// The result has no leading AND, so generateSQL joins it to the SELECT with AND.
		return buf.toString();
	}
}
