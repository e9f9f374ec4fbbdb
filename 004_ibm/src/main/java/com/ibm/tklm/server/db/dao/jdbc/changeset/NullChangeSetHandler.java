package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;

/**
 * This Class is a *null* handler for the change sets, we dont want to store the change sets for some DAOs, then this
 * class is called when the caller dont want to creat change sets for this DAO
 * 
 * 
 */
public class NullChangeSetHandler implements ChangeSetHandler {

    private String tableName;

    public NullChangeSetHandler(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Properties are discarded, and getCustomProperty always returns null.
     */
    @Override
    public void addCustomProperty(String property, Object value) {
        //Intentionally empty        
    }

    @Override
    public Object getCustomProperty(String property) {
        //Intentionally empty
        return null;
    }

    /**
     * Only prints the change set. Nothing is stored and the parameters are not read, so no
     * referenced fields are set.
     */
    @Override
    public void processChangeSet(KLMChangeSet changeSet) throws KLMException {
        System.out.println("NULL changeset tableName=" + this.tableName + " changeSet = " + changeSet);
    }
}
