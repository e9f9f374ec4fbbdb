// Stand-in for the application server's EJB container: a plain host for stateless session beans.
// A bean type is deployed with its generated local wrapper; each wrapper call runs on a pooled
// bean instance between preInvoke and postInvoke.
package com.ibm.ejs.container;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.EJBLocalHome;

public class EJSContainer {

	private static final EJSContainer DEFAULT = new EJSContainer();

	public static EJSContainer getDefaultContainer() {
		return DEFAULT;
	}

	/**
	 * Deploys a stateless bean and gives its local home: create() hands out a new
	 * wrapperClass over pooled beanClass instances.
	 */
	public <H extends EJBLocalHome> H deployStatelessHome(Class<H> homeInterface,
			Class<? extends EJSLocalWrapper> wrapperClass, Class<?> beanClass) throws RemoteException {
		final EJSHome home = new EJSHome();
		home.container = this;
		home.wrapperClass = wrapperClass;
		home.beanClass = beanClass;
		H localHome = homeInterface.cast(Proxy.newProxyInstance(homeInterface.getClassLoader(),
				new Class<?>[] { homeInterface }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "create":
						return home.createWrapper_Local(args);
					case "remove":
						home.remove(args[0]);
						return null;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return homeInterface.getName() + "(" + beanClass.getName() + ")";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				}));
		home.localHome = localHome;
		return localHome;
	}

	public EJSDeployedSupport getEJSDeployedSupport(EJSLocalWrapper wrapper) {
		return new EJSDeployedSupport();
	}

	public void putEJSDeployedSupport(EJSDeployedSupport s) {
		s.beanO = null;
		s.checkedException = null;
		s.uncheckedException = null;
	}

	/** The host has no authorization provider that inspects method arguments. */
	public boolean doesJaccNeedsEJBArguments(EJSLocalWrapper wrapper) {
		return false;
	}

	/** Gives the bean instance that runs this call. */
	public Object preInvoke(EJSLocalWrapper wrapper, int methodId, EJSDeployedSupport s, Object[] args)
			throws RemoteException {
		if (wrapper.home == null) {
			throw new RemoteException(wrapper.getClass().getName() + " is not deployed");
		}
		s.beanO = wrapper.home.getBean(wrapper);
		return s.beanO.bean;
	}

	/** Returns the instance to the pool, or drops it after a system exception. */
	public void postInvoke(EJSLocalWrapper wrapper, int methodId, EJSDeployedSupport s) throws RemoteException {
		BeanO beanO = s.beanO;
		s.beanO = null;
		if (beanO == null) {
			return;
		}
		if (s.uncheckedException != null) {
			beanO.destroy();
		} else {
			wrapper.home.putBean(beanO);
		}
	}
}
