package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * Local view of DataStore. Each method brackets exactly one DataStoreBean call between
 * container.preInvoke and container.postInvoke, and all methods share the same try/catch/finally
 * shape, so a change to that shape belongs in every method.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
	implements DataStoreLocal
{
	
	/**
	 * Method id 128. The same id must be passed to both preInvoke and postInvoke, and no other
	 * method in this class may use it.
	 */
	public Collection searchClientCertificatesMeta(KLMClientCertificate certificate, String[] names) throws TklmDataStoreException
	{
		// Taken before the try so the finally block can always hand it back through
		// putEJSDeployedSupport.
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		// Stays null when preInvoke or the bean call throws. If execution reaches the return after
		// a recorded RemoteException or other Throwable, null is what comes back.
		Collection _EJS_result = null;
		try
		{
			// The bean instance comes from preInvoke on every call and is never kept in a field.
			// Arguments are packed into an array only when doesJaccNeedsEJBArguments reports true.
			// Otherwise null is passed and no array is built.
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 128, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{certificate, names} : null);
			_EJS_result = ejb.searchClientCertificatesMeta(certificate, names);
		}
		catch (TklmDataStoreException ex)
		{
			// The checked exception is recorded on the support object before it is rethrown, so
			// postInvoke in the finally block sees it. This catch must stay ahead of the Throwable
			// catch, or it would never be reached.
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			// RemoteException and any other Throwable are recorded as unchecked local exceptions
			// and are not rethrown by this method itself.
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			// postInvoke runs whether the bean call succeeded, threw, or preInvoke itself failed.
			try
			{
				container.postInvoke(this, 128, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				// A RemoteException from postInvoke is recorded the same way as one from the bean
				// call.
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				// Kept in an inner finally so the support object is returned even when postInvoke
				// throws something other than RemoteException.
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 129. The call shape matches searchClientCertificatesMeta.
	 */
	public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation relation) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 129, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{relation} : null);
			_EJS_result = ejb.searchClientKeyCertRelation(relation);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 129, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 130.
	 */
	public Collection searchClientKeyCertRelationByClient(String client) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 130, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{client} : null);
			_EJS_result = ejb.searchClientKeyCertRelationByClient(client);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 130, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 131.
	 */
	public Collection searchClientKeyCertRelationByKeyCert(String keyCert) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 131, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{keyCert} : null);
			_EJS_result = ejb.searchClientKeyCertRelationByKeyCert(keyCert);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 131, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 132. Each overload of searchDeviceAuditMeta has its own id (132, 133, 134), so the
	 * full signature, not the name, selects the id.
	 */
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 132, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 132, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			// start and count are boxed into Integer only for the argument array. The bean still
			// receives the primitives.
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 133, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 133, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 134. number is already an Integer, so it goes into the argument array unchanged,
	 * null included.
	 */
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit, Integer number) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 134, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit, number} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit, number);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 134, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 135. The searchDeviceTypeByTemplate overloads use 135, 136 and 137.
	 */
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 135, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 135, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 136, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 136, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 137. The same holder object is passed to the bean and, when an argument array is
	 * built, placed in it. flag is boxed only for the array.
	 */
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type, int start, int count, String text, Map map, boolean flag, CountHolder holder) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 137, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type, start, count, text, map, flag, holder);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 137, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 138. The searchDevicesMeta overloads use 138 through 142, in order of growing
	 * parameter lists.
	 */
	public Collection searchDevicesMeta(KLMDevice device) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 138, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device} : null);
			_EJS_result = ejb.searchDevicesMeta(device);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 138, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 139, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 139, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 140, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 140, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count, String text, Map map, boolean flag, CountHolder holder) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 141, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count, text, map, flag, holder);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 141, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 142, the longest searchDevicesMeta overload. Both booleans and both ints are boxed
	 * only for the argument array.
	 */
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count, String text, Map map, boolean flag, CountHolder holder, boolean flag2) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 142, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder, new Boolean(flag2)} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count, text, map, flag, holder, flag2);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 142, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 143. The searchGroups overloads use 143 and 144, and 144 is the last id used in
	 * this class.
	 */
	public Collection searchGroups(KLMGroup group, boolean flag) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 143, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{group, new Boolean(flag)} : null);
			_EJS_result = ejb.searchGroups(group, flag);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 143, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchGroups(KLMGroup group, boolean flag, String[] names) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 144, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{group, new Boolean(flag), names} : null);
			_EJS_result = ejb.searchGroups(group, flag, names);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 144, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
}
