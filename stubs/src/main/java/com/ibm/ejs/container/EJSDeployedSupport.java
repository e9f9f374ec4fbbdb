// Stand-in for the application server's EJB container: the per-call record a local wrapper keeps
// between preInvoke and postInvoke (the exception the bean method ended with).
package com.ibm.ejs.container;

import javax.ejb.EJBException;

public class EJSDeployedSupport {

	Exception checkedException;
	Throwable uncheckedException;
	BeanO beanO;

	/** The bean method ended with an exception it declares; the wrapper rethrows it unchanged. */
	public void setCheckedException(Exception ex) {
		checkedException = ex;
	}

	/**
	 * The bean method ended with an exception it does not declare. A local client receives it as
	 * an EJBException; the bean instance is not used again.
	 */
	public void setUncheckedLocalException(Throwable ex) throws EJBException {
		uncheckedException = ex;
		if (ex instanceof EJBException) {
			throw (EJBException) ex;
		}
		if (ex instanceof Exception) {
			throw new EJBException((Exception) ex);
		}
		EJBException ejbEx = new EJBException(ex.toString());
		ejbEx.initCause(ex);
		throw ejbEx;
	}
}
