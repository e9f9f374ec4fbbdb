/*
 * Writes one KMT_KMIP_ATTR_CERTISSUER row per issuer alternative name of a certificate, each
 * tagged with its certificate uuid, a running index and a UTC timestamp;
 * CertIssuerAltNameEntity.create calls it.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Date;
import java.util.Iterator;

class CertIssuerAltNameFactory {
	private static CertIssuerAltNameFactory factory = null;

	private static final String className = CertIssuerAltNameFactory.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	/**
	 * Fixed when the factory is first built; decides whether the entry trace shows the issuer or a
	 * mask.
	 */
	private boolean  shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
	public static CertIssuerAltNameFactory getInstance() {
		if (factory == null) {
			factory = new CertIssuerAltNameFactory();
		}
		return factory;
	}



	Issuer create(String objectUuid, 
			Issuer issuer ) throws TklmDataStoreException{
		
		final String methodName = "create(String, Issuer)";
		if (issuer == null) {
			return null;
		}

		if( shouldDisplaySecretTags ) {
			debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid , issuer.toString()});
		} else {
			debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid , "******"});
		}
		
		Iterator<IndexedAttributeValue> iter = issuer.getIterator();
		// Indices start at 0 with no search of existing rows. For example, names a and b become
		// rows 0 and 1.
		int selectedIndex = 0;
		
		
		// Rows are written only when the attribute's iterator has at least one entry, yet the
		// names come from getIssuerANs on the value, not from that iterator.
		if(iter.hasNext()){
			NamedParameters np = new NamedParameters();
			np.addParam(CertIssuerAltNameEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
			
			Issuer.IssuerValue issuerValue = (Issuer.IssuerValue) (Object) issuer.getValue();
			
			// One row per alternative name, indexed in order
			for (Iterator<String> altNamesIte = issuerValue.getIssuerANs().iterator(); altNamesIte.hasNext();) {
				String altName = altNamesIte.next();
				
				np.addParam(CertIssuerAltNameEntity.COLUMN_ATTR_ALTERNATIVE_NAME, altName);
				
				np.addParam(CertIssuerAltNameEntity.COLUMN_INDEX, selectedIndex++);
			
				// Each row gets its own UTC timestamp, taken just before its insert.
				np.addParam(CertIssuerAltNameEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
				Insert insert = new Insert();
				insert.execute(CertIssuerAltNameEntity.TABLE_NAME, "", np);
			}
		}
			
		debug.exit("klmstoreapi", className, methodName, (issuer == null? null : issuer.toString()));
		// The input issuer is returned as it is; the indices used are not written back into it.
		return issuer;	
	}
}
