package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.Collection;

/**
 * Local stateless data store wrapper, which forwards search calls to the bean
 * behind the container's pre- and post-invoke handling.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements com.ibm.tklm.server.db.ejb.DataStoreLocal {

	public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit p0,int p1,int p2)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		// s is obtained before the try so that both finally blocks can always reach it and return
		// it.
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// The argument array is built only when the container asks for it; otherwise args
			// stays null and preInvoke receives null. Primitives are boxed because the array holds
			// objects. Index order and array length follow the parameter list, for example 3 slots
			// for (p0, p1, p2).
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// preInvoke hands back the bean instance as a plain Object, so it is cast to
			// DataStoreBean before use. The number 163 identifies this overload. Each method has
			// its own number, from 163 for the first method to 179 for the last, in declaration
			// order.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 163, s, args);
			_EJS_result = beanRef.searchDeviceAuditMeta(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			// The exception is recorded on s before it is rethrown, so postInvoke can see it in
			// the outer finally and the caller still gets the original exception.
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			// Any other failure, including runtime errors raised by the bean, is recorded on s as
			// unchecked. There is no rethrow in this method, so what the caller sees depends on
			// that call. If it returns normally, control reaches the return with _EJS_result still
			// null.
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs after the catch blocks, so a data store exception is already recorded
				// on s when postInvoke runs. It passes the same number, 163, as preInvoke; the two
				// calls bracket one invocation, so keep them in step when editing.
				container.postInvoke(this, 163, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				// The inner finally returns s to the container even when postInvoke throws. Only
				// RemoteException is recorded here; any other throwable from postInvoke still
				// propagates, but only after s is put back.
				container.putEJSDeployedSupport(s);
			}
		}

		// This is the bean's collection as returned, or null when the bean call never completed.
		return _EJS_result;
	}
    public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit p0, Integer deletedDays) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				// deletedDays is already an Integer, so it goes in as is, including a null value,
				// with no boxing.
				args[1] = deletedDays; 
			}
			// The number 164 is this overload's own and must match the one passed to postInvoke
			// below.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 164, s, args);
			_EJS_result = beanRef.searchDeviceAuditMeta(p0, deletedDays);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 164, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 165 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 165, s, args);
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 165, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0, int p1, int p2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// The number 166 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 166, s, args);
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 166, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0, int p1, int p2, java.lang.String p3, java.util.Map p4, boolean p5, CountHolder holder) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Seven slots, with p1, p2 and p5 boxed. holder is stored as the same reference passed
			// to the bean.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[7];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
				args[3] = p3; 
				args[4] = p4; 
				args[5] = new java.lang.Boolean(p5); 
				args[6] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 167, s, args);
			// holder is passed by reference, so anything the bean sets on it is visible to the
			// caller after this returns.
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0, p1, p2, p3, p4, p5, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 167, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 168 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 168, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 168, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				// The String array goes in as the same reference; it is not copied here.
				args[1] = p1; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 169, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 169, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[4];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
			}
			// The number 170 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 170, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 170, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3, java.lang.String p4, java.util.Map p5, boolean deep, CountHolder holder) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Eight slots in parameter order; p2, p3 and deep are boxed, and p1, p4, p5 and holder
			// are stored as is.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[8];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
				args[4] = p4; 
				args[5] = p5; 
				args[6] = new java.lang.Boolean(deep); 
				args[7] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 171, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3, p4, p5, deep, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 171, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3, java.lang.String p4, java.util.Map p5, boolean deep, CountHolder holder, boolean includeSubGroups) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Nine slots, the same layout as the eight-argument overload plus includeSubGroups
			// boxed at index 8.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[9];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
				args[4] = p4; 
				args[5] = p5; 
				args[6] = new java.lang.Boolean(deep); 
				args[7] = holder; 
				args[8] = new java.lang.Boolean(includeSubGroups); 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 172, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3, p4, p5, deep, holder, includeSubGroups);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 172, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// p1 is boxed to Boolean because the array holds objects.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 173, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 173, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
			}
			// The number 174 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 174, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 174, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2, int p3, int p4) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[5];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
				args[3] = new java.lang.Integer(p3); 
				args[4] = new java.lang.Integer(p4); 
			}
			// The number 175 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 175, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2, p3, p4);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 175, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2, int p3, int p4, java.lang.String p5, java.util.Map p6, boolean deep, CountHolder holder) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Nine slots in parameter order; p1, p3, p4 and deep are boxed, the rest are stored as
			// is.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[9];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
				args[3] = new java.lang.Integer(p3); 
				args[4] = new java.lang.Integer(p4); 
				args[5] = p5; 
				args[6] = p6; 
				args[7] = new java.lang.Boolean(deep); 
				args[8] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 176, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2, p3, p4, p5, p6, deep, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 176, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    /**
     * This follows the same pattern as the other methods, using the imported short names for
     * Collection and TklmDataStoreException. The keyStore and certTemplate references go to the
     * bean unchanged, and limitExport is boxed only for the argument array.
     */
    public Collection searchKeysInKeyStore(String keyStore, String certTemplate, int limitExport) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = keyStore; 
				args[1] = certTemplate; 
				args[2] = new java.lang.Integer(limitExport); 
			}
			// The number 177 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 177, s, args);
			_EJS_result = beanRef.searchKeysInKeyStore(keyStore, certTemplate, limitExport);
		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 177, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
    }
    
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 178 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 178, s, args);
			_EJS_result = beanRef.searchKeysMeta(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 178, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey p0,int p1, int p2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// The number 179 is the last in the sequence and is paired with the postInvoke call in
			// the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 179, s, args);
			_EJS_result = beanRef.searchKeysMeta(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 179, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}

}
