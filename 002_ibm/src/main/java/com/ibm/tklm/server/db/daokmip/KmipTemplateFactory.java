/*
 * Inserts a new KMIP template as one row of the template table and then stores its multi valued
 * attributes. create(Attribute[]) merges the given attributes into an empty KMIPTemplate and
 * passes it on to create(KMIPTemplate). That method builds the named parameters for the main row
 * from a freshly made UUID, version 0, the algorithm and length, and the single valued attributes
 * added by KmipEntityUtils. The UUID and version are set on the template only after the main row
 * is inserted, and before createMultivaluedAttributes is called with it. The algorithm and length
 * column names are the ones KmipTemplateSearch reads back.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

/**
 * Stores new KMIP templates in KMT_KMIP_OBJECT_TEMPLATE, with their multi valued attributes in
 * the attribute tables.
 */
class KmipTemplateFactory {
	private static KmipTemplateFactory factory = null;

	private static final String className = KmipTemplateFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static KmipTemplateFactory getInstance() {
		if (factory == null) {
			factory = new KmipTemplateFactory();
		}
		return factory;
	}

	KMIPTemplate create(Attribute[] attrs) throws TklmDataStoreException {
		final String methodName = "create(Attribute[])";
		debug.entry("klmstoreapi", className, methodName, new Object[] { attrs });
		KMIPTemplate template = new KMIPTemplate();
		// A null array still yields a stored template, with a new UUID and no attributes.
		if (attrs != null) {
			template.merge(attrs);
		}
		template = create(template);
		debug.exit("klmstoreapi", className, methodName, template);
		return template;
	}

	/**
	 * Gives the template a new UUID and version 0, stores it and returns the same instance.
	 */
	KMIPTemplate create(KMIPTemplate template) throws TklmDataStoreException {
		final String methodName = "create(KMIPTemplate)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { template });
		if (template == null) {
			return null;
		}
		String uuid;
		try {
			// A KLMException from UUID creation is rethrown as TklmDataStoreException, the only
			// checked exception this method declares.
			uuid = UUIDFactory.getInstance().createUUID(UUIDFactory.PREFIX_KMIP_TEMPLATE);
		} catch (KLMException e) {
			throw new TklmDataStoreException((Exception) e);
		}
		NamedParameters np = new NamedParameters();
		np.addParam(KmipTemplateEntity.COLUMN_UUID, uuid);
		np.addParam(KmipTemplateEntity.COLUMN_VERSION, 0);
		Algorithm alg = template.getAlgorithm2();
		// The algorithm column goes into the insert only when both the attribute and its value are
		// present; otherwise the column is left out of the parameters.
		if (alg != null && alg.getValue() != null) {
			np.addParam(KmipTemplateSearch.COLUMN_ALGORITHM, alg.getValue().getValue());
		}
		Length len = template.getLength2();
		if (len != null && len.getValue() != null) {
			np.addParam(KmipTemplateSearch.COLUMN_CRYPTO_LENGTH, len.getValue().getValue());
		}
		KmipEntityUtils.appendSinglevaluedAttributes(np, template);
		// The main row is written before the template is changed, so a failed insert leaves the
		// caller's template without a UUID.
		new Insert().execute(KmipTemplateEntity.TABLE_NAME, "", np);

		template.setUUID(uuid);
		template.setVersion(0);
		// Runs after setUUID and setVersion, so the template it receives already carries the
		// stored UUID and version 0.
		KmipEntityUtils.createMultivaluedAttributes(template);

		debug.exit("klmstoreapi", className, methodName, template);
		return template;
	}
}
