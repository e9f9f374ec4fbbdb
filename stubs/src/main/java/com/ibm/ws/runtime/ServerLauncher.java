// Stand-in for the application server's start: its EJB container deploys the server's stateless
// beans and binds their local homes, its naming service binds the data source (jdbc/sklmDS), the
// user registry and the default managed executor, its security service signs users in (JAAS
// "WSLogin") and sets the caller of each request, its web container (Jetty, with its JSP engine)
// serves the web application over HTTPS and signs UI users in with the application's form login,
// and its admin service opens a JMX connector on WAS_ADMIN_PORT whose callers sign in the same way
// and runs the admin commands that they send (the command runner, with TKLMCommandProvider).
// Everything it reads comes from $WAS_HOME/properties/sklm.properties.
//
//   java -cp target/classes:<classpath> com.ibm.ws.runtime.ServerLauncher <webapp folder> <keystore.p12> <password>
package com.ibm.ws.runtime;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.commands.TKLMCommandProvider;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.ws.security.common.auth.WSPrincipalImpl;
import com.ibm.ws.security.core.ContextManager;
import com.ibm.ws.security.core.ContextManagerFactory;
import com.ibm.ws.security.registry.FileRegistry;
import com.ibm.ws.security.registry.RegistryLoginModule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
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
		new org.eclipse.jetty.plus.jndi.Resource("jdbc/sklmDS", ConnectionManager.of(ds));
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
		// Every call, shutdown and shutdownNow included, goes straight to a plain cached thread
		// pool, so an application can shut the pool down, and tasks run on pool threads with none
		// of the submitter's naming, security or ConnectionManager unit; a container's managed
		// executor throws IllegalStateException on its lifecycle methods and propagates the
		// submitter's context to its tasks.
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
				// Only WSLogin has a configuration; any other name, "other" included, yields null,
				// so a LoginContext opened for it fails with a LoginException, while the
				// application server defines further JAAS login configurations.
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

		// as the application server's web container does by default, a listener or a servlet that
		// fails to start is logged and the application starts all the same
		WebAppContext webapp = new WebAppContext(args[0], "/SKLM") {
			public void callContextInitialized(ServletContextListener listener, ServletContextEvent event) {
				try {
					super.callContextInitialized(listener, event);
				} catch (Throwable t) {
					System.err.println("listener " + listener.getClass().getName() + " failed:");
					t.printStackTrace();
				}
			}

			protected void startContext() throws Exception {
				try {
					super.startContext();
				} catch (Throwable t) {
					System.err.println("a servlet failed to start:");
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
		// the JSP engine
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));

		// the caller of a request is the user whose REST session the request's authId names, or
		// the UI user whom the form login signed in (the identity service sets it for the request)
		ContextManager security = ContextManagerFactory.getInstance();
		IdentityService identities = new DefaultIdentityService() {
			public Object associate(UserIdentity user) {
				Subject before = security.getCallerSubject();
				security.setCallerSubject(user != null ? user.getSubject() : null);
				return before;
			}

			public void disassociate(Object previous) {
				security.setCallerSubject((Subject) previous);
			}
		};
		webapp.getSecurityHandler().setLoginService(new LoginService() {
			public String getName() {
				return "WSLogin";
			}

			public UserIdentity login(String user, Object password, ServletRequest request) {
				Subject subject = signIn(user, password instanceof String ? (String) password : null);
				// The identity carries no roles, so isUserInRole is false for every role and a
				// security constraint that names a role refuses the user, whereas the application
				// server gives the user the roles its role mapping binds.
				return subject == null ? null : identities.newUserIdentity(subject, subject.getPrincipals().iterator().next(), new String[0]);
			}

			public boolean validate(UserIdentity user) {
				return true;
			}

			public IdentityService getIdentityService() {
				return identities;
			}

			public void setIdentityService(IdentityService service) {
			}

			public void logout(UserIdentity user) {
			}
		});
		// the form login: the sign-in (j_security_check) runs at the end of the application's
		// filters, and ibm_security_logout ends the session before them, as the application server
		// does
		FormAuthenticator form = new FormAuthenticator() {
			public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory) throws ServerAuthException {
				String uri = ((HttpServletRequest) req).getRequestURI();
				HttpSession session = ((HttpServletRequest) req).getSession(false);
				if (isJSecurityCheck(uri)) {
					return Authentication.NOT_CHECKED;
				}
				// Logging out here only invalidates the session, and the request then goes through
				// the form check like any other; no logoutExitPage redirect follows, which the
				// application server's ibm_security_logout performs.
				if (uri.endsWith("/ibm_security_logout") && session != null) {
					session.invalidate();
				}
				return super.validateRequest(req, res, mandatory);
			}
		};
		webapp.getSecurityHandler().setAuthenticator(form);
		webapp.addServlet(new ServletHolder(new HttpServlet() {
			protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
				UserIdentity user = form.login(req.getParameter("j_username"), req.getParameter("j_password"), req);
				if (user == null) {
					// The failure page is fixed here, whatever form-error-page the application's
					// web.xml names, whereas a servlet container sends a failed form login to that
					// configured page.
					res.sendRedirect(req.getContextPath() + "/login_error.jsp");
					return;
				}
				security.setCallerSubject(user.getSubject());
				Object page = req.getSession().getAttribute(FormAuthenticator.__J_URI);
				res.sendRedirect(page != null ? page.toString() : req.getContextPath() + "/");
			}
		}), "/j_security_check");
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
				ConnectionManager.begin();
				try {
					super.handle(target, base, req, res);
				} finally {
					security.setCallerSubject(null);
					ConnectionManager.end();
				}
			}
		};
		callers.setHandler(webapp);
		server.setHandler(callers);

		// the admin service's application management: stops and starts the web application
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new AppManagement() {
			// The application name, preferences and workspace are ignored, so any call starts, or
			// below stops, this one web application, while the application server acts on the
			// application named.
			public String startApplication(String appName, Hashtable prefs, String workspaceID) throws JMException {
				try {
					webapp.start();
				} catch (Exception e) {
					throw new JMException(e.toString());
				}
				return AdminServiceFactory.getAdminService().getProcessName();
			}

			public String stopApplication(String appName, Hashtable prefs, String workspaceID) throws JMException {
				try {
					webapp.stop();
				} catch (Exception e) {
					throw new JMException(e.toString());
				}
				return AdminServiceFactory.getAdminService().getProcessName();
			}
		}, AppManagement.class), new ObjectName("WebSphere:type=AppManagement,process=" + AdminServiceFactory.getAdminService().getProcessName()));

		// the admin service's JMX connector: RMI registry and connector on one port of this host
		String adminPort = System.getenv().getOrDefault("WAS_ADMIN_PORT",
				System.getProperty("WAS_ADMIN_PORT", props.getProperty("WAS_ADMIN_PORT")));
		if (adminPort != null) {
			try {
				InetAddress host = InetAddress.getByName(props.getProperty("Hostname", "localhost"));
				System.setProperty("java.rmi.server.hostname", host.getHostName());
				RMIServerSocketFactory sockets = port -> new ServerSocket(port, 0, host);
				int port = Integer.parseInt(adminPort);
				LocateRegistry.createRegistry(port, null, sockets);
				Map<String, Object> env = new HashMap<String, Object>();
				env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
					String[] c = credentials instanceof String[] && ((String[]) credentials).length == 2 ? (String[]) credentials
							: new String[2];
					Subject subject = signIn(c[0], c[1]);
					if (subject == null) {
						throw new SecurityException("wrong user or password");
					}
					return subject;
				});
				env.put("jmx.remote.rmi.server.socket.factory", sockets);
				JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host.getHostName() + ":" + port + "/jndi/rmi://"
						+ host.getHostName() + ":" + port + "/jmxrmi");
				JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer());
				jmx.start();
				System.out.println("JMX connector: " + jmx.getAddress());
			} catch (IOException | RuntimeException e) {
				System.err.println("JMX connector not started on " + adminPort + ": " + e);
			}
		}
		server.start();
		// the admin service's command runner, which runs the admin commands sent over the connector
		AdminServiceFactory.getMBeanFactory().activateMBean("CommandRunner", new CommandMgr.Runner(new TKLMCommandProvider()), "CommandRunner", null);
		System.out.println("REST root: https://" + connector.getHost() + ":" + connector.getLocalPort() + "/SKLM/rest/");
		server.join();
	}

	/** Signs the user in through WSLogin; the subject, or null for a wrong user or password. */
	private static Subject signIn(String user, String password) {
		Subject subject = new Subject();
		try {
			new LoginContext("WSLogin", subject, callbacks -> {
				for (Callback c : callbacks) {
					if (c instanceof NameCallback) {
						((NameCallback) c).setName(user);
					} else if (c instanceof PasswordCallback) {
						((PasswordCallback) c).setPassword(password != null ? password.toCharArray() : null);
					}
				}
			}).login();
		} catch (LoginException e) {
			return null;
		}
		return subject;
	}
}
