package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.KMTObject;

import java.rmi.RemoteException;

/**
 * Local wrapper for DataStoreLocal. Every method follows the same pattern: take an
 * EJSDeployedSupport from the container, call preInvoke to get the DataStoreBean, forward the call
 * with the same arguments, then call postInvoke and hand the support object back. Each method
 * passes a number to both preInvoke and postInvoke. Within one method the two numbers must stay
 * equal, and each method here uses a different one, 37 through 54 in declaration order.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{

	/**
	 * Forwards to the bean's lookupMachine, using number 37. The other methods in this class
	 * repeat this structure, so a change to the exception handling or cleanup here belongs in all
	 * of them.
	 */
	public KLMMachineIdentifier lookupMachine(String aMachineName) throws TklmDataStoreException {
		// The support object is taken before the try block so that the finally block below can
		// always return it, including when preInvoke itself fails.
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KLMMachineIdentifier output = null;
        try
        {
            // The argument array is built only when the container asks for it; otherwise
            // afterCompletionData stays null when it is passed to preInvoke.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // The array length and slot order follow the parameter list. Here there is one
                // slot, for aMachineName.
                Object[] callArguments = new Object[1];
                callArguments[0] = aMachineName;
                afterCompletionData = callArguments;
            }
            // The number passed here must match the one passed to postInvoke in the finally block.
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 37, s, afterCompletionData);

            output = ejb.lookupMachine(aMachineName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The checked data store exception is recorded on s and then rethrown unchanged, so
            // callers see the exception the bean threw. This catch must stay ahead of the
            // Throwable catch, because Java rejects a more specific catch placed after Throwable.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            // This method declares only TklmDataStoreException, so a RemoteException cannot be
            // rethrown here as it is. Instead it is handed to s as an unchecked local exception.
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            // Any other failure, including runtime exceptions and errors, is also handed to s. If
            // that call returns normally, execution reaches the return below with output still
            // null.
            s.setUncheckedLocalException(t);
        }
        finally
        {
            // postInvoke runs on every path, including after the checked exception has been
            // rethrown.
            try
            {
                // This uses the same number as the preInvoke call above.
                container.postInvoke(this, 37, s);
            }
            catch(RemoteException ex)
            {
            	// A RemoteException from postInvoke is handed to s in the same way as one from the
            	// bean call.
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This runs even when postInvoke fails, so the support object is always given back
                // to the container.
                container.putEJSDeployedSupport(s);
            }
        }
        // The value is null unless the bean call completed.
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 38. Both strings go into the argument array in
	 * parameter order.
	 */
	public KLMTemplate[] searchTemplateMeta(String attr, String attrPairs) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KLMTemplate[] output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are two slots, with attr first, matching the parameter list.
                Object[] callArguments = new Object[2];
                callArguments[0] = attr;
                callArguments[1] = attrPairs;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 38, s, afterCompletionData);

            output = ejb.searchTemplateMeta(attr, attrPairs);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 38, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 39. The bean's return value is passed back to
	 * the caller as it is.
	 */
	public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 39, s, afterCompletionData);

            output = ejb.createExportKeyGroupOperationEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 39, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 40. The single argument is appeltId.
	 */
	public KMTExportKeyGroup getSummary(String appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 40, s, afterCompletionData);

            output = ejb.getSummary(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 40, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 41. The single argument is operationId.
	 */
	public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String operationId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = operationId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 41, s, afterCompletionData);

            output = ejb.searchExportKeyGroupOperationEntry(operationId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 41, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 42. The key group goes into slot 0 of the
	 * argument array.
	 */
	public KMTKeyGroup addKeyGroup(KMTKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 42, s, afterCompletionData);

            output = ejb.addKeyGroup(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 42, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 43. Its structure matches addKeyGroup; only the
	 * number and the bean method differ.
	 */
	public KMTKeyGroup createKeyGroup(KMTKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 43, s, afterCompletionData);

            output = ejb.createKeyGroup(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 43, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	

	/**
	 * Same pattern as lookupMachine, using number 44. The single argument is appeltId.
	 */
	public KMTKeyGroup searchKeyGroup(String appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 44, s, afterCompletionData);

            output = ejb.searchKeyGroup(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 44, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 45. The single argument is name.
	 */
	public KMTKeyGroup searchKeyGroupByName(String name) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = name;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 45, s, afterCompletionData);

            output = ejb.searchKeyGroupByName(name);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 45, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 46. The key group passed in is forwarded, and
	 * the bean's result is returned.
	 */
	public KMTKeyGroup updateKeyGroup(KMTKeyGroup appelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 46, s, afterCompletionData);

            output = ejb.updateKeyGroup(appelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 46, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}

	
	/**
	 * Same pattern as lookupMachine, using number 47. appeltId goes into slot 0 and newAppelt into
	 * slot 1, the same order as in the bean call.
	 */
	public KMTKeyGroupMember addKeyGroupMember(String appeltId, KMTKeyGroupMember newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroupMember output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[2];
                callArguments[0] = appeltId;
                callArguments[1] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 47, s, afterCompletionData);

            output = ejb.addKeyGroupMember(appeltId, newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 47, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 48. The single argument is newAppelt.
	 */
	@Override
	public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 48, s, afterCompletionData);

            output = ejb.createInstanceEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 48, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // createInstanceEntry


	/**
	 * Same pattern as lookupMachine, using number 49. This is the only method here that takes a
	 * primitive parameter.
	 */
	@Override
	public KMTMultiMasterInstance getInstanceEntry(int appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                // The int is boxed because the argument array holds objects only. For example, an
                // id of 5 is stored as an Integer with value 5.
                callArguments[0] = new Integer(appeltId);
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 49, s, afterCompletionData);

            output = ejb.getInstanceEntry(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 49, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	}  // getInstanceEntry


	/**
	 * Same pattern as lookupMachine, using number 50. The single argument is appeltId.
	 */
	@Override
	public KMTMultiMasterInstance getInstanceForIpHostName(String appeltId) throws TklmDataStoreException
	{
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 50, s, afterCompletionData);

            output = ejb.getInstanceForIpHostName(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 50, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // getInstanceForIpHostName



	/**
	 * Same pattern as lookupMachine, using number 51. The single argument is aIpHostName.
	 */
	@Override
	public KMTMultiMasterInstance lookupInstanceEntry(String aIpHostName) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = aIpHostName;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 51, s, afterCompletionData);

            output = ejb.lookupInstanceEntry(aIpHostName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 51, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // lookupInstanceEntry



	/**
	 * Same pattern as lookupMachine, using number 52. The single argument is newAppelt.
	 */
	@Override
	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstanceStatus output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 52, s, afterCompletionData);

            output = ejb.createInstanceStatusEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 52, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // createInstanceStatusEntry


	/**
	 * Same pattern as lookupMachine, using number 53. The single argument is aIpHostName.
	 */
	@Override
	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String aIpHostName) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstanceStatus output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = aIpHostName;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 53, s, afterCompletionData);

            output = ejb.lookupInstanceStatus(aIpHostName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 53, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // lookupInstanceStatus


	/**
	 * Same pattern as lookupMachine, using number 54, the highest used in this class. Keep the
	 * number of any new method distinct from 37 through 54.
	 */
	@Override
	public KMTObject addKMTObject(KMTObject newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTObject output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 54, s, afterCompletionData);

            output = ejb.addKMTObject(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 54, s);
            }
            catch(RemoteException ex)
            {
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return output;
	} // addKMTObject


}
