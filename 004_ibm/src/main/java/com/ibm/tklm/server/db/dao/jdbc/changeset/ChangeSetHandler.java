package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;

/**
 * This interface is responsible to create the appropriated {@link KLMChangeSet} object
 * 
 * 
 * 
 */
public abstract interface ChangeSetHandler {

    /**
	 * Process the {@link KLMChangeSet} to gather information from the operation
     * 
     * @param changeSet
	 * @throws KLMException
     */
	public void processChangeSet(KLMChangeSet changeSet) throws KLMException;

    /**
	 * Allows to add custom properties to the {@link ChangeSetHandler}. This may help for specific changeset handler
     * behaviors.
     * 
     * @param property
     * @param value
     */
    public void addCustomProperty(String property, Object value);

    /**
     * Returns the added custom property to this {@link ChangeSetHandler}
     * 
     * @param property
     */
    public Object getCustomProperty(String property);

}
