package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Entry point for the templates of KMT_TEMPL.
 */
public class TemplateMetaDataEntity extends TklmEntity {

	private static final String CLASS_NAME = TemplateMetaDataEntity.class.getName();
	static final String TABLE_NAME = "KMT_TEMPL";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static TemplateMetaDataEntity theInstance = null;

	private TemplateMetaDataEntity() {
	}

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
		ResultSet rs = new Search().searchByName(TABLE_NAME, "", "TEMPLNAME", templateName);
		TklmTemplate template = null;
		try {
			if (rs != null && rs.next()) {
				template = new TklmTemplate();
				template.setUuid(rs.getString("UUID"));
				template.setName(rs.getString("TEMPLNAME"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, template);
		return template;
	}
}
