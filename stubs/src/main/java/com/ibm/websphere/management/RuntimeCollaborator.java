// Stand-in for the application server's runtime collaborator: base class of objects that the
// MBean factory exposes as MBeans.
package com.ibm.websphere.management;

public class RuntimeCollaborator {
}
