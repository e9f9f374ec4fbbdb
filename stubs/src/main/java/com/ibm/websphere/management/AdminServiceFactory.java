// Stand-in for the application server's admin service factory. The admin service is this JVM's
// platform MBean server; the node name is the local host name and the process name the JVM's
// runtime name. The MBean factory registers each collaborator as a model MBean
// "WebSphere:type=<type>,name=<id>,node=<node>,process=<process>" whose operations are the
// methods of the collaborator's interface named like the type; the descriptor file is not read.
// An operation runs as the caller that the host set on the calling thread, else (over a JMX
// connector) as the subject the connector authenticated.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.runtime.ConnectionManager;
import com.ibm.ws.security.core.ContextManager;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.util.Hashtable;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;
import javax.security.auth.Subject;

public class AdminServiceFactory {

	private static final LocalAdminService adminService = new LocalAdminService();
	private static final LocalMBeanFactory mbeanFactory = new LocalMBeanFactory();

	private AdminServiceFactory() {
	}

	public static AdminService getAdminService() {
		return adminService;
	}

	public static MBeanFactory getMBeanFactory() {
		return mbeanFactory;
	}

	private static class LocalAdminService implements AdminService {

		private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		private final String nodeName;
		/**
		 * The process name here is the JVM's runtime name, which on common JVMs has the form
		 * pid@host, whereas WebSphere's getProcessName gives the configured server name, such as
		 * server1, so ObjectNames built from it carry a different process key here.
		 */
		private final String processName = ManagementFactory.getRuntimeMXBean().getName();

		/**
		 * The node name comes from the local host name, with the loopback host name as a fallback,
		 * whereas WebSphere's getNodeName gives the node name from its configuration, which need
		 * not match any host name.
		 */
		LocalAdminService() {
			String host;
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				host = InetAddress.getLoopbackAddress().getHostName();
			}
			nodeName = host;
		}

		public String getNodeName() {
			return nodeName;
		}

		public String getProcessName() {
			return processName;
		}

		public Set queryNames(ObjectName name, QueryExp query) {
			return server.queryNames(name, query);
		}

		public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
				throws InstanceNotFoundException, MBeanException, ReflectionException {
			return server.invoke(name, operationName, params, signature);
		}
	}

	private static class LocalMBeanFactory implements MBeanFactory {

		public ObjectName activateMBean(String type, RuntimeCollaborator collaborator, String id, String descriptor)
				throws AdminException {
			Class<?> mbeanInterface = null;
			for (Class<?> c = collaborator.getClass(); c != null && mbeanInterface == null; c = c.getSuperclass()) {
				for (Class<?> i : c.getInterfaces()) {
					if (i.getSimpleName().equals(type)) {
						mbeanInterface = i;
					}
				}
			}
			if (mbeanInterface == null) {
				throw new AdminException(collaborator.getClass().getName() + " does not implement " + type);
			}
			Hashtable<String, String> keys = new Hashtable<String, String>();
			keys.put("type", type);
			keys.put("name", id);
			keys.put("node", adminService.getNodeName());
			keys.put("process", adminService.getProcessName());
			try {
				ObjectName name = new ObjectName("WebSphere", keys);
				Method[] methods = mbeanInterface.getMethods();
				ModelMBeanOperationInfo[] ops = new ModelMBeanOperationInfo[methods.length];
				for (int i = 0; i < methods.length; i++) {
					ops[i] = new ModelMBeanOperationInfo(methods[i].getName(), methods[i]);
				}
				RequiredModelMBean mbean = new RequiredModelMBean(new ModelMBeanInfoSupport(
						collaborator.getClass().getName(), type, null, null, ops, null)) {
					public Object invoke(String op, Object[] params, String[] signature) throws MBeanException, ReflectionException {
						ContextManager security = ContextManagerFactory.getInstance();
						Subject caller = security.getCallerSubject();
						if (caller == null) {
							security.setCallerSubject(Subject.getSubject(AccessController.getContext()));
						}
						ConnectionManager.begin();
						try {
							return super.invoke(op, params, signature);
						} finally {
							ConnectionManager.end();
							if (caller == null) {
								security.setCallerSubject(null);
							}
						}
					}
				};
				mbean.setManagedResource(collaborator, "ObjectReference");
				adminService.server.registerMBean(mbean, name);
				return name;
			} catch (JMException | InvalidTargetObjectTypeException e) {
				throw new AdminException(e, "activation of " + id + " failed");
			}
		}

		public ObjectName findMBean(String id) throws InstanceNotFoundException {
			Set<ObjectName> names;
			try {
				names = adminService.server.queryNames(new ObjectName("WebSphere:name=" + id + ",*"), null);
			} catch (JMException e) {
				throw new InstanceNotFoundException(id);
			}
			if (names.isEmpty()) {
				throw new InstanceNotFoundException(id);
			}
			return names.iterator().next();
		}

		public void deactivateMBean(ObjectName name) throws AdminException {
			try {
				adminService.server.unregisterMBean(name);
			} catch (JMException e) {
				throw new AdminException(e, "deactivation of " + name + " failed");
			}
		}
	}
}
