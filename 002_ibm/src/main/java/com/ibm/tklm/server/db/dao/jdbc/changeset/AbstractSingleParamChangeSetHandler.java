/*
 * Fills in a change set's references before storing it through the ChangeSetFactory singleton, for
 * object types identified by one parameter. The UUID is taken from the filled parameter map, or
 * from the filter map when the filled map has none. The subclass supplies the parameter key
 * through getParameterName, and a String value under that key becomes the name alias. Delete
 * operations also rebuild the referenced object map from the parameters.
 */
package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.ChangeSetFactory;

import java.io.IOException;

/**
 * This class handles the propagation and management of object changes for classes only
 * having one identifying parameter
 */
public abstract class AbstractSingleParamChangeSetHandler  implements ChangeSetHandler {

	private final KMSDebug debug = KMSDebug.getDebug();
	private String tableName;
	private final String CLASS_NAME;

	public AbstractSingleParamChangeSetHandler(String tableName) {
		this.tableName = tableName;
		// getClass() yields the concrete subclass, so log entries name the actual handler rather
		// than this abstract class.
		this.CLASS_NAME = this.getClass().getName();
	}

	// in case children need to add some custom properties of different types
	// the default method does nothing
	public void addCustomProperty(String property, Object value) {
	}

	/**
	 * Always null here; subclasses override both property methods to keep custom values.
	 */
	public Object getCustomProperty(String property) {
		return null;
	}

	public void processChangeSet(KLMChangeSet changeSet) throws KLMException {
		String METHOD_NAME = "processChangeSet";

		this.debug.entry("klmstoreapi", this.CLASS_NAME, METHOD_NAME);
		this.debug.trace("klmapi", this.CLASS_NAME, METHOD_NAME, "tableName=" + this.tableName + " changeSet = " + changeSet);
		// With null parameters no references are set, but the change set is still created below.
		if (changeSet.getParameters() != null) {
			if(changeSet.getParameters().getFilledParamMap() != null) {
				Object uuidvalue = changeSet.getParameters().getFilledParamMap().get("UUID");
				if (uuidvalue != null) {
					this.debug.trace("klmstoreapi", this.CLASS_NAME, METHOD_NAME,
							"UUID VALUE=" + uuidvalue);
					changeSet.setReferencedUUID((String) uuidvalue);
				} else {
					uuidvalue = changeSet.getParameters().getFilterParamMap().get("UUID");
					if (uuidvalue != null) {
						this.debug.trace("klmstoreapi", this.CLASS_NAME, METHOD_NAME,
								"UUID VALUE=" + uuidvalue);

						changeSet.setReferencedUUID((String) uuidvalue);
					}

				}
				// Only a String value becomes the alias; a value of any other type is traced and
				// then ignored.
				Object value = changeSet.getParameters().getFilledParamMap().get(this.getParameterName());
				if (value != null) {
					this.debug.trace("klmstoreapi", this.CLASS_NAME, METHOD_NAME, this.getParameterName()
							+ " VALUE=" + value);
					if (value instanceof String) {
						changeSet.setReferencedNameAlias((String) value);
					}
				}				
			}
			
			//Update the referenced ObjectMap from the change set parameters
			if(KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal()==changeSet.getOperationType()) {
				try {
					changeSet.updateReferencedObjectMapFromParameters();
				}catch(IOException ee){
					
					//should not be here, so skip it, so system failure not occur.
					debug.error("klmstoreapi", CLASS_NAME, "processChangeSet()", "Should not be here. Exception ignored to skip"
							+ "system failure. Not able to create byte[] from paremeters for change set");
				}
			}
		}
		this.debug.trace("klmapi", this.CLASS_NAME, METHOD_NAME, "tableName=" + this.tableName + " changeSet = " + changeSet);
		ChangeSetFactory.getInstance().createChangeSet(changeSet);
		
		this.debug.exit("klmstoreapi", this.CLASS_NAME, METHOD_NAME);
	}

	public abstract String getParameterName();

}
