package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * 
 * superclass responsible for initializing an AdminClient
 * 
 */
public class MBeanClient {

	private AdminService adminClient; // "local" admin client
	private AdminClient adminRemClient; // "remote" admin client
	private ObjectName nodeAgent; // name of the MBean to use
	private String mbeanName; // type of MBean the service implements
	/**
	 * Neither flag is reassigned in this class. useSoap is read only when useLocal is false.
	 */
	private boolean useLocal = true; // if true, use a local AdminClient
	private boolean useSoap = true; // if true, use SOAP as transport; if
									// false, use RMI; this is only used if
									// useLocal==false

	/*
	 * Parameters for soap connection
	 */
	private String connectorHost = "203.0.113.10";
	/**
	 * Host and port are used only to build the SOAP client properties.
	 */
	private String connectorPort = "8881";

	/**
	 * 
	 * Default constructor. Protected to prevent it from being invoked on its
	 * own.
	 * 
	 */
	protected MBeanClient() {

		// Nothing to do
	}

	/**
	 * 
	 * Constructor. Protected to prevent it from being invoked on its own.
	 * Instantiates a webSphere client for the MBean.
	 * 
	 * @param serviceName
	 *            name of the service used when instantiating the MBean on the
	 *            webSphere client
	 * @throws KLMException
	 */
	protected MBeanClient(String serviceName) throws KLMException {

		// For example, "KeyStoreService" becomes "KeyStoreServiceMBean", which getLocalClient
		// queries as "WebSphere:type=KeyStoreServiceMBean,*".
		mbeanName = serviceName + "MBean";

		// The lookup runs in the constructor, so a missing MBean makes the subclass getInstance
		// throw KLMException.
		if (useLocal) {
			getLocalClient();
		} else {
			getRemoteClient();
		}
	}

	/**
	 * 
	 * Invokes the MBean operation with the given arguments.
	 * 
	 * @param opName
	 *            name of the operation
	 * @param argv
	 *            arguments of the operation
	 * @param targv
	 *            signature of the operation
	 * @throws KLMException
	 */
	protected Object invoke(String opName, Object argv[], String targv[])
			throws KLMException {

		// Only these four checked exceptions are caught. Runtime exceptions from the admin client
		// pass through unwrapped and are not logged.
		Throwable excpt;

		try {
			Object resObj = null;
			if (useLocal) {
				resObj = adminClient.invoke(nodeAgent, opName, argv, targv);
				return resObj;
			} else {
				resObj = adminRemClient.invoke(nodeAgent, opName, argv,
						targv);
				return resObj;
			}
		} catch (InstanceNotFoundException e) {
			excpt = e;
		} catch (ConnectorException e) {
			excpt = e;
		} catch (MBeanException e) {
			excpt = e;
		} catch (ReflectionException e) {
			excpt = e;
		}

		// The failure is logged before rethrowing, so every caught failure appears on stdout even
		// if the caller handles it.
		System.out.println("MBeanClient.invoke: " + mbeanName + '.' + opName
				+ ": " + excpt.toString());

		// A KLMException thrown by the MBean operation arrives as the cause, for example of an
		// MBeanException. It is rethrown unwrapped so callers see the original exception.
		if (excpt.getCause() instanceof KLMException) {
			throw (KLMException) excpt.getCause();
		}

		throw new KLMException(excpt);
	}

	/**
	 * 
	 * Instantiate an AdminClient for a local MBean
	 * 
	 * @throws KLMException
	 */
	private void getLocalClient() throws KLMException {

		try {
			// The trailing ",*" matches MBeans of this type whatever their other key properties.
			String query = "WebSphere:type=" + mbeanName + ",*";
			
			adminClient = AdminServiceFactory.getAdminService();
			
			ObjectName queryName = new ObjectName(query);
			// A null query expression keeps every name that matches the pattern.
			Set s = adminClient.queryNames(queryName, null);

			if (s.isEmpty()) {
				throw new KLMException("Can't find the MBean " + mbeanName);
			}

			Iterator it = s.iterator();

			// With several matches the first from the iterator is used. Set order is not defined,
			// so which MBean is picked is not fixed.
			nodeAgent = (ObjectName) it.next();

			if (it.hasNext()) {
				System.out.println("getRemoteClient: Got more than one reply to query \""
								+ query + "\", using first one");
			}
			
		} catch (Exception ex) {
			// Every failure, including the not-found KLMException above, is wrapped in a new
			// KLMException.
			throw new KLMException(ex);
		}
	}

	/**
	 * 
	 * Instantiate an AdminClient for a remote MBean
	 * 
	 * @throws KLMException
	 */
	private void getRemoteClient() throws KLMException {

		// The connection is created before the query. Connection failures throw KLMException from
		// the factory methods.
		if (useSoap) {
			adminRemClient = getRemoteSoapClient();
		} else {
			adminRemClient = getRemoteRMIClient();
		}

		try {
			String query = "WebSphere:type=" + mbeanName + ",*";
			ObjectName queryName = new ObjectName(query);
			Set s = adminRemClient.queryNames(queryName, null);

			if (s.isEmpty()) {
				throw new KLMException("Can't find the MBean " + mbeanName);
			}

			Iterator it = s.iterator();

			nodeAgent = (ObjectName) it.next();

			if (it.hasNext()) {
				System.out.println("getRemoteClient: Got more than one reply to query \""
								+ query + "\", using first one");
			}

		} catch (ConnectorException e) {
			System.out.println("getRemoteClient: " + e.toString());
			throw new KLMException(e);
		} catch (MalformedObjectNameException e) {
			System.out.println("getRemoteClient: " + e.toString());
		}
	}

	private AdminClient getRemoteSoapClient() throws KLMException {

		Properties props = new Properties();

		props.setProperty("host", connectorHost);
		props.setProperty("port", connectorPort);
		props.setProperty("type", "SOAP");
		props.setProperty("cacheDisabled", "false");

		try {
			return AdminClientFactory.createAdminClient(props);

		} catch (ConnectorException e) {
			System.out.println("getRemoteSoapClient: failed; host="
					+ connectorHost + ", port=" + connectorPort + ": "
					+ e.toString());
			throw new KLMException(e);
		}
	}

	/**
	 * The RMI client always targets localhost and ignores connectorHost and connectorPort.
	 */
	private AdminClient getRemoteRMIClient() throws KLMException {

		Properties props = new Properties();

		// create props for an RMI connection
		props.setProperty("host", "localhost");
		props.setProperty("port", "2809");
		props.setProperty("type", "RMI");
		AdminClient client = null;
		try {
			client = AdminClientFactory.createAdminClient(props);
			return client;
		} catch (ConnectorException e) {
			throw new KLMException(e);
		}
	}
}
