package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.server.db.dao.ChangeSetFactory;

import java.io.IOException;

/**
 * Unlike the single-parameter handler, this one records only the UUID, never a name alias, and
 * never falls back to the filter map.
 */
public class DefaultChangeSetHandler implements ChangeSetHandler {

	private String tableName;
	private final KMSDebug debug = KMSDebug.getDebug();

	public DefaultChangeSetHandler(String tableName) {
		this.tableName = tableName;
	}

	// in case children need to add some custom properties of different types
	// the default method does nothing
	public void addCustomProperty(String property, Object value) {
	}

	public Object getCustomProperty(String property) {
		return null;
	}

	public void processChangeSet(KLMChangeSet changeSet) throws KLMException {

		this.debug.trace("klmstoreapi", "DefaultChangeSetHandler",
				"processChangeSet()", "tableName=" + this.tableName
						+ " changeSet = " + changeSet);
		if (changeSet.getParameters() != null) {
			if (changeSet.getParameters().getFilledParamMap() != null) {
				Object value = changeSet.getParameters().getFilledParamMap()
						.get("UUID");
				if (value != null) {
					this.debug
							.trace("klmstoreapi",
									"DefaultChangeSetHandler",
									"processChangeSet()", "UUID VALUE="
											+ value);
					// toString accepts a UUID value of any type, so no cast is needed.
					changeSet.setReferencedUUID(value.toString());
				}
			}
			
			//Update the referenced ObjectMap from the change set parameters
			if (KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal() == changeSet
					.getOperationType()) {
				// Runs for DELETE only; an IOException is logged and ignored so the change set is
				// still created.
				try {
					changeSet.updateReferencedObjectMapFromParameters();
				} catch (IOException ee) {

					// should not be here, so skip it, so system failure not
					// occur.
					debug.error("klmstoreapi", "DefaultChangeSetHandler",
							"processChangeSet()", "Should not be here. Exception ignored to skip"
									+ "system failure. Not able to create byte[] from paremeters for change set");
				}
			}
			
		}
		// Always reached, including when the change set has no parameters.
		ChangeSetFactory.getInstance().createChangeSet(changeSet);
	}
}
