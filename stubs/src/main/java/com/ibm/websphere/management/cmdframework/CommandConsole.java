// Stand-in for the application server's admin console (its scripting client), one command a run:
//
//   java -cp <classpath> com.ibm.websphere.management.cmdframework.CommandConsole
//       -username <user> -password <password> <command name> -<param> <value> ...
//
// It signs in to the running server's admin service over its JMX connector on localhost, port
// WAS_ADMIN_PORT (variable, system property, else $WAS_HOME/properties/sklm.properties), and makes
// that server this JVM's admin service. The command comes from the server's command provider,
// TKLMCommandProvider, which the host registers; each given parameter is declared optional (a
// command checks its required ones itself), set, and the command run. It prints the result or the
// exception, and exits 1 when the run left either an exception or warnings (a failed command's).
// No parameter metadata ships, so a value's type follows its name: y/n flags are characters,
// counts integers, and attribute lists ("name=value,name=value") properties; others are strings.
package com.ibm.websphere.management.cmdframework;

import com.ibm.tklm.commands.TKLMCommandProvider;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.exception.AdminException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
		CommandMetadata metadata = new CommandMetadata(name);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (; i < args.length; i += 2) {
			String param = args[i].substring(1);
			String value = i + 1 < args.length ? args[i + 1] : "";
			metadata.addParameter(param, false);
			values.put(param, CHARACTERS.contains(param) ? (Object) Character.valueOf(value.isEmpty() ? '\0' : value.charAt(0))
					: INTEGERS.contains(param) ? (Object) Integer.valueOf(value) : PROPERTIES.contains(param) ? properties(value) : value);
		}

		connection.setProperty("host", "localhost");
		connection.setProperty("port", adminPort());
		AdminCommand command;
		try {
			AdminClient client = AdminClientFactory.createAdminClient(connection);
			AdminServiceFactory.connect(client);
			CommandMgr.registerProvider(new TKLMCommandProvider(), Collections.singletonList(metadata));
			command = CommandMgr.getCommandMgr(client).createCommand(name);
			for (Map.Entry<String, Object> e : values.entrySet()) {
				command.setParameter(e.getKey(), e.getValue());
			}
		} catch (AdminException | CommandException e) {
			System.out.println(e);
			System.exit(1);
			return;
		}
		command.execute();
		CommandResult result = command.getCommandResult();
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
