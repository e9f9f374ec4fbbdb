package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

/**
 * Stores the digest values of a managed object in KMT_KMIP_ATTR_DIGEST, one row per value, each
 * under its own INDEX_ID slot.
 */
class DigestFactory {
  private static DigestFactory factory = null;
  private static final String className = DigestFactory.class.getName();
  private final KMSDebug debug = KMSDebug.getDebug();

  private static int retryLimit;
  private static final int RETRYLIMITDEFAULT = 4;

  private static int maxMultiValues;
  private static final int MAX_MULTI_VALUES = 32;

  private static final int INVALID_INDEX = -1;

  /**
   * Returns the instance of the Factory class
   * 
   * @return DigestFactory
   */
  public static DigestFactory getInstance() {
    if (factory == null) {
      factory = new DigestFactory();
    }
    return factory;
  }

  /**
   * Create the Digest values of an object
   * 
   * @param objectUuid
   *            UUID of the parent object
   * @param digest
   *            digest values for the object
   * @throws TklmDataStoreException
   *             exception encountered while adding Digest in database
   * 
   * @return Digest
   */
  Digest create(String objectUuid, Digest digest) throws TklmDataStoreException {
    // Returns null for a null digest. Otherwise returns a new Digest holding each stored value
    // with the INDEX_ID it was given, which may differ from the index it arrived with.
    String methodName = "create(String, Digest)";
    Digest response = new Digest();

    if (digest == null) {
      return null;
    }

    debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid, digest.toString() });

    NamedParameters params = getQueryNamedParametersMap(objectUuid);

    // Both limits are read again on every call and kept in static fields. A missing or non-numeric
    // setting falls back to its default.
    String retryLimitS = null;
    try {
      retryLimitS = (String) DataStoreConfig.getInstance().get("mv.attribute.retry.constraint");
    } catch (TklmDataStoreException tdse) {
      // Ignore this error. The next line will catch this situation and keep going with default value of 4.
    }
    if (retryLimitS == null) {
      retryLimit = RETRYLIMITDEFAULT;
    } else {
      try {
        retryLimit = Integer.parseInt(retryLimitS);
      } catch (NumberFormatException nfe) {
        retryLimit = RETRYLIMITDEFAULT;
      }
    }

    String maxMultiValuesS = null;
    try {
      maxMultiValuesS = (String) DataStoreConfig.getInstance().get("mv.attribute.max.values");
    } catch (TklmDataStoreException tdse) {
      // Ignore this error. The next line will catch this situation and keep going with default value of 32.
    }
    if (maxMultiValuesS == null) {
      maxMultiValues = MAX_MULTI_VALUES;
    } else {
      try {
        maxMultiValues = Integer.parseInt(maxMultiValuesS);
      } catch (NumberFormatException nfe) {
        maxMultiValues = MAX_MULTI_VALUES;
      }
    }

    // Rows come back highest INDEX_ID first, so the gap search walks downward from maxMultiValues.
    // With the default 32 and stored indexes 5, 4, 3, the first check is 32 - 5 > 1, so 6 is
    // chosen. Only a slot just above a stored index is picked. Free slots below the lowest stored
    // index are not used, and with no gap TooManyValuesException is thrown.
    String[] orderBy = {"INDEX_ID", " DESC "};
    ResultSet rs = null;
    int insertTries = 0;
    Iterator<IndexedAttributeValue> iter = null;
    iter = digest.getIterator();
    // Stays true only while no stored row has been seen. In that case every value is inserted in
    // one pass at consecutive indexes 0, 1, 2 and so on. Otherwise one value is inserted per pass.
    boolean tabulaRasa = true;
    int prevIndex = maxMultiValues;
    int selectedIndex = INVALID_INDEX;
    // Holds a value taken from the iterator that has not been stored yet, so a retry reuses it.
    IndexedAttributeValue pending = null;
    while (pending != null || iter.hasNext()) {
      // Each pass, including each retry, searches again so the slot choice sees rows added since
      // the last attempt. The finally block clears rs to force this.
      if (rs == null) {
        try {
          rs = new Search().searchByANDFilter("KMT_KMIP_ATTR_DIGEST", null, params, orderBy, 0);
        } catch (TklmDataStoreException tdse) {
          debug.trace("klmstoreapi", className, methodName, tdse);
          // A failed search is treated like an empty result, which selects index 0.
          rs = null;
        }
        prevIndex = maxMultiValues;
        selectedIndex = INVALID_INDEX;
      }
      try {
        boolean haveRow = false;

        try {
          haveRow = (rs != null && rs.next());
        } catch (SQLException exception) {
          // No rows...
        }
        if (haveRow) {
          // There is at least one row. Look for a gap.
          do {
            tabulaRasa = false;
            int currentIndex = rs.getInt("INDEX_ID");
            if ((prevIndex - currentIndex) > 1) {
              // We have found a gap. This is the preferred location for the new value.
              selectedIndex = currentIndex + 1;
              break;
            }
            prevIndex = currentIndex;
          } while (rs.next());
        } else {
          // The result set is empty, use the zero (first) position.
          selectedIndex = 0;
        }
        if (selectedIndex == INVALID_INDEX) {
          // There are too many values, exit with an exception.
          throw new TooManyValuesException("CTGKM1531E");
        }

        NamedParameters np = new NamedParameters();

        np.addParam("MANAGED_OBJECT_UUID", objectUuid);

        do {
          IndexedAttributeValue indexedAV = (pending != null) ? pending : iter.next();
          pending = indexedAV;
          np.addParam("DIGEST_VALUE", Digest.toHexString(((Digest.DigestValue) indexedAV.getAVI()).getDigest()));
          int hashingAlgorithm = ((Digest.DigestValue) indexedAV.getAVI()).getValue();
          np.addParam("HASHING_ALGORITHM", hashingAlgorithm);
          np.addParam("INDEX_ID", selectedIndex);
          int keyFormat = ((Digest.DigestValue) indexedAV.getAVI()).getFormat();
          np.addParam("KEY_FORMAT", keyFormat);
          np.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));
          Insert insert = new Insert();
          insert.execute("KMT_KMIP_ATTR_DIGEST", "", np);

          // Add the assigned index to the response and prepare to move on to the next value.
          response.addEntry(new IndexedAttributeValue(selectedIndex++, indexedAV.getAVI()));
          pending = null;

        } while (iter.hasNext() && tabulaRasa);

      } catch (SQLException sqlException) {
        String sqlState = sqlException.getSQLState();
        System.err.println("SQLState = " + sqlState);
        sqlException.printStackTrace();
        // The default handler runs only for states other than 23505 and only while the shared try
        // counter is below 2. If it returns, another pass starts.
        if (!"23505".equals(sqlState) && ++insertTries < 2) {
          Utils.defaultSqlExceptionHandler(DigestFactory.class.getName(), methodName, sqlException);
        }
        pending = null;
        continue;
      } catch (TklmDataStoreException tklmException) {
        Throwable t = tklmException.getCause();
        if (t != null && t instanceof SQLException) {
          SQLException sqlException = (SQLException) t;
          String sqlState = sqlException.getSQLState();
          // Unique constraint violation: retry with a freshly selected index
          if ("23505".equals(sqlState) == true) {
            // With the default limit of 4, duplicate-key failures start a new pass until the
            // shared counter reaches 4. At that point the exception is rethrown.
            if (++insertTries < retryLimit) {
              continue;
            }
          }
        }
        throw tklmException;
      } finally {
        try {
          if (rs != null) {
            // Under JDBC, closing the statement also closes its result set, so the statement is
            // taken from rs before anything is closed.
            rs.getStatement().close();
            rs.close();
          }
        } catch (SQLException sqlException) {
          // ignore
        }
        rs = null;
      }
      // Reached only when a pass ends without an exception. Another pass starts while values
      // remain to be stored.
      continue;
    }

    debug.exit("klmstoreapi", className, methodName, (response == null) ? null : response.toString());

    return response;
  }

  /**
   * Add all of the required parameters to the map
   * 
   * @param objectUuid
   *            UUID from the Managed Object table
   * @return map NamedParameter object
   */
  private NamedParameters getQueryNamedParametersMap(String objectUuid) {
    String methodName = "getQueryNamedParametersMap(String)";
    debug.entry("klmstoreapi", className, methodName);

    NamedParameters np = new NamedParameters();

    // The filter limits the search to the rows of this one managed object.
    np.addParam("MANAGED_OBJECT_UUID", objectUuid);

    return np;
  }
}
