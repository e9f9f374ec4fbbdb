/*
 * Stores the Link attribute of a managed object, one row per link value in LinkEntity.TABLE_NAME,
 * keyed by the owning object UUID. create walks the link's entries in iterator order and numbers
 * them from 0, whatever indexes they carried. It returns a new Link that holds the same values
 * under those new indexes.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Date;
import java.util.Iterator;

/**
 * Writes the links of an object to KMT_KMIP_ATTR_LINK, one row per link, indexed in order.
 */
class LinkFactory {
	private static LinkFactory factory = null;

	private static final String className = LinkFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static LinkFactory getInstance() {
		if (factory == null) {
			factory = new LinkFactory();
		}
		return factory;
	}

	/**
	 * Returns a Link holding the stored entries with the indexes they were stored under. A null
	 * link gives null.
	 */
	Link create(String objectUuid, Link link) throws TklmDataStoreException {
		final String methodName = "create(String, Link)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid, link });
		if (link == null) {
			return null;
		}
		Link response = new Link();
		// Numbering restarts at 0 on every call. For example, entries that carried indexes 3 and 7
		// are stored, and returned, as 0 and 1.
		int selectedIndex = 0;
		for (Iterator<IndexedAttributeValue> iter = link.getIterator(); iter.hasNext();) {
			IndexedAttributeValue indexedAV = iter.next();
			// Every entry must hold a Link.LinkValue; any other value type makes this cast throw
			// ClassCastException.
			Link.LinkValue value = (Link.LinkValue) indexedAV.getAVI();
			NamedParameters np = new NamedParameters();
			np.addParam(LinkEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
			np.addParam(LinkEntity.COLUMN_TYPE, value.getLinkValue());
			np.addParam(LinkEntity.COLUMN_TARGET_UUID, value.getUuidString());
			np.addParam(LinkEntity.COLUMN_INDEX, selectedIndex);
			// Each row takes its own timestamp at the moment it is inserted.
			np.addParam(LinkEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
			new Insert().execute(LinkEntity.TABLE_NAME, "", np);
			// The post-increment gives the response entry the same index the row was stored with,
			// then advances the counter for the next link.
			response.addEntry(new IndexedAttributeValue(selectedIndex++, value));
		}
		debug.exit("klmstoreapi", className, methodName, response);
		return response;
	}
}
