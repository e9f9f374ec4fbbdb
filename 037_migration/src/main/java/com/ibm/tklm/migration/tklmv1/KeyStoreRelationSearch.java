/*
 * Reads rows of the KMT_KEYSTR_RN table through Search.searchByANDFilter and turns each row into a
 * TklmKeyStoreRelation via processRow, which also decrypts the stored key password. One lazily
 * created instance is shared through getInstance. searchByAlias filters on alias and key store id,
 * returns a two-slot array padded with null, and rejects more than two matches. searchByKeyId
 * filters on the key UUID and returns an array sized to the matches, or null when there are none.
 * Both close the statement and result set in a finally block.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Searches the key store relation table.
 */

class KeyStoreRelationSearch {

   private static final String CLASS_NAME = com.ibm.tklm.migration.tklmv1.KeyStoreRelationSearch.class.getName();   

   private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();

   private static KeyStoreRelationSearch theInstance = null;

   private KeyStoreRelationSearch() {
      
   }

   /**
    * This method allows to get the single instance of the this class.
    */
   public static KeyStoreRelationSearch getInstance () {
      // The instance is created on the first call and the same object is returned afterwards.
      if (theInstance == null) {
          theInstance = new KeyStoreRelationSearch();
      }
      return theInstance;
   }
    /**
     * This logger is used only for the exiting trace in searchByAlias, and only when FINER is
     * loggable.
     */
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    /**
     * This method gets a list of objects of type KLMKeyStoreRelation extent
     * that has the alias property equal to keyAlias and the keyStoreId equal to
     * keystoreId.
     *
     * @param keyAlias
     *            The alias of the object(s) to be retrieved.
     * @param keystoreId
     *            The key store id of the object(s) to be retrieved.
     * @return An array containing all the objects found with the specified
     *         alias for the key store matching the provided keyStoreId.
     */
    public TklmKeyStoreRelation[] searchByAlias( String keyAlias,
                                              String keystoreId) throws TklmDataStoreException {

        debug.entry("klmstoreapi", CLASS_NAME, "searchByAlias(keyAlias)", new Object[] { keyAlias });
        

        Search dbSearch = new Search();
        ResultSet rs = null;
        NamedParameters whereClause = new NamedParameters();

        // Both parameters are combined with AND, so a row must match the alias and the key store
        // id.
        whereClause.addParam( KeyStoreRelation.COLUMN_ALIAS, keyAlias );
        whereClause.addParam( KeyStoreRelation.COLUMN_KEYSTOREID, keystoreId );

        rs = dbSearch.searchByANDFilter(KeyStoreRelation.TABLE_NAME, "", whereClause);

        // The array always has two slots. No match gives [null, null], and one match gives [match,
        // null].
        TklmKeyStoreRelation[] searchResults = new TklmKeyStoreRelation[]
                                                                      { null, null };
        try {

            Collection<TklmKeyStoreRelation> result = new ArrayList<TklmKeyStoreRelation>( 2 );

            while (rs.next()) {
                result.add( processRow( rs ) );
            }

            // Validate searchResults.
            if (result.size() > 2) { throw new TklmDataStoreException(
                                                                            "Unexpected number of keys found" ); }

            // The size check above runs before this copy, so count stays within the two slots. For
            // example, three rows throw before anything is copied.
            if (result.size() > 0) {
                Iterator<TklmKeyStoreRelation> iterator = result.iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    searchResults[count] = iterator.next();
                    count++;
                }
            }

        } catch (SQLException ex) {
            // If the handler returns normally, the method goes on to return whatever slots were
            // filled before the error.
            com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByAlias(keyAlias)",
                                                                 ex);
        }

        finally {
            try {
                if( rs != null )
                {
                    // getStatement is called while the result set is still open, because JDBC
                    // makes it throw on a closed result set. Closing the statement also closes its
                    // result set, which makes the following close a no-op.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            }
            catch ( SQLException ex )
            {
                com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler( CLASS_NAME, "searchByAlias(keyAlias)", ex );
            }  
        }

        if (trcLogger.isLoggable(java.util.logging.Level.FINER)) {
          trcLogger.exiting(CLASS_NAME, "searchByAlias(keyAlias)");
        }
        debug.exit("klmstoreapi", CLASS_NAME, "searchByAlias(keyAlias)", searchResults);
        return searchResults;

    }

    /**
     * This method gets a list of objects of type KLMKeyStoreRelation extent
     * that has keyStoreRef that have the same key id as this object.
     *
     * @param keyId
     *            The value of the key id to be used in the search.
     * @return An array containing all the objects found with the specified key
     *         identifier.
     */
    public TklmKeyStoreRelation[] searchByKeyId(String keyId) throws TklmDataStoreException {
        debug.entry("klmstoreapi", CLASS_NAME, "searchByKeyId (String)",new Object[] { keyId });
        

        Search dbSearch = new Search();
        ResultSet rs = null;
        NamedParameters whereClause = new NamedParameters();

        whereClause.addParam( KeyStoreRelation.COLUMN_KEYGUID, keyId );

        rs = dbSearch.searchByANDFilter(KeyStoreRelation.TABLE_NAME, "", whereClause);

        // Stays null when no row matches, so callers such as KeyStoreRelation.lookupKeyId receive
        // null rather than an empty array.
        TklmKeyStoreRelation[] searchResults = null;

        try {

            Collection<TklmKeyStoreRelation> result = new ArrayList<TklmKeyStoreRelation>();

            while (rs.next()) {
                result.add( processRow( rs ) );
            }

            // Validate searchResults.
            if (result.size() > 0) {
                // The array is sized to exactly the rows read. For example, three matching rows
                // give a length-3 array.
                searchResults = new TklmKeyStoreRelation[result.size()];
                Iterator<TklmKeyStoreRelation> iterator = result.iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    searchResults[count] = iterator.next();
                    count++;
                }
            }

        } catch (SQLException ex) {
            com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, "searchByKeyId (String)",ex);
        }

        finally {
            try {
                if( rs != null )
                {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            }
            catch ( SQLException ex )
            {
                com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler( CLASS_NAME, "searchByKeyId (String)", ex );
            }
        }

        debug.exit("klmstoreapi", CLASS_NAME, "searchByKeyId (String)", new Object[]
                                                                                 { searchResults });
        return searchResults;

    }

    /**
     * Maps the current row by column name. A TklmDataStoreException thrown here is not caught by
     * the callers' SQLException handler, so it ends the search, while their finally block still
     * closes the statement.
     */
    private TklmKeyStoreRelation processRow( ResultSet rs ) throws SQLException, TklmDataStoreException {
        debug.entry("klmstoreapi", CLASS_NAME, "processRow(rs)");
        TklmKeyStoreRelation o = new TklmKeyStoreRelation();
        
        o.setAlias( rs.getString( KeyStoreRelation.COLUMN_ALIAS ));
        o.setKeyStoreId( rs.getString( KeyStoreRelation.COLUMN_KEYSTOREID ));
        // JDBC getInt returns 0 when the column is SQL NULL.
        o.setDeviceType( rs.getInt( KeyStoreRelation.COLUMN_DEVICE_TYPE ));

        String pwdPropValue = rs.getString( KeyStoreRelation.COLUMN_KEYPASSWORD );
        // Only a stored password is decrypted. A NULL column leaves the relation's password unset.
        if( pwdPropValue != null )
        {
            String pwd = null;
            try
            {
                pwd = com.ibm.tklm.common.util.EncryptionManager.getInstance().decrypt( pwdPropValue );
            }
            catch ( com.ibm.tklm.common.util.EncryptionException e )
            {
                debug.trace("klmstoreapi", CLASS_NAME, "processRow(rs)", e);
                throw new TklmDataStoreException( e );
            }
            o.setPassword(pwd);
        }
        // The UUID column holds the key id that searchByKeyId filters on.
        o.setUuid( rs.getString( KeyStoreRelation.COLUMN_KEYGUID ));
        debug.exit("klmstoreapi", CLASS_NAME, "processRow(rs)", o);
        return o;
    }
    
}
