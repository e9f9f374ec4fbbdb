// Stand-in for the application server's in-process admin service: the MBean server of this
// process together with the node and process names it runs under.
package com.ibm.websphere.management;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public interface AdminService {

	String getNodeName();

	String getProcessName();

	Set queryNames(ObjectName name, QueryExp query);

	Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException;
}
