/*
 * Fills a KLMChangeSet with the referenced UUID and a byte copy of its parameters, then hands it
 * to ChangeSetFactory for creation. It sets no name alias and has no debug tracing. Custom
 * properties are ignored.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.ChangeSetFactory;

import java.io.UnsupportedEncodingException;

/**
 * This class implements the single processChangeSet behavior for default handler
 * 
 * 
 */
public class DefaultChangeSetHandler implements ChangeSetHandler {

    private String tableName;

    public DefaultChangeSetHandler(String tableName) {
        this.tableName = tableName;
    }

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
        System.out.println("tableName=" + this.tableName + " changeSet = " + changeSet);
        if (changeSet.getParameters() != null) {
            if (changeSet.getParameters().getFilledParamMap() != null) {
                // Only the filled map is checked. A UUID present only in the filter map is not
                // recorded here.
                Object value = changeSet.getParameters().getFilledParamMap().get("UUID");
                if (value != null) {
                    System.out.println("UUID VALUE=" + value);
                    changeSet.setReferencedUUID((String) value);
                }
            }
            try {
                // UTF-8 bytes of the parameters' toString form. The catch falls back to the
                // platform default charset.
                changeSet.setReferencedObjectMap(changeSet.getParameters().toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                changeSet.setReferencedObjectMap(changeSet.getParameters().toString().getBytes());
            }
        }
        // Called whether or not parameters exist, so a changeset with null parameters is created
        // with no UUID or object map set here.
        ChangeSetFactory.getInstance().createChangeSet(changeSet);
    }
}
