package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.server.api.rest.CountHolder;

// Local wrapper for the data store bean. Each method runs through the container to
// pre-invoke, call the DataStoreBean implementation, and post-invoke the call. Unchecked
// failures are recorded on the deployed support instead of being rethrown.
public class EJSLocalStatelessDataStore_49875295
   extends EJSLocalWrapper
   implements DataStoreLocal
{

	//----------------------------------------------------------------------
	public java.util.Collection countLicense(String tklmClientName)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		// The deployed support is obtained outside the try so both finally blocks always have it
		// for postInvoke and for the put. Every method in this class keeps the same order: get,
		// build arguments, preInvoke, bean call, postInvoke, put.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			// The argument array is built only when the container reports that JACC needs the EJB
			// arguments. Otherwise methodArgs stays null and preInvoke receives null.
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmClientName;
				methodArgs = objArray;
			}

			// The number passed here is this method's own id in the wrapper, running from 92 for
			// countLicense to 110 for listPendingMachineDevices. postInvoke must receive the same
			// value as this call, so a change to one must be made to both.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 92, s, methodArgs);
			// The bean is only called after preInvoke returns. If preInvoke throws, the bean is
			// never reached, but postInvoke and the put still run.
			_retVal = beanRef.countLicense(tklmClientName);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			// The checked exception is marked on the deployed support before it is rethrown, so
			// postInvoke runs knowing the call ended with a checked outcome. The exception still
			// leaves the method once the finally blocks complete.
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			// A RemoteException from preInvoke or the bean is not rethrown in this method; it is
			// only passed to the deployed support. If setUncheckedLocalException returns normally,
			// execution reaches the return below with _retVal still null.
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			// Any other Throwable, runtime exceptions and errors included, takes the same path as
			// a RemoteException here.
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				// postInvoke runs in finally, so it is reached after a normal return, after any
				// handled failure, and after a checked exception but before that exception leaves
				// the method.
				container.postInvoke(this, 92, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				// A RemoteException from postInvoke is also passed to the deployed support rather
				// than thrown from here. The put in the inner finally still runs.
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				// This inner finally hands the deployed support back to the container on every
				// path. That includes a checked exception on its way out and a RemoteException
				// from postInvoke, so each get at the top of a method is matched by exactly one
				// put.
				container.putEJSDeployedSupport(s);
			}
		}
		// The result is null whenever the bean call did not complete and no exception propagated
		// out of the handlers above.
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection deleteGroup(String groupID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = groupID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 93, s, methodArgs);
			_retVal = beanRef.deleteGroup(groupID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 93, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection findGroupMembers(String groupID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = groupID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 94, s, methodArgs);
			_retVal = beanRef.findGroupMembers(groupID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 94, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllExportKeyGroupOperationEntry()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				// With no parameters, a zero-length array is passed when arguments are needed, so
				// preInvoke gets an empty list rather than null in that case.
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 95, s, methodArgs);
			_retVal = beanRef.getAllExportKeyGroupOperationEntry();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 95, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllInstanceEntries()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 96, s, methodArgs);
			_retVal = beanRef.getAllInstanceEntries();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 96, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllInstanceStatus()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 97, s, methodArgs);
			_retVal = beanRef.getAllInstanceStatus();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 97, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getClientList()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 98, s, methodArgs);
			_retVal = beanRef.getClientList();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 98, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getClientList(int offset, int limit)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				// Primitive parameters are boxed because the argument array holds objects. Their
				// positions in the array follow the parameter order of the bean method, so offset
				// is at index 0 and limit at index 1.
				objArray[0] = new java.lang.Integer(offset);
				objArray[1] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			// Each overload has its own id: 98 for getClientList() and 99 here. Ids are not shared
			// between overloads, and the pre and post calls in this method both use 99.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 99, s, methodArgs);
			_retVal = beanRef.getClientList(offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 99, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getConflictChanges()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 100, s, methodArgs);
			_retVal = beanRef.getConflictChanges();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 100, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getKeyMaterialByDeviceType(
			int deviceTypeForKeyMaterial, String passphraseForKeyMaterial)
			throws com.ibm.tklm.common.exception.KLMException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				objArray[0] = new java.lang.Integer(deviceTypeForKeyMaterial);
				objArray[1] = passphraseForKeyMaterial;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 101, s, methodArgs);
			_retVal = beanRef.getKeyMaterialByDeviceType(deviceTypeForKeyMaterial,
					passphraseForKeyMaterial);
		}
		catch (com.ibm.tklm.common.exception.KLMException ex_1)
		{
			// This method declares KLMException, so that is the checked type marked and rethrown
			// here. Every other method in this class uses TklmDataStoreException, and a different
			// checked type from the bean would fall into the Throwable handler below.
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 101, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getObjects()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 102, s, methodArgs);
			_retVal = beanRef.getObjects();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 102, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listDevices(String tklmServerID,
			String tklmClientID) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				objArray[0] = tklmServerID;
				objArray[1] = tklmClientID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 103, s, methodArgs);
			_retVal = beanRef.listDevices(tklmServerID, tklmClientID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 103, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listDevices(String tklmServerID,
			String tklmClientID, int offset, int limit)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[4];
				objArray[0] = tklmServerID;
				objArray[1] = tklmClientID;
				// Both paging values are boxed after the two string ids, giving a four-element
				// array in the same order as the bean call.
				objArray[2] = new java.lang.Integer(offset);
				objArray[3] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 104, s, methodArgs);
			_retVal = beanRef.listDevices(tklmServerID, tklmClientID, offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 104, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmServerID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 105, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 105, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID, int offset,
			int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[3];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 106, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID, offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 106, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID, int offset,
			int limit, String objectIdForMarker, java.util.Map filters,
			boolean ascending, CountHolder countHolder)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[7];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				objArray[3] = objectIdForMarker;
				objArray[4] = filters;
				// The sort flag is boxed as a Boolean at index 5, so the array keeps all seven
				// parameters in declaration order.
				objArray[5] = new java.lang.Boolean(ascending);
				// The same filters and countHolder references go into the argument array and to
				// the bean. This wrapper makes no copy of either.
				objArray[6] = countHolder;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 107, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID, offset, limit, objectIdForMarker, filters,
					ascending, countHolder);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 107, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachinesAffinities(String tklmServerID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmServerID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 108, s, methodArgs);
			_retVal = beanRef.listMachinesAffinities(tklmServerID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 108, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachinesAffinities(String tklmServerID, int offset,
			int limit, String objectIdForMarker, java.util.Map filters,
			boolean ascending, CountHolder countHolder) throws
			com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[7];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				objArray[3] = objectIdForMarker;
				objArray[4] = filters;
				objArray[5] = new java.lang.Boolean(ascending);
				objArray[6] = countHolder;
				methodArgs = objArray;
			}

			// The seven-argument overload of listMachinesAffinities uses id 109, separate from 108
			// for the single-argument form. Its argument array has the same layout as the
			// seven-argument listMachines.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 109, s, methodArgs);
			_retVal = beanRef.listMachinesAffinities(tklmServerID, offset, limit,
					objectIdForMarker, filters, ascending, countHolder);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 109, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	// ----------------------------------------------------------------------
	public java.util.Collection listPendingMachineDevices()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	// ----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			// This method takes no parameters, so when arguments are needed the container receives
			// an empty array. Its id, 110, is the last one used in this wrapper.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 110, s, methodArgs);
			_retVal = beanRef.listPendingMachineDevices();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 110, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	} // end listPendingMachineDevices

} // end EJSLocalStatelessDataStore_49875295
