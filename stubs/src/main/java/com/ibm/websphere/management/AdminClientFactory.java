// Stand-in for the application server's admin client factory. The client connects through the
// JDK's JMX remote (RMI) connector to host:port given in the properties, with "username" and
// "password" as credentials when a user is given; the "type" property is not looked at.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AdminClientFactory {

	private AdminClientFactory() {
	}

	public static AdminClient createAdminClient(Properties props) throws ConnectorException {
		String host = props.getProperty("host");
		String port = props.getProperty("port");
		Map<String, Object> env = new HashMap<String, Object>();
		String user = props.getProperty("username");
		if (user != null) {
			env.put(JMXConnector.CREDENTIALS, new String[] { user, props.getProperty("password") });
		}
		try {
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
			JMXConnector connector = JMXConnectorFactory.connect(url, env);
			return new JmxAdminClient(connector.getMBeanServerConnection());
		} catch (IOException | SecurityException e) {
			throw new ConnectorException("cannot connect to " + host + ":" + port, e);
		}
	}

	private static class JmxAdminClient implements AdminClient {

		private final MBeanServerConnection connection;

		JmxAdminClient(MBeanServerConnection connection) {
			this.connection = connection;
		}

		public Set queryNames(ObjectName name, QueryExp query) throws ConnectorException {
			try {
				return connection.queryNames(name, query);
			} catch (IOException e) {
				throw new ConnectorException(e);
			}
		}

		public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
				throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException {
			try {
				return connection.invoke(name, operationName, params, signature);
			} catch (IOException e) {
				throw new ConnectorException(e);
			}
		}
	}
}
