package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.Map;

// Local wrapper methods that forward data store calls to the DataStoreBean through the
// container, handling pre-invoke, post-invoke and exception reporting for each call.
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {
	/**
	 * Every method here follows the same sequence: borrow s, optionally box the arguments,
	 * preInvoke, call the bean, record any failure on s, postInvoke, and return s. The steps below
	 * are noted once on this method and hold for the others.
	 */
	public java.util.Map getAllKeysWithKeyMaterial(int master_key_type) throws TklmDataStoreException {
		// One s is taken per invocation and is tied to this call only. It goes back to the
		// container at the end, so it must not be kept or shared across calls.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			// The argument array is built only when the container asks for it. When it doesn't,
			// null is passed to preInvoke and nothing is allocated.
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				// The int is boxed because the array holds objects. Entries follow the declared
				// parameter order.
				_EJS_params[0] = new Integer(master_key_type);
			}
			// 216 identifies this method to the container. The same number must be passed to
			// postInvoke below. Each wrapper method has its own number, running 216 to 235 in the
			// order shown.
			beanRef = (DataStoreBean) container.preInvoke(this, 216, s, _EJS_params);
			_EJS_result = beanRef.getAllKeysWithKeyMaterial(master_key_type);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			// The checked exception is recorded on s before it is rethrown. postInvoke runs
			// afterwards in the finally block with the same s.
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			// This catch must come before the Throwable catch, because Java rejects a subtype
			// catch placed after its supertype. Neither branch rethrows here; the failure is only
			// recorded on s.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs on every path, including after the rethrow above, so each preInvoke is
				// always paired with a postInvoke using the same number and s.
				container.postInvoke(this, 216, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				// This sits in the inner finally so that s is returned even when postInvoke
				// throws.
				container.putEJSDeployedSupport(s);
			}
		}
		// This stays null unless the bean call completed.
		return _EJS_result;
	}

	public Map getAllPolicies() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this))
				_EJS_params = new Object[0];
			beanRef = (DataStoreBean) container.preInvoke(this, 217, s, _EJS_params);
			_EJS_result = beanRef.getAllPolicies();
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 217, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public java.util.Map getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[0];
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 218, s, _EJS_params);
			_EJS_result = beanRef.getAllWithDeviceGroupMasterKeyMaterial();
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 218, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public java.util.Properties getDeviceTypeAttributes(int typeId) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Properties _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = new Integer(typeId);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 219, s, _EJS_params);
			_EJS_result = beanRef.getDeviceTypeAttributes(typeId);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 219, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public long setAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		// The result stays 0 unless the bean call completed. A primitive return cannot fall back
		// to null.
		long _EJS_result = (long) 0;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				// The long offset is boxed for the argument array. The alias goes in as is, even
				// when null.
				_EJS_params[1] = new Long(offset);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 220, s, _EJS_params);
			// Whatever value the bean returns is passed straight through without checks.
			_EJS_result = beanRef.setAliasHandleCounterOffset(alias, offset);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 220, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public long updateAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		// As in setAliasHandleCounterOffset, 0 is returned unless the bean call completed.
		long _EJS_result = (long) 0;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				_EJS_params[1] = new Long(offset);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 221, s, _EJS_params);
			_EJS_result = beanRef.updateAliasHandleCounterOffset(alias, offset);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 221, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	/**
	 * A void method keeps no result variable. Otherwise the pre-invoke, post-invoke and exception
	 * handling match the methods that return values.
	 */
	public void acceptDevice(String serialNumber, String deviceType, String deviceId) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = serialNumber;
				_EJS_params[1] = deviceType;
				_EJS_params[2] = deviceId;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 222, s, _EJS_params);
			beanRef.acceptDevice(serialNumber, deviceType, deviceId);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 222, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void addDevice(String deviceSerial, String deviceTypeString, String deviceAlias, boolean enforceLimit)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[4];
				_EJS_params[0] = deviceSerial;
				_EJS_params[1] = deviceTypeString;
				_EJS_params[2] = deviceAlias;
				// The boolean is boxed for the argument array, in fourth position to match the
				// parameters.
				_EJS_params[3] = new Boolean(enforceLimit);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 223, s, _EJS_params);
			beanRef.addDevice(deviceSerial, deviceTypeString, deviceAlias, enforceLimit);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 223, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void addGroupMembers(java.util.Collection deviceSerials, String groupName, int deviceType)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				// The collection reference itself is placed in the array, not its elements.
				_EJS_params[0] = deviceSerials;
				_EJS_params[1] = groupName;
				_EJS_params[2] = new Integer(deviceType);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 224, s, _EJS_params);
			beanRef.addGroupMembers(deviceSerials, groupName, deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 224, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void addMachine(String machName, String machType, String machAlias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = machName;
				_EJS_params[1] = machType;
				_EJS_params[2] = machAlias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 225, s, _EJS_params);
			beanRef.addMachine(machName, machType, machAlias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 225, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void changeCertificateAlias(String alias, String newAlias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				_EJS_params[1] = newAlias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 226, s, _EJS_params);
			beanRef.changeCertificateAlias(alias, newAlias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 226, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void changeName(String oldName, String newName, String table) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = oldName;
				_EJS_params[1] = newName;
				_EJS_params[2] = table;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 227, s, _EJS_params);
			beanRef.changeName(oldName, newName, table);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 227, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * This method declares no checked exception, so it has no TklmDataStoreException branch. Every
	 * failure goes to setUncheckedLocalException.
	 */
	public void clearDGMKCache() {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this))
				_EJS_params = new Object[0];
			beanRef = (DataStoreBean) container.preInvoke(this, 228, s, _EJS_params);
			beanRef.clearDGMKCache();
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 228, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void commitChangeSet(ChangeSetContext cCtx) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				// The context object is passed to the container and to the bean as the same
				// reference.
				_EJS_params[0] = cCtx;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 229, s, _EJS_params);
			beanRef.commitChangeSet(cCtx);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 229, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void createAgentTruststoreEntry(com.ibm.tklm.common.vobjects.TrustoreEntry entry)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = entry;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 230, s, _EJS_params);
			beanRef.createAgentTruststoreEntry(entry);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 230, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[0];
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 231, s, _EJS_params);
			beanRef.deleteAllInstanceEntries();
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 231, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * The two deleteCertificateMeta overloads share a name but use different method numbers, 232
	 * and 233. The container tells them apart only by number.
	 */
	public void deleteCertificateMeta(String serialNumber) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = serialNumber;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 232, s, _EJS_params);
			beanRef.deleteCertificateMeta(serialNumber);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 232, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * This overload passes three arguments and boxes validate. Its number, 233, must stay distinct
	 * from the one-argument form.
	 */
	public void deleteCertificateMeta(String serialNumber, String clientId, boolean validate)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = serialNumber;
				_EJS_params[1] = clientId;
				_EJS_params[2] = new Boolean(validate);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 233, s, _EJS_params);
			// The call goes to the three-argument bean method, matching this overload.
			beanRef.deleteCertificateMeta(serialNumber, clientId, validate);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 233, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	/**
	 * The holder is handed over unchanged. Any checked failure from the bean comes back as
	 * TklmDataStoreException after it is recorded on s.
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder cHolder) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = cHolder;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 234, s, _EJS_params);
			beanRef.deleteChangeSetRecords(cHolder);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 234, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

	public void deleteClient(String alias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = alias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 235, s, _EJS_params);
			beanRef.deleteClient(alias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 235, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
	}

}
