/*
 * Maps key, certificate and UI templates to and from KMT_TEMPL rows. create and update build the
 * column values with addValues, whose toText turns the template's fields into Properties XML.
 * search turns each row back into a template through toTemplate, which parses that XML and picks
 * the class from the TYPE code, while searchByName returns the raw row as a TklmTemplate. typeOf,
 * applicationNameOf and versionOf pick the getter by class, so every template must be one of the
 * three classes.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Entry point for the templates of KMT_TEMPL. A row holds the template's name, its type (the
 * KLMTemplate TYPE_ code as text), application name and version; TEMPL holds the template's
 * values as a java.util.Properties XML document, keyed by the template class's property names
 * (keysize, keyAlg, keyType, activationDays, expirationDays, compromiseDays, retirementDays,
 * keyPolicyIDs or certPolicyIDs as comma separated lists; for a UI template each attribute's
 * default under its name, and its flags under name.enabled and name.visible).
 */
public class TemplateMetaDataEntity extends TklmEntity {

	private static final String CLASS_NAME = TemplateMetaDataEntity.class.getName();
	static final String TABLE_NAME = "KMT_TEMPL";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static TemplateMetaDataEntity theInstance = null;

	private TemplateMetaDataEntity() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized TemplateMetaDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new TemplateMetaDataEntity();
		}
		return theInstance;
	}

	/**
	 * The template with the given name, or null.
	 */
	public TklmTemplate searchByName(String templateName) throws TklmDataStoreException {
		final String methodName = "searchByName(templateName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, templateName);
		// Only the first matching row is used, so a name stored twice still yields one template.
		ResultSet rs = new Search().searchByName(TABLE_NAME, "", "TEMPLNAME", templateName);
		TklmTemplate template = null;
		try {
			if (rs != null && rs.next()) {
				template = new TklmTemplate();
				template.setUuid(rs.getString("UUID"));
				template.setName(rs.getString("TEMPLNAME"));
				template.setTemplateType(rs.getString("TYPE"));
				template.setApplicationName(rs.getString("APPNAME"));
				// The TEMPL XML is copied as text and is not parsed, unlike in search.
				template.setTemplate(rs.getString("TEMPL"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, template);
		return template;
	}

	/**
	 * The templates of the name (all when null) and type (any when null); an empty array when
	 * there is none.
	 */
	public KLMTemplate[] search(String templateName, String templateType) throws TklmDataStoreException {
		final String methodName = "search(templateName, templateType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { templateName, templateType });
		// Only non-null arguments become conditions, so two nulls leave the filter empty.
		NamedParameters filter = new NamedParameters();
		if (templateName != null) {
			filter.addParam("TEMPLNAME", templateName);
		}
		if (templateType != null) {
			filter.addParam("TYPE", templateType);
		}
		ResultSet rs = new Search().searchByANDFilter(TABLE_NAME, "", filter);
		List<KLMTemplate> found = new ArrayList<KLMTemplate>();
		try {
			while (rs != null && rs.next()) {
				// A row that fails to convert ends the whole search with a TklmDataStoreException.
				found.add(toTemplate(rs));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, found.size());
		return found.toArray(new KLMTemplate[found.size()]);
	}

	/**
	 * Stores the template and returns the UUID of its row. Only a UI template carries a name.
	 */
	public String create(KLMTemplate template) throws TklmDataStoreException {
		// A fresh UUID is made for every call, so creating the same template twice gives two rows.
		String uuid = UUIDFactory.getInstance().createUUID();
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", uuid);
		if (template instanceof KLMUITemplate && ((KLMUITemplate) template).getName() != null) {
			params.addParam("TEMPLNAME", ((KLMUITemplate) template).getName());
		} else {
			// Key and certificate templates, and a UI template without a name, get a NULL
			// TEMPLNAME; update then finds them by APPNAME and TYPE.
			params.addNullParam("TEMPLNAME");
		}
		// The int code is stored as text, and toTemplate parses it back with Integer.parseInt.
		params.addParam("TYPE", String.valueOf(typeOf(template)));
		addValues(params, template);
		new Insert().execute(TABLE_NAME, "", params);
		return uuid;
	}

	/**
	 * Rewrites the stored template: a UI template is found by its name, the others by their
	 * application name and type.
	 */
	public void update(KLMTemplate template) throws TklmDataStoreException {
		NamedParameters filter = new NamedParameters();
		// Same rule as create: a named UI template is matched by name only, any other template by
		// APPNAME and TYPE, so the filter matches every row with that pair.
		if (template instanceof KLMUITemplate && ((KLMUITemplate) template).getName() != null) {
			filter.addParam("TEMPLNAME", ((KLMUITemplate) template).getName());
		} else {
			filter.addParam("APPNAME", applicationNameOf(template));
			filter.addParam("TYPE", String.valueOf(typeOf(template)));
		}
		NamedParameters values = new NamedParameters();
		// TEMPLNAME and TYPE are not among the values, so they keep their stored content.
		addValues(values, template);
		new Update().execute(TABLE_NAME, "", values, filter);
	}

	/**
	 * Shared by create and update. APPNAME is written as NULL when absent, VERSION is the
	 * template's own version with no increment, and the timestamp is the current time.
	 */
	private void addValues(NamedParameters params, KLMTemplate template) throws TklmDataStoreException {
		String appName = applicationNameOf(template);
		if (appName != null) {
			params.addParam("APPNAME", appName);
		} else {
			params.addNullParam("APPNAME");
		}
		params.addParam("TEMPL", toText(template));
		params.addParam("VERSION", versionOf(template));
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * The key and certificate classes are tested first; any other template counts as UI.
	 */
	private static int typeOf(KLMTemplate template) {
		if (template instanceof KLMKeyTemplate) {
			return KLMTemplate.TYPE_KEY;
		}
		if (template instanceof KLMCertificateTemplate) {
			return KLMTemplate.TYPE_CERTIFICATE;
		}
		return KLMTemplate.TYPE_UI;
	}

	/**
	 * A template outside the three classes fails the final cast with a ClassCastException.
	 */
	private static String applicationNameOf(KLMTemplate template) {
		if (template instanceof KLMKeyTemplate) {
			return ((KLMKeyTemplate) template).getApplicationName();
		}
		if (template instanceof KLMCertificateTemplate) {
			return ((KLMCertificateTemplate) template).getApplicationName();
		}
		return ((KLMUITemplate) template).getApplicationName();
	}

	private static int versionOf(KLMTemplate template) {
		if (template instanceof KLMKeyTemplate) {
			return ((KLMKeyTemplate) template).getVersion();
		}
		if (template instanceof KLMCertificateTemplate) {
			return ((KLMCertificateTemplate) template).getVersion();
		}
		return ((KLMUITemplate) template).getVersion();
	}

	private KLMTemplate toTemplate(ResultSet rs) throws SQLException, TklmDataStoreException {
		Properties values = new Properties();
		String text = rs.getString("TEMPL");
		// A null or blank TEMPL leaves the properties empty, so numbers read as 0 and lists read
		// as empty.
		if (text != null && text.trim().length() > 0) {
			try {
				values.loadFromXML(new ByteArrayInputStream(text.getBytes("UTF-8")));
			} catch (IOException e) {
				// Malformed XML also lands here, because loadFromXML reports it as an IOException.
				throw new TklmDataStoreException(e);
			}
		}
		int type;
		try {
			// A NULL or non-numeric TYPE throws a NullPointerException or NumberFormatException
			// here, and the row is then read as a UI template.
			type = Integer.parseInt(rs.getString("TYPE").trim());
		} catch (RuntimeException e) {
			type = KLMTemplate.TYPE_UI;
		}
		String appName = rs.getString("APPNAME");
		int version = rs.getInt("VERSION");
		if (type == KLMTemplate.TYPE_KEY) {
			// Missing day counts and a missing key size become 0 through intOf; a row holding only
			// keysize 256 gives 256 and four zero day counts.
			KLMKeyTemplate template = new KLMKeyTemplate(intOf(values, "keysize"), values.getProperty("keyAlg"),
					intOf(values, "activationDays"), intOf(values, "expirationDays"), intOf(values, "compromiseDays"),
					intOf(values, "retirementDays"), listOf(values, "keyPolicyIDs"), appName);
			// keyType is not a constructor argument, so it is set afterwards; a missing one stays
			// null.
			template.setKeyType(values.getProperty("keyType"));
			template.setVersion(version);
			return template;
		}
		if (type == KLMTemplate.TYPE_CERTIFICATE) {
			KLMCertificateTemplate template = new KLMCertificateTemplate(intOf(values, "activationDays"),
					intOf(values, "expirationDays"), intOf(values, "compromiseDays"), intOf(values, "retirementDays"),
					listOf(values, "certPolicyIDs"), appName);
			template.setVersion(version);
			return template;
		}
		KLMUITemplate template = new KLMUITemplate();
		template.setName(rs.getString("TEMPLNAME"));
		template.setApplicationName(appName);
		template.setVersion(version);
		// Every key without a .enabled or .visible suffix is an attribute, and its flags are true
		// unless stored as false in any letter case. For owner=x and owner.enabled=FALSE this
		// builds owner with enabled false, visible true and default x.
		for (String key : values.stringPropertyNames()) {
			if (!key.endsWith(".enabled") && !key.endsWith(".visible")) {
				template.setAttributeDefinition(new KLMUITemplate.AttributeDefinition(key,
						!"false".equalsIgnoreCase(values.getProperty(key + ".enabled")),
						!"false".equalsIgnoreCase(values.getProperty(key + ".visible")), values.getProperty(key)));
			}
		}
		return template;
	}

	private static String toText(KLMTemplate template) throws TklmDataStoreException {
		Properties values = new Properties();
		if (template instanceof KLMKeyTemplate) {
			KLMKeyTemplate key = (KLMKeyTemplate) template;
			values.setProperty("keysize", String.valueOf(key.getKeysize()));
			// put skips null values, so a missing algorithm or key type is left out of the XML and
			// reads back as null.
			put(values, "keyAlg", key.getKeyAlg(""));
			put(values, "keyType", key.getKeyType());
			// Day counts are always written, so toTemplate reads them back exactly, 0 included.
			putDays(values, key.getActivationDays(), key.getExpirationDays(), key.getCompromiseDays(),
					key.getRetirementDays());
			putList(values, "keyPolicyIDs", key.getKeyPolicyIDs());
		} else if (template instanceof KLMCertificateTemplate) {
			KLMCertificateTemplate cert = (KLMCertificateTemplate) template;
			putDays(values, cert.getActivationDays(), cert.getExpirationDays(), cert.getCompromiseDays(),
					cert.getRetirementDays());
			putList(values, "certPolicyIDs", cert.getCertPolicyIDs());
		} else {
			KLMUITemplate ui = (KLMUITemplate) template;
			// Only attributes that have an entry in getDefaults are stored, and each gives three
			// properties. A null default makes setProperty throw NullPointerException, because
			// Properties rejects null values.
			for (Map.Entry<String, String> entry : ui.getDefaults().entrySet()) {
				values.setProperty(entry.getKey(), entry.getValue());
				values.setProperty(entry.getKey() + ".enabled", String.valueOf(ui.getIsEnabled(entry.getKey())));
				values.setProperty(entry.getKey() + ".visible", String.valueOf(ui.getIsVisible(entry.getKey())));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Written and decoded as UTF-8 so that non-ASCII values survive the round trip through
			// the text column.
			values.storeToXML(out, null, "UTF-8");
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new TklmDataStoreException(e);
		}
	}

	private static void put(Properties values, String key, String value) {
		if (value != null) {
			values.setProperty(key, value);
		}
	}

	private static void putDays(Properties values, int activation, int expiration, int compromise, int retirement) {
		values.setProperty("activationDays", String.valueOf(activation));
		values.setProperty("expirationDays", String.valueOf(expiration));
		values.setProperty("compromiseDays", String.valueOf(compromise));
		values.setProperty("retirementDays", String.valueOf(retirement));
	}

	/**
	 * Items are joined through their toString, so [a, b] becomes a,b. A null list writes nothing
	 * and an empty list writes an empty string; both read back as an empty list.
	 */
	private static void putList(Properties values, String key, Collection<?> list) {
		if (list != null) {
			StringBuilder text = new StringBuilder();
			for (Object item : list) {
				// An item that contains a comma splits into two items when listOf reads it back.
				text.append(text.length() == 0 ? "" : ",").append(item);
			}
			values.setProperty(key, text.toString());
		}
	}

	/** A missing or blank value reads as 0. */
	private static int intOf(Properties values, String key) throws TklmDataStoreException {
		String value = values.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new TklmDataStoreException(e);
		}
	}

	private static Collection<String> listOf(Properties values, String key) {
		String value = values.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return new ArrayList<String>();
		}
		// Items are not trimmed and trailing empty items are dropped, so "a, b," gives "a" and "
		// b". The copy into a new ArrayList lets callers change the result.
		return new ArrayList<String>(Arrays.asList(value.split(",")));
	}
}
