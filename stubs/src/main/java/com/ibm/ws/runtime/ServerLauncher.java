// Stand-in for the application server's start: its EJB container deploys the server's stateless
// beans and binds their local homes, its naming service binds the data source (jdbc/sklmDS), the
// user registry and the default managed executor, its security service signs users in (JAAS
// "WSLogin") and sets the caller of each request, and its web container (Jetty) serves the web
// application over HTTPS. Everything it reads comes from $WAS_HOME/properties/sklm.properties.
//
//   java -cp target/classes:<classpath> com.ibm.ws.runtime.ServerLauncher <webapp folder> <keystore.p12> <password>
package com.ibm.ws.runtime;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.ws.security.common.auth.WSPrincipalImpl;
import com.ibm.ws.security.core.ContextManager;
import com.ibm.ws.security.core.ContextManagerFactory;
import com.ibm.ws.security.registry.FileRegistry;
import com.ibm.ws.security.registry.RegistryLoginModule;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.postgresql.ds.PGSimpleDataSource;

public class ServerLauncher {

	/** The beans: JNDI name of the local home, home interface, generated local wrapper, bean. */
	private static final String[][] BEANS = {
			{ "local:ejb/ejb/com/ibm/tklm/server/db/ejb/DataStoreLocalHome", "com.ibm.tklm.server.db.ejb.DataStoreLocalHome",
					"com.ibm.tklm.server.db.ejb.EJSLocalStatelessDataStore_49875295", "com.ibm.tklm.server.db.ejb.DataStoreBean" },
			{ "local:ejb/ejb/com/ibm/tklm/server/db/ejb/KMIPDataStoreLocalHome", "com.ibm.tklm.server.db.ejb.KMIPDataStoreLocalHome",
					"com.ibm.tklm.server.db.ejb.EJSLocalStatelessKMIPDataStore_804b3a8b", "com.ibm.tklm.server.db.ejb.KMIPDataStoreBean" },
			{ "local:ejb/ejb/com/ibm/tklm/server/db/ejb/TimerServiceLocalHome", "com.ibm.tklm.server.db.ejb.TimerServiceLocalHome",
					"com.ibm.tklm.server.db.ejb.EJSLocalStatelessTimerService_c35f3bae", "com.ibm.tklm.server.db.ejb.TimerServiceBean" },
			{ "local:ejb/ejb/com/ibm/tklm/server/api/InstanceServiceLocalHome", "com.ibm.tklm.server.api.InstanceServiceLocalHome",
					"com.ibm.tklm.server.api.EJSLocalStatelessInstanceService_522fae0a", "com.ibm.tklm.server.api.InstanceServiceBean" },
			{ "local:ejb/ejb/com/ibm/tklm/server/api/MultiMasterServiceLocalHome", "com.ibm.tklm.server.api.MultiMasterServiceLocalHome",
					"com.ibm.tklm.server.api.EJSLocalStatelessMultiMasterService_53cb8bf9", "com.ibm.tklm.server.api.MultiMasterServiceBean" } };

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void main(String[] args) throws Exception {
		String wasHome = System.getenv("WAS_HOME") != null ? System.getenv("WAS_HOME") : System.getProperty("WAS_HOME");
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(wasHome + "/properties/sklm.properties")) {
			props.load(in);
		}

		// naming: the data source, the user registry and the bean homes
		InitialContext ctx = new InitialContext();
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setServerNames(new String[] { props.getProperty("Hostname", "localhost") });
		ds.setPortNumbers(new int[] { Integer.parseInt(props.getProperty("TKLM_DB_PORT", "5432")) });
		ds.setDatabaseName(props.getProperty("TKLM_DB_NAME"));
		ds.setUser(props.getProperty("TKLM_DB_ADMIN"));
		ds.setPassword(props.getProperty("TKLM_DB_PASSWORD"));
		new org.eclipse.jetty.plus.jndi.Resource("jdbc/sklmDS", ds);
		NamingUtil.bind(ctx, "UserRegistry", new FileRegistry());
		for (String[] b : BEANS) {
			try {
				NamingUtil.bind(ctx, b[0], EJSContainer.getDefaultContainer().deployStatelessHome((Class) Class.forName(b[1]),
						(Class<? extends EJSLocalWrapper>) Class.forName(b[2]), Class.forName(b[3])));
			} catch (ClassNotFoundException e) {
				System.err.println("not deployed: " + b[0] + ": " + e);
			}
		}
		ExecutorService pool = Executors.newCachedThreadPool();
		ManagedExecutorService executor = (ManagedExecutorService) Proxy.newProxyInstance(ServerLauncher.class.getClassLoader(),
				new Class<?>[] { ManagedExecutorService.class }, (p, m, a) -> {
					try {
						return m.invoke(pool, a);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});

		// security: WSLogin checks the user registry
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return "WSLogin".equals(name) ? new AppConfigurationEntry[] { new AppConfigurationEntry(RegistryLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) } : null;
			}
		});

		// web container
		Server server = new Server();
		HttpConfiguration https = new HttpConfiguration();
		SecureRequestCustomizer secure = new SecureRequestCustomizer();
		secure.setSniHostCheck(false);
		https.addCustomizer(secure);
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(args[1]);
		ssl.setKeyStorePassword(args[2]);
		ServerConnector connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
		connector.setHost(props.getProperty("Hostname", "localhost"));
		connector.setPort(Integer.parseInt(System.getenv().getOrDefault("SKLM_HTTP_PORT", "9443")));
		server.addConnector(connector);

		// as the application server's web container does by default, a listener that fails is
		// logged and the application starts all the same
		WebAppContext webapp = new WebAppContext(args[0], "/SKLM") {
			public void callContextInitialized(ServletContextListener listener, ServletContextEvent event) {
				try {
					super.callContextInitialized(listener, event);
				} catch (Throwable t) {
					System.err.println("listener " + listener.getClass().getName() + " failed:");
					t.printStackTrace();
				}
			}
		};
		webapp.setParentLoaderPriority(true);
		webapp.setConfigurationClasses(new String[] { "org.eclipse.jetty.webapp.WebInfConfiguration",
				"org.eclipse.jetty.webapp.WebXmlConfiguration", "org.eclipse.jetty.plus.webapp.EnvConfiguration",
				"org.eclipse.jetty.plus.webapp.PlusConfiguration" });
		// the application's own java:comp names, bound before its listeners run
		webapp.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent event) {
				try {
					NamingUtil.bind(new InitialContext(), "java:comp/DefaultManagedExecutorService", executor);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// the caller of a request is the user whose REST session the request's authId names
		ContextManager security = ContextManagerFactory.getInstance();
		HandlerWrapper callers = new HandlerWrapper() {
			public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws java.io.IOException,
					javax.servlet.ServletException {
				String auth = req.getHeader("Authorization");
				Object user = auth != null && auth.length() > 20 ? webapp.getServletContext().getAttribute(auth.substring(20)) : null;
				if (user instanceof String) {
					Subject subject = new Subject();
					subject.getPrincipals().add(new WSPrincipalImpl((String) user));
					security.setCallerSubject(subject);
				}
				try {
					super.handle(target, base, req, res);
				} finally {
					security.setCallerSubject(null);
				}
			}
		};
		callers.setHandler(webapp);
		server.setHandler(callers);
		server.start();
		System.out.println("REST root: https://" + connector.getHost() + ":" + connector.getLocalPort() + "/SKLM/rest/");
		server.join();
	}
}
