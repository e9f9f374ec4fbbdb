package com.ibm.sklm.server.migrate.v2v.v25v26;

import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;

/**
 * Backs up KMT_KMIP_OBJECT_SECRET_DATA from a 2.5 source. The files say no more of this table than of the others, so its
 * rows are backed up as the generic handler does: LAST_UPDATE_TIMESTAMP is left empty and every
 * other column is read as is.
 */
public class SecretDataBackupHandler25_26 extends GenericIgnoreLastUpdateTimestampDataHandler {
}
