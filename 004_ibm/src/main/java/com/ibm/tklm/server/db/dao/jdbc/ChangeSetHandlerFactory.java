/*
 * Picks the change set handler class for a table name, comparing names without regard to case.
 * Five tables or table groups have dedicated handlers, and any other name falls through to
 * DefaultChangeSetHandler. Each call creates a new handler bound to the given name.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.server.db.dao.jdbc.changeset.AliasChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ClientChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.DefaultChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.DeviceChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.GroupChangeSetHandler;
import com.ibm.tklm.server.db.dao.jdbc.changeset.NullChangeSetHandler;

public class ChangeSetHandlerFactory {

    /**
     * tableName must not be null, because equalsIgnoreCase is called on it. The checks run in
     * order and the first match wins.
     */
    public static ChangeSetHandler getChangeSetHandler(String tableName) {

        // The changeset track table itself gets a null handler,
        // i.e. no changeset operations are generated on itself
        if (tableName.equalsIgnoreCase("KMT_CHANGESET_TRACK"))
            return new NullChangeSetHandler(tableName);
        if (tableName.equalsIgnoreCase("KMT_DEVICE"))
            return new DeviceChangeSetHandler(tableName);
        if (tableName.equalsIgnoreCase("KMT_GROUP"))
            return new GroupChangeSetHandler(tableName);
        // These three tables share one handler type.
        if (tableName.equalsIgnoreCase("KMT_KEYSTR_RN")
                || tableName.equalsIgnoreCase("KMT_CERTSTR_RN")
                || tableName.equalsIgnoreCase("KMT_KMIP_OBJECT_SECRET_DATA"))
            return new AliasChangeSetHandler(tableName);
        if (tableName.equalsIgnoreCase("KMT_CLIENT"))
            return new ClientChangeSetHandler(tableName);

        // Default type here
        return new DefaultChangeSetHandler(tableName);
    }

}
