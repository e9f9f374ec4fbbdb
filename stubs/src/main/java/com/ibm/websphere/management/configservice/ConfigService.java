// Stand-in for the application server's configuration service: queries and reads configuration
// objects, named by ObjectNames, within an admin session.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.AdminException;

import javax.management.ObjectName;
import javax.management.QueryExp;

public interface ConfigService {

	ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
			throws AdminException;

	ObjectName[] resolve(Session session, ObjectName scope, String containmentPath) throws AdminException;

	Object getAttribute(Session session, ObjectName configObject, String attributeName, boolean withDefaults)
			throws AdminException;

	void discard(Session session) throws AdminException;
}
