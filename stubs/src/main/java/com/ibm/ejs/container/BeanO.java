// Stand-in for the application server's EJB container: one pooled instance of a stateless
// session bean together with the session context the container gives it.
package com.ibm.ejs.container;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.Identity;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

@SuppressWarnings("deprecation")
public class BeanO implements SessionContext {

	private static final Principal UNAUTHENTICATED = new Principal() {
		public String getName() {
			return "UNAUTHENTICATED";
		}
	};

	final EJSHome home;
	final Object bean;
	private EJSLocalWrapper wrapper;
	private boolean rollbackOnly;
	private Map<String, Object> contextData = new HashMap<String, Object>();

	/** Makes the bean instance, hands it its context and runs its ejbCreate. */
	BeanO(EJSHome home) throws RemoteException {
		this.home = home;
		try {
			bean = home.beanClass.getDeclaredConstructor().newInstance();
			if (bean instanceof SessionBean) {
				((SessionBean) bean).setSessionContext(this);
			}
			Method ejbCreate = null;
			try {
				ejbCreate = home.beanClass.getMethod("ejbCreate");
			} catch (NoSuchMethodException e) {
				// a bean without ejbCreate needs none
			}
			if (ejbCreate != null) {
				ejbCreate.invoke(bean);
			}
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("Cannot create an instance of " + home.beanClass.getName(), e);
		}
	}

	/** Starts one call on this instance. */
	void begin(EJSLocalWrapper wrapper) {
		this.wrapper = wrapper;
		this.rollbackOnly = false;
		this.contextData = new HashMap<String, Object>();
	}

	/** The instance is dropped (a system exception or a failed create): ejbRemove runs on it. */
	void destroy() {
		if (bean instanceof SessionBean) {
			try {
				((SessionBean) bean).ejbRemove();
			} catch (Exception e) {
				// the instance is discarded either way
			}
		}
	}

	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		if (wrapper == null) {
			throw new IllegalStateException("No local object outside a business method call");
		}
		return wrapper;
	}

	public EJBObject getEJBObject() throws IllegalStateException {
		throw new IllegalStateException("The bean has no remote view");
	}

	public MessageContext getMessageContext() throws IllegalStateException {
		throw new IllegalStateException("The bean has no web service view");
	}

	public <T> T getBusinessObject(Class<T> businessInterface) throws IllegalStateException {
		throw new IllegalStateException("The bean has no business interface view");
	}

	public Class getInvokedBusinessInterface() throws IllegalStateException {
		throw new IllegalStateException("The bean has no business interface view");
	}

	public boolean wasCancelCalled() throws IllegalStateException {
		throw new IllegalStateException("No asynchronous method call is running");
	}

	public EJBHome getEJBHome() throws IllegalStateException {
		throw new IllegalStateException("The bean has no remote home");
	}

	public EJBLocalHome getEJBLocalHome() throws IllegalStateException {
		return home.localHome;
	}

	public Properties getEnvironment() {
		throw new UnsupportedOperationException("getEnvironment is deprecated: use lookup");
	}

	public Identity getCallerIdentity() {
		throw new UnsupportedOperationException("getCallerIdentity is deprecated: use getCallerPrincipal");
	}

	/** The host runs no security service, so every caller is unauthenticated. */
	public Principal getCallerPrincipal() throws IllegalStateException {
		return UNAUTHENTICATED;
	}

	public boolean isCallerInRole(Identity role) {
		throw new UnsupportedOperationException("isCallerInRole(Identity) is deprecated: use isCallerInRole(String)");
	}

	/** An unauthenticated caller holds no role. */
	public boolean isCallerInRole(String roleName) throws IllegalStateException {
		return false;
	}

	public UserTransaction getUserTransaction() throws IllegalStateException {
		throw new IllegalStateException("The bean uses container-managed transactions");
	}

	/**
	 * Only records a flag for the current call, which begin resets for the next one; no
	 * transaction exists here to mark, unlike the EJB contract, where the running container
	 * transaction becomes permanently marked for rollback.
	 */
	public void setRollbackOnly() throws IllegalStateException {
		rollbackOnly = true;
	}

	public boolean getRollbackOnly() throws IllegalStateException {
		return rollbackOnly;
	}

	public TimerService getTimerService() throws IllegalStateException {
		return home.timerService;
	}

	/**
	 * The name goes unchanged to a new InitialContext, so an unqualified name is not resolved
	 * under java:comp/env as the EJB contract's lookup resolves it.
	 */
	public Object lookup(String name) throws IllegalArgumentException {
		try {
			return new InitialContext().lookup(name);
		} catch (NamingException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	public Map<String, Object> getContextData() {
		return contextData;
	}
}
