/*
 * Fills a KLMChangeSet with the referenced UUID, a name alias and a byte copy of its parameters,
 * then passes it to ChangeSetFactory to be created. A subclass only names, through
 * getParameterName, the parameter whose value becomes the alias, and processChangeSet does the
 * rest. Custom properties are accepted but never stored, so getCustomProperty always returns null.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.ChangeSetFactory;

import java.io.UnsupportedEncodingException;

public abstract class AbstractSingleParamChangeSetHandler implements ChangeSetHandler {

    private final KMSDebug debug = KMSDebug.getDebug();
    private final String CLASS_NAME;
    private String tableName;

    /**
     * The table name is used only in trace and console output, not in the values set on the
     * changeset.
     */
    public AbstractSingleParamChangeSetHandler(String tableName) {
        this.tableName = tableName;

        // Class name used for debug logging.
        CLASS_NAME = getClass().getName();
    }

    /**
     * Method that must be implemented in the concrete classes in order to set the name alias.
     * 
     * @return the parameter name whose value becomes the name alias
     */
    public abstract String getParameterName();

    @Override
    public void addCustomProperty(String property, Object value) {
    //Dont do anything for now
    }

    @Override
    public Object getCustomProperty(String property) {
        //Dont do anything for now
        return null;
    }

    @Override
    public void processChangeSet(KLMChangeSet changeSet) throws KLMException {
        final String METHOD_NAME = "processChangeSet";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "tableName=" + this.tableName + " changeSet = " + changeSet);

        System.out.println("tableName=" + this.tableName + " changeSet = " + changeSet);
        if (changeSet.getParameters() != null) {
            if (changeSet.getParameters().getFilledParamMap() != null) {
                // The filled map takes priority, and the filter map is read only when the filled
                // map has no UUID entry.
                Object value = changeSet.getParameters().getFilledParamMap().get("UUID");
                if (value != null) {
                    System.out.println("UUID VALUE=" + value);
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "UUID VALUE=" + value);
                    changeSet.setReferencedUUID((String) value);
                }
                else {
                    value = changeSet.getParameters().getFilterParamMap().get("UUID");
                    if (value != null) {
                        System.out.println("UUID VALUE=" + value);
                        debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "UUID VALUE=" + value);
                        changeSet.setReferencedUUID((String) value);
                    }
                    
                }
                // The alias is read from the filled map only, never from the filter map. A
                // non-String value is logged but not stored. Example: with getParameterName
                // returning "ALIAS" and a filled map of {UUID="u1", ALIAS="k1"}, the referenced
                // UUID becomes u1 and the alias becomes k1.
                value = changeSet.getParameters().getFilledParamMap().get(getParameterName());
                if (value != null) {
                    System.out.println(getParameterName() + " VALUE=" + value);
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, getParameterName() + " VALUE=" + value);
                    if (value instanceof String)
                        changeSet.setReferencedNameAlias((String) value);
                }
            }
            try {
                // Stores the parameters' toString form as UTF-8 bytes. The fallback below encodes
                // with the platform default charset instead.
                changeSet.setReferencedObjectMap(changeSet.getParameters().toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                changeSet.setReferencedObjectMap(changeSet.getParameters().toString().getBytes());
            }
        }
        
        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "tableName=" + this.tableName + " changeSet = " + changeSet);
        // Runs even when the parameters are null, in which case the UUID, alias and object map are
        // left as they were.
        ChangeSetFactory.getInstance().createChangeSet(changeSet);
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }
}
