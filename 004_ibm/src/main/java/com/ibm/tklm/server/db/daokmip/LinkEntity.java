/*
 * Manages the KMIP Link attribute rows in KMT_KMIP_ATTR_LINK, which are keyed by source object
 * UUID and INDEX_ID. Creation goes to LinkFactory and lookup goes to LinkSearch. Delete and update
 * build their row filter with getNamedParametersMap from the source UUID and the index of the
 * link's first entry, so each touches only one indexed row. deleteByUuid removes every link row of
 * a source object.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Date;
import java.util.Iterator;

public class LinkEntity extends TklmEntity {

    public static final String TABLE_NAME = "KMT_KMIP_ATTR_LINK";
    public static final String COLUMN_MANAGED_OBJECT_UUID =
            "LINK_SOURCE_OBJECT_UUID";
    public static final String COLUMN_TYPE = "LINK_TYPE";
    public static final String COLUMN_TARGET_UUID =
            "LINK_TARGET_OBJECT_UUID";
    public static final String COLUMN_INDEX = "INDEX_ID";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
    private static final String CLASS_NAME = LinkEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    private static LinkEntity theInstance = null;

    private LinkEntity() {
    }

    public final static LinkEntity getInstance() {
        
        if (theInstance == null) {
            theInstance = new LinkEntity();
        }
        return theInstance;
    }

    public Link create(String objectUuid, Link link) throws TklmDataStoreException {
        final String methodName = "create(String, Link)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
                objectUuid, link);
        Link newLink = LinkFactory.getInstance().create(objectUuid, link);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, newLink);
        return newLink;
    }

    public Link lookup(String objectUuid) throws TklmDataStoreException {
        final String methodName = "lookup(String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, objectUuid);
        Link link = LinkSearch.getInstance().lookup(objectUuid);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, link);
        return link;
    }

    /**
     * Removes only the row that matches the source UUID and the index of the link's first entry.
     * Other indexed links of the same object remain.
     */
    public void delete(String objectUuid, Link link) throws TklmDataStoreException {
        final String methodName = "delete(String, Link)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, objectUuid,
                link);
        Delete delete = new Delete();
        delete.deleteByANDFilter(TABLE_NAME, null, this.getNamedParametersMap(objectUuid, link));
        debug.exit("klmstoreapi", CLASS_NAME, methodName);

    }

    /**
     * Writes only the entry returned by getEntryAt(0): its link type, its target UUID and the
     * current time formatted as UTC. That entry must exist and hold a Link.LinkValue, or the cast
     * fails. The method returns the object's link as re-read through LinkSearch after the update,
     * not the link that was passed in.
     */
    public Link update(String objectUuid, Link link) throws TklmDataStoreException {
        final String methodName = "update(String, Link)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, objectUuid,
                link);
        Link ans = null;
        NamedParameters updateThis = new NamedParameters();
        IndexedAttributeValue indexedAV = link.getEntryAt(0);
        updateThis.addParam(COLUMN_TYPE, ((Link.LinkValue) indexedAV.getAVI()).getLinkValue());
        updateThis.addParam(COLUMN_TARGET_UUID, ((Link.LinkValue) indexedAV.getAVI()).getUuidString());
        updateThis.addParam(COLUMN_LASTUPDATETIMESTAMP,
                TKLMUtil.formatDateToUTC(new Date()));
        Update update = new Update();
        update.execute(TABLE_NAME, null, updateThis, this.getNamedParametersMap(objectUuid, link));
        ans = LinkSearch.getInstance().lookup(objectUuid);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
        return ans;
    }

    /**
     * Matches only LINK_SOURCE_OBJECT_UUID, so every index of this source object goes. Rows in
     * which the object appears only as the target are not touched.
     */
    public void deleteByUuid(String uuid) throws TklmDataStoreException {
        final String methodName = "deleteByUuid(String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, uuid);
        NamedParameters params = new NamedParameters();
        params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
        Delete delete = new Delete();
        delete.deleteByANDFilter(TABLE_NAME, null, params);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
        return;
    }

    /**
     * Produces the filter LINK_SOURCE_OBJECT_UUID = objectUuid AND INDEX_ID = index. An entry with
     * index 2 gives INDEX_ID = 2, and a null index gives INDEX_ID = 0. A link with no entries
     * makes iter.next() throw NoSuchElementException.
     */
    private NamedParameters getNamedParametersMap(String objectUuid, Link link) {
        final String methodName = "getNamedParametersMap(String, Link)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        NamedParameters np = new NamedParameters();

        np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);
        Iterator<IndexedAttributeValue> iter = link.getIterator();
        int index = 0;
        Integer indexI = iter.next().getIndex();
        if (indexI != null) {
            index = indexI.intValue();
        }
        np.addParam(COLUMN_INDEX, index);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return np;

    }
}
