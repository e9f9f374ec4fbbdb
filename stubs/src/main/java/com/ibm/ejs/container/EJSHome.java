// Stand-in for the application server's EJB container: the home of one stateless session bean
// type. It makes the local wrappers and keeps the pool of bean instances behind them.
package com.ibm.ejs.container;

import java.rmi.RemoteException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class EJSHome {

	EJSContainer container;
	Class<? extends EJSLocalWrapper> wrapperClass;
	Class<?> beanClass;
	EJBLocalHome localHome;
	final EJSTimerService timerService = new EJSTimerService(this);
	private final Deque<BeanO> pool = new ArrayDeque<BeanO>();

	public EJSHome() throws RemoteException {
	}

	/** Makes a new local wrapper over this home's beans. */
	public EJBLocalObject createWrapper_Local(Object[] args) throws CreateException, RemoteException {
		try {
			EJSLocalWrapper wrapper = wrapperClass.getDeclaredConstructor().newInstance();
			wrapper.container = container;
			wrapper.home = this;
			wrapper.localHome = localHome;
			return wrapper;
		} catch (ReflectiveOperationException e) {
			throw new CreateFailureException(e);
		}
	}

	/** A failed create leaves no bean instance behind. */
	public void createFailure(BeanO beanO) {
		if (beanO != null) {
			beanO.destroy();
		}
	}

	/** Session objects have no primary key, so none can be removed by one. */
	public void remove(Object primaryKey) throws RemoveException, RemoteException {
		throw new RemoveException("A session bean home cannot remove by primary key");
	}

	synchronized BeanO getBean(EJSLocalWrapper wrapper) throws RemoteException {
		BeanO beanO = pool.poll();
		if (beanO == null) {
			beanO = new BeanO(this);
		}
		beanO.begin(wrapper);
		return beanO;
	}

	synchronized void putBean(BeanO beanO) {
		pool.push(beanO);
	}
}
