package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.Collection;
import java.util.Map;

/**
 * Local wrapper for DataStoreLocal. Each method brackets one call on a DataStoreBean instance with
 * container preInvoke and postInvoke, and passes the caller's arguments and result through
 * unchanged. Every method follows the same order of steps, so a change made to one should be made
 * to all of them.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

	/**
	 * Forwards to DataStoreBean.getObjects. Returns null, not an empty collection, when the bean
	 * call did not complete and the container raised nothing further.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getObjects() throws TklmDataStoreException {
		// The support object is fetched before the try so the finally block can always hand it
		// back. If this call itself throws, there is nothing to release.
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			// The argument array is built only when the container asks for it; otherwise null goes
			// to preInvoke. The array must list the parameters in declared order, with primitives
			// boxed.
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			// The same id must be passed to postInvoke below. Each method in this class uses its
			// own id, from 128 for getObjects up to 145 for searchCertificatesMeta with fields,
			// and ids must stay distinct between methods.
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 128, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.getObjects();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			// postInvoke runs on every path, including after the rethrow above, and it uses the
			// same id as preInvoke.
			try {
				container.postInvoke(this, 128, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence as getObjects with id 129, forwarding to getPolicyAccess.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getPolicyAccess() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 129, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.getPolicyAccess();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 129, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 130. userid and realm reach the bean as given, including null.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listDevices(String userid, String realm) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { userid, realm };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 130, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listDevices(userid, realm);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 130, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Paged overload, id 131. This wrapper does no range check on index or size, so negative or
	 * zero values reach the bean as given.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listDevices(String userid, String realm, int index, int size) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// index and size are boxed only for the argument array; the bean receives the
				// primitive values.
				Object[] oParameters = { userid, realm, new Integer(index), new Integer(size) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 131, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listDevices(userid, realm, index, size);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 131, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 132.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 132, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 132, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Paged overload, id 133. It must keep an id distinct from the other listMachines overloads.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username, int index, int size) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username, new Integer(index), new Integer(size) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 133, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username, index, size);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 133, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 134. The same searchCriteria and countHolder objects are handed to the bean, not copies,
	 * so any change the bean makes to them is visible to the caller.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username, int index, int size, String orderBy, Map searchCriteria, boolean numberOfResults, CountHolder countHolder) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// numberOfResults is boxed as a Boolean for the argument array only, at its
				// declared position.
				Object[] oParameters = { username, new Integer(index), new Integer(size), orderBy, searchCriteria, new Boolean(numberOfResults), countHolder };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 134, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username, index, size, orderBy, searchCriteria, numberOfResults, countHolder);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 134, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 135.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachinesAffinities(String deviceID) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { deviceID };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 135, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachinesAffinities(deviceID);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 135, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 136. It has the same parameter layout as the filtered listMachines, with deviceID first,
	 * and the same objects are passed through to the bean.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachinesAffinities(String deviceID, int index, int size, String orderBy, Map searchCriteria, boolean numberOfResults, CountHolder countHolder) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { deviceID, new Integer(index), new Integer(size), orderBy, searchCriteria, new Boolean(numberOfResults), countHolder };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 136, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachinesAffinities(deviceID, index, size, orderBy, searchCriteria, numberOfResults, countHolder);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 136, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 137. It takes no arguments, so the array is empty when the container
	 * requests it.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listPendingMachineDevices() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 137, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listPendingMachineDevices();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 137, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 138.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupClientByUser(String userid) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { userid };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 138, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupClientByUser(userid);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 138, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 139. maxResults is passed unchanged, with no check on zero or negative values here.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupMachines(String username, String deviceID, int maxResults) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username, deviceID, new Integer(maxResults) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 139, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupMachines(username, deviceID, maxResults);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 139, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 140.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupUserByClient(String sessionID) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { sessionID };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 140, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupUserByClient(sessionID);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 140, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 141. It takes no arguments.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchAllDevices() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 141, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchAllDevices();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 141, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 142. deviceType is boxed first in the argument array to keep the declared parameter
	 * order.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesByDeviceTypeAndAliasPrefix(int deviceType, String aliasPrefix, String username) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { new Integer(deviceType), aliasPrefix, username };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 142, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, aliasPrefix, username);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 142, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 143. A null searchParams reaches the bean as given.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { searchParams };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 143, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesByFilter(searchParams);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 143, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 144. It is the one-argument overload and must keep an id distinct from
	 * the fields overload.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesMeta(KLMCertificate metaObject) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { metaObject };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 144, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesMeta(metaObject);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 144, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 145, the highest id in this class.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesMeta(KLMCertificate metaObject, String[] fields) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// The fields array is placed in the argument array as one element, not spread out,
				// so the array length stays at the two declared parameters.
				Object[] oParameters = { metaObject, fields };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 145, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesMeta(metaObject, fields);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 145, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

}
