// Stand-in for the application server's EJB container: the base of the generated local wrappers.
// Each wrapper hands its calls to the container it was deployed in.
package com.ibm.ejs.container;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class EJSLocalWrapper implements EJBLocalObject {

	protected EJSContainer container;

	/** The home whose beans serve this wrapper's calls. */
	EJSHome home;

	/** The home's own local view; null for a wrapper that is itself a home. */
	EJBLocalHome localHome;

	public EJBLocalHome getEJBLocalHome() throws EJBException {
		return localHome;
	}

	/** Session objects have no primary key. */
	public Object getPrimaryKey() throws EJBException {
		throw new EJBException("A session object has no primary key");
	}

	/** A stateless session object holds no state of its own; removing it only drops the view. */
	public void remove() throws RemoveException, EJBException {
	}

	/** All session objects of one stateless home are identical. */
	public boolean isIdentical(EJBLocalObject other) throws EJBException {
		return other instanceof EJSLocalWrapper && ((EJSLocalWrapper) other).home == home;
	}
}
