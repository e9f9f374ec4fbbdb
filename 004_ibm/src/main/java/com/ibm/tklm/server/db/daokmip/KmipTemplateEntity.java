/*
 * Stores and reads KMIP templates in the KMT_KMIP_OBJECT_TEMPLATE table through one lazily created
 * shared instance. Creation goes to KmipTemplateFactory and reads go to KmipTemplateSearch. A
 * lookup by name first resolves the name to a UUID through ObjectNameSearch, keeps it only if it
 * is a template UUID, and then loads the template by that UUID. Deletion clears the attribute rows
 * held by the other entity classes before it removes the template row itself. The class also
 * reports whether any live template is newer than the last backup, and it rewrites the owner value
 * in both template tables.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class KmipTemplateEntity implements KmipEntityInterface {

    public static final String TABLE_NAME = "KMT_KMIP_OBJECT_TEMPLATE";
    public static final String COLUMN_UUID = "UUID";
    public static final String COLUMN_OWNER = "OWNER";
    public static final String COLUMN_VERSION = "VERSION";
    
    /**
     * A row comes back when a template has no DESTROYDATE and either LASTBACKUPDATE is null or the
     * template's INITIAL_DATE is later than it. The two tables are joined with no join condition,
     * so each template is compared with every KMT_BACKUP row, and an empty KMT_BACKUP yields no
     * rows at all. FETCH FIRST ROW ONLY stops at the first match, because only existence is used.
     */
    private static final String EXIST_TEMPLATE_WITH_NO_BACKUP_SQL_QUERY = "SELECT " + TABLE_NAME + "." + COLUMN_UUID +
            " FROM " + TABLE_NAME + ", " + "KMT_BACKUP" +
            " WHERE " + TABLE_NAME + "." + "DESTROYDATE" + " IS NULL" +
            " AND ((" + "KMT_BACKUP" + "." + "LASTBACKUPDATE" + " IS NULL)" +
            " OR (" + TABLE_NAME + "." + "INITIAL_DATE" + " > " + "KMT_BACKUP" + "." + "LASTBACKUPDATE" + "))" +
            " FETCH FIRST ROW ONLY ";

    private static final String CLASS_NAME = KmipTemplateEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    private static KmipTemplateEntity theInstance = null;

    private KmipTemplateEntity() {
    }

    /**
     * The instance is built on the first call and returned on every later call.
     */
    public final static KmipTemplateEntity getInstance() {

        if (theInstance == null) {
            theInstance = new KmipTemplateEntity();
        }
        return theInstance;
    }

    public KMIPTemplate create(Attribute[] attr) throws TklmDataStoreException {        
        return KmipTemplateFactory.getInstance().create(attr);
    }
    
     public KMIPTemplate create(KMIPTemplate cs) throws TklmDataStoreException {        
        return KmipTemplateFactory.getInstance().create(cs);
    }
     
    /**
     * Nothing is deleted when the template has no UUID. Each attribute table is cleared by UUID
     * only when the in-memory template holds that attribute, so the set of child deletes depends
     * on which attributes were loaded into the object.
     */
    public void delete(KMIPTemplate thisTemplate ) throws TklmDataStoreException {
        String myUuid = thisTemplate.getUUID();
        if (myUuid != null) {
            ApplicationSpecificInformation asi =
                    thisTemplate.getApplicationSpecificInformation();
            if ( asi  != null ) {
                ApplicationSpecificInformationEntity.getInstance().deleteByUuid(myUuid);
            }
            ObjectGroup og = thisTemplate.getObjectGroups();
            if ( og != null ) {
                ObjectGroupEntity.getInstance().deleteByUuid(myUuid);
            }
            
            Parameters cryptoP = thisTemplate.getParameters();
            if ( cryptoP != null ) {
                CryptoParametersEntity.getInstance().deleteByUuid(myUuid);
            }
            
            HashMap<String, Custom> customs = thisTemplate.getCustoms();
            if ( customs != null ) {
                 CustomAttributeEntity.getInstance().deleteByUuid(myUuid);
            }
            
            Name names = thisTemplate.getNames();
            if ( names != null ) {
                ObjectNameEntity.getInstance().deleteByUuid(myUuid);
            }
            
            AlternativeName altNames = thisTemplate.getAlternativeNames();
            if ( altNames != null ) {
                // Only delete if altNames is not null
                AlternativeNameEntity.getInstance().deleteByUuid(myUuid);
                   
            }
            // The template row is removed last, after all of its attribute rows.
            Delete delete = new Delete();
            delete.delete(TABLE_NAME, null, COLUMN_UUID, myUuid);
        }
    }

    @Override
    public KMIPTemplate lookup(String nameOrUuid, String lookupType) throws TklmDataStoreException {
        // NAME is the default. The enum lookup must match a constant name exactly, so null, a
        // differently cased value or an unknown string such as "bogus" all end up as a name
        // lookup.
        LOOKUP_TYPE type = LOOKUP_TYPE.NAME;
        try {
            type = LOOKUP_TYPE.valueOf(lookupType);
        } catch (Exception exp) {
            // use name
        }
        // Every type other than NAME is handled as a UUID lookup.
        if (type == LOOKUP_TYPE.NAME) {
            return this.lookupByName(nameOrUuid); 
        
        } else {
            return this.lookupByUuid(nameOrUuid);
            
        }
    }

    
    /**
     * Two steps: resolve the text name to a template UUID, then load the full template. The result
     * stays null when the name is unknown or resolves to a non-template UUID.
     */
    public KMIPTemplate lookupByName(String templateName) throws TklmDataStoreException {
       final String methodName = "lookupByName(String)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName, templateName);
       KMIPTemplate template = null;
        // Get the UUID first
   
       String uuidS = lookupUuid(templateName); 
       if ( uuidS != null ) {
           KmipTemplateSearch search = KmipTemplateSearch.getInstance();
           template = search.lookupByUuid(uuidS);
       }
       debug.exit("klmstoreapi", CLASS_NAME, methodName, template);
       return template;
      
    }
    
    /**
     * Same two steps as the text version, but the match is made on a Name attribute object instead
     * of a plain string.
     */
    public KMIPTemplate lookupByName(Name templateName) throws TklmDataStoreException {
       final String methodName = "lookupByName(Name)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName, templateName);
       KMIPTemplate template = null;
        // Get the UUID first
   
       String uuidS = lookupUuid(templateName); 
       if ( uuidS != null ) {
           KmipTemplateSearch search = KmipTemplateSearch.getInstance();
           template = search.lookupByUuid(uuidS);
       }
       debug.exit("klmstoreapi", CLASS_NAME, methodName, template);
       return template;
      
    }
    

    /**
     * Passes the UUID straight to KmipTemplateSearch, without the K_TEMPLATE prefix check that the
     * name lookups apply.
     */
    public KMIPTemplate lookupByUuid(String objectUuid) throws TklmDataStoreException {
       final String methodName = "lookupByUuid(String)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName, objectUuid);
       KmipTemplateSearch search = KmipTemplateSearch.getInstance();
	   KMIPTemplate template = null;
       template = search.lookupByUuid(objectUuid);
       debug.exit("klmstoreapi", CLASS_NAME, methodName, template);
       return template;
    }
    
    /**
     * The name table is shared by all object kinds. A name that resolves to "K_TEMPLATE-1" is
     * returned as is, while one that resolves to a UUID with any other prefix yields null.
     */
    public String lookupUuid(String templateName) throws TklmDataStoreException {
       final String methodName = "lookupUuid(String)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName, templateName);
       ObjectNameSearch oSearch = ObjectNameSearch.getInstance();
       String uuidS = oSearch.lookupByTextName(templateName);
        // Only names that belong to a template count
        if ((uuidS != null) && !uuidS.startsWith("K_TEMPLATE")) {
           uuidS = null;
        }
       debug.exit("klmstoreapi", CLASS_NAME, methodName, uuidS);               
       return uuidS;
    }
    
    /**
     * Applies the same K_TEMPLATE prefix filter as the text-name variant, but uses
     * ObjectNameSearch.lookupByName with a Name object.
     */
    public String lookupUuid(Name templateName) throws TklmDataStoreException {
       final String methodName = "lookupUuid(String)";
       debug.entry("klmstoreapi", CLASS_NAME, methodName, templateName);
       ObjectNameSearch oSearch = ObjectNameSearch.getInstance();
       String uuidS = oSearch.lookupByName(templateName);
        if ((uuidS != null) && !uuidS.startsWith("K_TEMPLATE")) {
           uuidS = null;
        }
       debug.exit("klmstoreapi", CLASS_NAME, methodName, uuidS);               
       return uuidS;
    }
   
    /**
     * Runs the fixed query with an empty parameter set. A null result set gives false; otherwise
     * the answer is whether a first row exists.
     */
    public boolean existTemplateWithNoBackup() throws TklmDataStoreException {
        final String methodName = "existTemplateWithNoBackup ()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Search search = new Search();
        String sql = EXIST_TEMPLATE_WITH_NO_BACKUP_SQL_QUERY;
        NamedParameters filterParams = new NamedParameters();
        ResultSet rs = search.executeSQL(sql, filterParams);
	    if ( rs == null) {
	        return false;
	    }
	    try {
            return rs.next();
        } catch (SQLException sqlException) {
            // If the handler returns instead of throwing, control falls through to the final
            // return false.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            // The finally block still runs after return rs.next(), so the statement and the result
            // set are closed on every path that got a result set.
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        return false;
    }
    
    /**
     * Replaces every OWNER equal to oldThumb with newThumb, first in KMT_KMIP_OBJECT_TEMPLATE and
     * then in KMT_KMIP_OBJECT_TEMPLATE_BODY. The row counts are only traced, and no commit or
     * rollback is issued here.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb)
        throws TklmDataStoreException {

        final String methodName = "updateObjectOwnerValue";
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
		int updatedRows=0;
	    int updatedRow=0;	
        String updateOwnerSQL = "UPDATE " + TABLE_NAME
                + " SET " + COLUMN_OWNER + "=? WHERE " + COLUMN_OWNER + "=?";
			
        String updateOwnerSQL1 = "UPDATE KMT_KMIP_OBJECT_TEMPLATE_BODY SET OWNER=? WHERE OWNER=?";				
				
				
        try {
            stmt = Utils.createPreparedStatement(updateOwnerSQL);
            // Parameter 1 is the SET value (the new owner) and parameter 2 is the WHERE value (the
            // old owner), matching the placeholder order in the SQL.
            stmt.setString(1, newThumb);
            stmt.setString(2, oldThumb);
            updatedRows = stmt.executeUpdate();
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                    "updated " + updatedRows + " rows.");
			
			// The body table gets its own statement, which runs only after the first update
			// succeeded.
			stmt1 = Utils.createPreparedStatement(updateOwnerSQL1);
			stmt1.setString(1, newThumb);
            stmt1.setString(2, oldThumb);
			updatedRow = stmt1.executeUpdate();	
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                    "updated " + updatedRow + " rows.");			
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
				if (stmt1 != null) {
					stmt1.close();
				}
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
    }    

}
