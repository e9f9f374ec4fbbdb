package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Local view of the data store. Every method here follows one sequence: borrow a deployed-support
 * object from the container, call preInvoke to obtain the DataStoreBean, forward the call, then
 * call postInvoke and return the support object, in that order, whatever fails.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

	/**
	 * Forwards to the bean's method of the same name, through the container sequence described on
	 * the class.
	 */
	public List getSKLMAuthenticationServiceProvidersUsers(String serviceProviderId, boolean retrieveAdditionalData)
	throws TklmDataStoreException {
		// s is taken before the try block so the finally clauses can always reach it.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			// The argument array is built only when the container asks for it; otherwise null is
			// passed to preInvoke. Its element order must match the parameter order of the method.
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = serviceProviderId;
				// The array holds Objects, so the primitive boolean is boxed before it is stored.
				_EJS_params[1] = new Boolean(retrieveAdditionalData);
			}

			// The bean reference comes only from preInvoke. The forwarded call cannot move above
			// this line.
			_EJS_ref = (DataStoreBean) container.preInvoke(this, 219, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					getSKLMAuthenticationServiceProvidersUsers(serviceProviderId, retrieveAdditionalData);
		} catch (TklmDataStoreException ex) {
			// The declared exception is recorded on s as checked and then rethrown unchanged, so
			// callers see the TklmDataStoreException itself.
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			// Other exceptions are only recorded on s as unchecked and are not rethrown by this
			// code. What the caller then sees depends on how the container treats s.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs in finally, so it also runs when preInvoke threw before any bean was
				// obtained. The number passed here is the same one given to preInvoke in this
				// method, and each method in this class uses a different number. Changing one
				// without the other would pair the calls inconsistently.
				container.postInvoke(this, 219, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				// This sits in the innermost finally so that s goes back to the container even
				// when postInvoke itself throws. Moving it into the outer try would leave s
				// unreturned on that path.
				container.putEJSDeployedSupport(s);
			}
		}
		// The bean returns a plain Object, and it is cast to List only here at the single return
		// point. If the assignment in the try block was never reached, _EJS_result is still null
		// at this point.
		return (List) _EJS_result;
	}

	public List getUsers(String userID) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = userID;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 220, s, _EJS_params);
			// The result is forwarded as returned by the bean.
			_EJS_result = _EJS_ref.getUsers(userID);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 220, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List getUsersList() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				// When arguments are requested for this no-argument method, an empty array is
				// passed, not null.
				_EJS_params = new Object[0];
			}

			// No arguments, so preInvoke receives either the empty array or null.
			_EJS_ref = (DataStoreBean) container.preInvoke(this, 221, s, _EJS_params);
			_EJS_result = _EJS_ref.getUsersList();
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 221, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List lookupDeviceByWWN(String wwn) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = wwn;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 222, s, _EJS_params);
			_EJS_result = _EJS_ref.lookupDeviceByWWN(wwn);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 222, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeyGroups(int deviceType) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = new Integer(deviceType);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 223, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeyGroups(deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 223, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The roles array is stored in the argument array as it is; only deviceType is boxed.
	 */
	public List searchKeyGroups(int deviceType, int[] userSecurityRoles) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = new Integer(deviceType);
				_EJS_params[1] = userSecurityRoles;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 224, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeyGroups(deviceType, userSecurityRoles);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 224, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Each of the 8 parameters takes one argument slot, in parameter order. The int and boolean
	 * values are boxed; the arrays, map, string and CountHolder are stored as they are.
	 */
	public List searchKeyGroups(int deviceType, int[] userRoles, int fromIndex, int toIndex, String querySQL, 
			Map filterMap, boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[8];
				_EJS_params[0] = new Integer(deviceType);
				_EJS_params[1] = userRoles;
				_EJS_params[2] = new Integer(fromIndex);
				_EJS_params[3] = new Integer(toIndex);
				_EJS_params[4] = querySQL;
				_EJS_params[5] = filterMap;
				_EJS_params[6] = new Boolean(retrieveTotalCount);
				_EJS_params[7] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 225, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
			searchKeyGroups(deviceType, userRoles, fromIndex, toIndex, querySQL, filterMap, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 225, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeysInGroup(String keyGroup, String userId, int deviceType) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = keyGroup;
				_EJS_params[1] = userId;
				_EJS_params[2] = new Integer(deviceType);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 226, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeysInGroup(keyGroup, userId, deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 226, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The 6 argument slots follow parameter order, with deviceType, fromIndex and
	 * retrieveTotalCount boxed.
	 */
	public List searchKeysInGroup(String keyGroup, String userId, int deviceType, int fromIndex, 
			boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = keyGroup;
				_EJS_params[1] = userId;
				_EJS_params[2] = new Integer(deviceType);
				_EJS_params[3] = new Integer(fromIndex);
				_EJS_params[4] = new Boolean(retrieveTotalCount);
				_EJS_params[5] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 227, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchKeysInGroup(keyGroup, userId, deviceType, fromIndex, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 227, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The two arrays are stored in the argument array as they are; only operationMode is boxed.
	 */
	public List searchKeysInKeyStore(String userId, String keyStoreBackend, int[] securityRoles, String[] deviceTypes, 
			int operationMode) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[5];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 228, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStore(userId, keyStoreBackend, securityRoles, deviceTypes, operationMode);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 228, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeysInKeyStore(String userId, String keyStoreBackend, int[] securityRoles, String[] deviceTypes, 
			int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 229, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStore(userId, keyStoreBackend, securityRoles, deviceTypes, 
							operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 229, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload declares no checked exception, so it has no TklmDataStoreException branch.
	 * Anything thrown by the bean goes through the unchecked path below.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, int fromIndex, String[] correlationIds) {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[7];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = new Integer(fromIndex);
				_EJS_params[6] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 230, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStoreUsingAliasPattern(userId, keyStoreBackend, securityRoles, deviceTypes, 
						operationMode, fromIndex, correlationIds);
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 230, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload also declares no checked exception, so any exception from the bean is recorded
	 * as unchecked.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, int fromIndex, String[] correlationIds, String querySQL, 
			boolean retrieveTotalCount, CountHolder count) {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[10];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = new Integer(fromIndex);
				_EJS_params[6] = correlationIds;
				_EJS_params[7] = querySQL;
				_EJS_params[8] = new Boolean(retrieveTotalCount);
				_EJS_params[9] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 231, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchKeysInKeyStoreUsingAliasPattern(
					userId, keyStoreBackend, securityRoles, deviceTypes, operationMode, 
					fromIndex, correlationIds, querySQL, retrieveTotalCount, count);
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 231, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Unlike the other two overloads of this name, this one declares TklmDataStoreException and
	 * rethrows it after recording it as checked.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 232, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchKeysInKeyStoreUsingAliasPattern(userId, keyStoreBackend, securityRoles, deviceTypes, 
							operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 232, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload and the next differ only in the type of their last parameter, String here and
	 * String[] there. A call passing a bare null literal in that position matches both, and the
	 * compiler rejects it as ambiguous.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
											int operationMode, String keywordFilter) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				// advanceDays is already an Integer, so it is stored as it is, null included, with
				// no boxing.
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = keywordFilter;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 233, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, 
							operationMode, keywordFilter);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 233, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Same as the previous overload, except that it filters by an array of correlation ids instead
	 * of a keyword.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
			int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 234, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 234, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This is the largest overload. Its argument array has 11 entries, indexed 0 to 10 in
	 * parameter order.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
			int operationMode, String[] correlationIds, int fromIndex, String querySQL, Map paramterMap, 
			boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[11];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
				_EJS_params[6] = new Integer(fromIndex);
				_EJS_params[7] = querySQL;
				_EJS_params[8] = paramterMap;
				_EJS_params[9] = new Boolean(retrieveTotalCount);
				_EJS_params[10] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 235, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, 
							operationMode, correlationIds, fromIndex, querySQL, paramterMap, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 235, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

}
