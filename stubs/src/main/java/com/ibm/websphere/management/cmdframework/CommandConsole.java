// Stand-in for the application server's admin console (its scripting client), one command a run:
//
//   java -cp <classpath> com.ibm.websphere.management.cmdframework.CommandConsole
//       -username <user> -password <password> <command name> -<param> <value> ...
//
// It signs in to the running server's admin service over its JMX connector on localhost, port
// WAS_ADMIN_PORT (variable, system property, else $WAS_HOME/properties/sklm.properties), and has
// the server's command runner (CommandMgr.Runner) run the command there, as the signed-in user,
// with the command provider that the host registers, TKLMCommandProvider. It prints the result or
// the exception, and exits 1 when the run left either an exception or warnings (a failed
// command's). No parameter metadata ships, so a value's type follows its name: y/n flags are
// characters, counts integers, and attribute lists ("name=value,name=value") properties; others
// are strings.
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.AdminException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.ObjectName;

public final class CommandConsole {

	private static final List<String> CHARACTERS = Arrays.asList("v", "confirm", "replica");
	private static final List<String> INTEGERS = Arrays.asList("port", "outputCount", "index", "validity");
	private static final List<String> PROPERTIES = Arrays.asList("attributes", "attrValue", "entry");

	private CommandConsole() {
	}

	public static void main(String[] args) throws Exception {
		Properties connection = new Properties();
		int i = 0;
		for (; i + 1 < args.length && (args[i].equals("-username") || args[i].equals("-password")); i += 2) {
			connection.setProperty(args[i].substring(1), args[i + 1]);
		}
		if (i >= args.length) {
			System.err.println("usage: CommandConsole -username <user> -password <password> <command name> -<param> <value> ...");
			System.exit(2);
		}
		String name = args[i++];
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (; i < args.length; i += 2) {
			String param = args[i].substring(1);
			String value = i + 1 < args.length ? args[i + 1] : "";
			values.put(param, CHARACTERS.contains(param) ? (Object) Character.valueOf(value.isEmpty() ? '\0' : value.charAt(0))
					: INTEGERS.contains(param) ? (Object) Integer.valueOf(value) : PROPERTIES.contains(param) ? properties(value) : value);
		}

		connection.setProperty("host", "localhost");
		connection.setProperty("port", adminPort());
		CommandResult result;
		try {
			AdminClient client = AdminClientFactory.createAdminClient(connection);
			ObjectName runner = (ObjectName) client.queryNames(new ObjectName("WebSphere:type=CommandRunner,*"), null).iterator().next();
			result = (CommandResult) client.invoke(runner, "run", new Object[] { name, values },
					new String[] { String.class.getName(), Map.class.getName() });
		} catch (MBeanException e) {
			System.out.println(e.getTargetException());
			System.exit(1);
			return;
		} catch (AdminException | JMException e) {
			System.out.println(e);
			System.exit(1);
			return;
		}
		if (result.getResult() != null) {
			System.out.println(result.getResult());
		}
		if (!result.isSuccessful()) {
			System.out.println(result.getException().getLocalizedMessage());
		}
		System.exit(result.isSuccessful() && result.getWarnings().isEmpty() ? 0 : 1);
	}

	private static Properties properties(String value) {
		Properties props = new Properties();
		for (String pair : value.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return props;
	}

	private static String adminPort() throws Exception {
		String port = System.getenv().getOrDefault("WAS_ADMIN_PORT", System.getProperty("WAS_ADMIN_PORT"));
		if (port == null) {
			String wasHome = System.getenv().getOrDefault("WAS_HOME", System.getProperty("WAS_HOME"));
			Properties sklm = new Properties();
			try (InputStream in = new FileInputStream(wasHome + "/properties/sklm.properties")) {
				sklm.load(in);
			}
			port = sklm.getProperty("WAS_ADMIN_PORT");
		}
		return port;
	}
}
