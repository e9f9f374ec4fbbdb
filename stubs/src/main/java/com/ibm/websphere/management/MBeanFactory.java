// Stand-in for the application server's MBean factory: makes a runtime collaborator visible as an
// MBean under an id, finds it by that id and removes it again.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

public interface MBeanFactory {

	/**
	 * Registers the collaborator as an MBean of the given type under the given id. The
	 * descriptor names the MBean's description file.
	 */
	ObjectName activateMBean(String type, RuntimeCollaborator collaborator, String id, String descriptor)
			throws AdminException;

	ObjectName findMBean(String id) throws InstanceNotFoundException;

	void deactivateMBean(ObjectName name) throws AdminException;
}
