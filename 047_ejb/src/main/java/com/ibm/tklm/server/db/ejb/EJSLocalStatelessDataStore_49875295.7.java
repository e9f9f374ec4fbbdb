package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;

import java.util.Collection;

/**
 * Local wrapper for DataStoreBean. Every method follows one pattern: borrow an EJSDeployedSupport,
 * call preInvoke with a fixed method id, call the bean, record any exception on s, then call
 * postInvoke with the same id and hand s back.
 */
public class EJSLocalStatelessDataStore_49875295 extends com.ibm.ejs.container.EJSLocalWrapper implements DataStoreLocal {

	// Component interface methods

	public Integer getObjectCountsToAClient(String method, com.ibm.tklm.common.vobjects.KMTObjectTypeEnum objectType_) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.KLMException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		// s is taken before the try and must go back exactly once. The nested finally below is the
		// only place that does it.
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Integer result = null;
        
		try {
			// The argument array is built only when the container asks for it. Otherwise preInvoke
			// receives null, so nothing may assume args is set.
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = method;
				args[1] = objectType_;
			}
            // preInvoke sits inside the try so that a failure here still reaches the finally,
            // which calls postInvoke and returns s. Its result is cast to DataStoreBean. A failed
            // cast lands in the Throwable clause.
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 109, s, args);

			result = target.getObjectCountsToAClient(method, objectType_);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on s before being rethrown, so s carries it into
            // postInvoke. The caller gets the same instance. If TklmDataStoreException subclasses
            // KLMException, this clause must stay first, or Java rejects the later clause as
            // unreachable.
            s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.tklm.common.exception.KLMException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			// RemoteException and every other throwable are recorded as unchecked on s and are not
			// rethrown by this method. Whatever reaches the caller from here is decided through s
			// and the container.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This id must match the one given to preInvoke in this method (109 here). Each
				// method has its own number, 109 through 127 in this class. Changing only one side
				// makes the two calls name different methods.
				container.postInvoke(this, 109, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				// The inner finally returns s to the container even when postInvoke throws. Only
				// RemoteException from postInvoke is caught, so any other throwable still
				// propagates, but only after this line runs.
				container.putEJSDeployedSupport(s);
			}
		}

		// This is still null when the bean call never completed and an unchecked failure was
		// recorded instead of thrown.
		return result;
	}

	/**
	 * Same pattern with id 110. Only TklmDataStoreException is declared, so it is the only
	 * exception rethrown as is.
	 */
	public Integer[] getDeviceTypeIdsByAttribute(String name, String value) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Integer[] result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = name;
				args[1] = value;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 110, s, args);

			result = target.getDeviceTypeIdsByAttribute(name, value);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 110, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 111 and no arguments.
	 */
	public String archiveDevAuditTable() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// This method has no parameters, so the container gets a zero-length array rather
				// than null when it asks for arguments.
				args = new Object[0];
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 111, s, args);

			result = target.archiveDevAuditTable();
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 111, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 112. backupFile and backupPath go to the bean and into args in
	 * signature order.
	 */
	public String backup(String backupFile, String backupPath) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = backupFile;
				args[1] = backupPath;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 112, s, args);

			result = target.backup(backupFile, backupPath);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 112, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 113. The single argument sits at index 0.
	 */
	public String createDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit devAud) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = devAud;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 113, s, args);

			result = target.createDeviceAuditMeta(devAud);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 113, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 114.
	 */
	public String createDeviceMeta(com.ibm.tklm.common.vobjects.KLMDevice device) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = device;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 114, s, args);

			result = target.createDeviceMeta(device);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 114, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 115.
	 */
	public String createGroup(com.ibm.tklm.common.vobjects.KLMGroup group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = group;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 115, s, args);

			result = target.createGroup(group);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 115, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 116.
	 */
	public String createKeyStoreMeta(com.ibm.tklm.common.vobjects.KLMKeyStore objKeyStore) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = objKeyStore;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 116, s, args);

			result = target.createKeyStoreMeta(objKeyStore);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 116, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 117.
	 */
	public String createTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate objTemplate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = objTemplate;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 117, s, args);

			result = target.createTemplateMeta(objTemplate);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 117, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 118.
	 */
	public String getAdminUserName(String adminClient) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = adminClient;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 118, s, args);

			result = target.getAdminUserName(adminClient);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 118, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 119.
	 */
	public String getAliasBySKI(com.ibm.tklm.common.vobjects.KLMKey key_) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = key_;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 119, s, args);

			result = target.getAliasBySKI(key_);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 119, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 120. The primitive parameter must be wrapped before it can go into
	 * args.
	 */
	public String getDGMKUUID(int DGMKID) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				// The int is boxed because args is an Object array. The bean itself still receives
				// the primitive.
				args[0] = new Integer(DGMKID);
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 120, s, args);

			result = target.getDGMKUUID(DGMKID);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 120, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 121.
	 */
	public String getLastKeyAlias(String alias) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = alias;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 121, s, args);

			result = target.getLastKeyAlias(alias);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 121, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 122, and the only method here with three arguments.
	 */
	public String incrementalBackup(String backupFile, String backupPath, java.util.Date date) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// The array order must follow the parameter order of the signature, so date goes
				// last at index 2.
				args = new Object[3];
				args[0] = backupFile;
				args[1] = backupPath;
				args[2] = date;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 122, s, args);

			result = target.incrementalBackup(backupFile, backupPath, date);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 122, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 123 and no arguments.
	 */
	public String lookupDBVersion() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// As with archiveDevAuditTable, an empty array stands for "no arguments" when
				// arguments are requested.
				args = new Object[0];
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 123, s, args);

			result = target.lookupDBVersion();
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 123, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 124. No checked exception is declared, so there is no rethrowing
	 * clause, and any failure is only recorded on s.
	 */
	public String testA(String param) {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = param;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 124, s, args);

			result = target.testA(param);
		
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 124, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same as testA but with id 125. The two must keep distinct ids.
	 */
	public String testB(String param) {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = param;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 125, s, args);

			result = target.testB(param);
		
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 125, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 126. The Timestamp result is null when the bean call did not complete.
	 */
	public java.sql.Timestamp getLastUsedDate(String objectName, String objectId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		java.sql.Timestamp result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = objectName;
				args[1] = objectId;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 126, s, args);

			result = target.getLastUsedDate(objectName, objectId);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 126, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 127, the highest id used in this class. A new method here needs an id
	 * that no other method in the class uses.
	 */
	public Collection countLicense(String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Collection result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = name;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 127, s, args);

			result = target.countLicense(name);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 127, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

}
