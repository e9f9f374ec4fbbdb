package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Local wrapper that routes each DataStoreLocal call through the EJB container to a DataStoreBean
 * instance. Every method follows the same sequence: get the deployed-support object, call
 * preInvoke, call the bean, record any exception, call postInvoke, then return the support object.
 */
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
        implements DataStoreLocal {

    public String createTemplateMeta(KLMTemplate template)
            throws TklmDataStoreException {
        // This is acquired before the try block. If it throws, nothing has been obtained that the
        // finally block would need to return.
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            // The arguments are copied into an array only when the container asks for them for its
            // authorization check. Otherwise null is passed to preInvoke.
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = template;
            }

            // The number passed to preInvoke must be the same one passed to postInvoke in this
            // method, and it differs for every method in this class. Reusing or mismatching it
            // would pair this call with another method's container state.
            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 108, s, additionalInfo);
            ret = ivObject.createTemplateMeta(template);
        } catch (TklmDataStoreException ex) {
            // The checked exception is recorded on the support object before it is rethrown, so
            // postInvoke in the finally block sees it as a declared exception. The caller still
            // receives it unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // RemoteException is caught before Throwable because Java requires the narrower type
            // first. It is recorded as unchecked here and is not rethrown from this block.
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            // Any other failure from preInvoke or the bean is recorded on the support object and
            // is not rethrown from this block. If control leaves normally, ret is still null.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	// postInvoke runs in the outer finally, so it is reached after a normal return, a
        	// recorded unchecked exception, or a rethrown checked exception. The inner finally
        	// still hands the support object back to the container if postInvoke itself throws
        	// RemoteException.
        	try {
        		container.postInvoke(this, 108, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        // ret is null unless the bean call completed, for example when an unchecked exception was
        // recorded above.
        return ret;
    }

    public String getAliasBySKI(KLMKey key)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = key;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 109, s, additionalInfo);
            ret = ivObject.getAliasBySKI(key);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 109, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String getDGMKUUID(int deviceGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                // The int is boxed so it can sit in the Object array. The bean call below still
                // receives the primitive.
                additionalInfo[0] = new Integer(deviceGroupId);
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 110, s, additionalInfo);
            ret = ivObject.getDGMKUUID(deviceGroupId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 110, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String getLastKeyAlias(String aliasPrefix)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = aliasPrefix;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 111, s, additionalInfo);
            ret = ivObject.getLastKeyAlias(aliasPrefix);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 111, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String incrementalBackup(String backupDir, String password, Date sinceDate)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Array slots follow the parameter order of incrementalBackup: directory,
                // password, date.
                additionalInfo = new Object[3];
                additionalInfo[0] = backupDir;
                additionalInfo[1] = password;
                additionalInfo[2] = sinceDate;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 112, s, additionalInfo);
            ret = ivObject.incrementalBackup(backupDir, password, sinceDate);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 112, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String lookupDBVersion()
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // This method has no parameters, so an empty, non-null array is passed when
                // arguments are requested. Null means they were not requested.
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 113, s, additionalInfo);
            ret = ivObject.lookupDBVersion();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 113, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    /**
     * testA declares no checked exception, so there is no rethrow path. Every failure is recorded
     * as unchecked.
     */
    public String testA(String input) {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = input;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 114, s, additionalInfo);
            ret = ivObject.testA(input);
        } 
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 114, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    /**
     * Same shape as testA, with its own number for preInvoke and postInvoke.
     */
    public String testB(String input) {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = input;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 115, s, additionalInfo);
            ret = ivObject.testB(input);
        } 
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 115, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

	/**
	 * Passes the certificate UUID and alias to the bean in that order. The Timestamp the bean
	 * returns comes back unchanged.
	 */
	public Timestamp getLastUsedDate(String certUUID, String alias)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.sql.Timestamp ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Two slots in parameter order: certUUID, then alias.
                additionalInfo = new Object[2];
                additionalInfo[0] = certUUID;
                additionalInfo[1] = alias;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 116, s, additionalInfo);
            ret = ivObject.getLastUsedDate(certUUID, alias);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 116, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * Returns the bean's Collection as received. It is null if the bean call did not complete.
	 */
	public Collection countLicense(String product)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = product;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 117, s, additionalInfo);
            ret = ivObject.countLicense(product);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 117, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * Same pattern as the other single-argument methods. The group name is both the authorization
	 * argument and the bean argument.
	 */
	public Collection deleteGroup(String groupName)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = groupName;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 118, s, additionalInfo);
            ret = ivObject.deleteGroup(groupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 118, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection findGroupMembers(String groupName)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = groupName;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 119, s, additionalInfo);
            ret = ivObject.findGroupMembers(groupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 119, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * No-argument lookup. The empty argument array and the number used with preInvoke and
	 * postInvoke follow the same rules as the other methods.
	 */
	public Collection getAllExportKeyGroupOperationEntry() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 120, s, additionalInfo);
            ret = ivObject.getAllExportKeyGroupOperationEntry();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 120, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection getAllInstanceEntries() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 121, s, additionalInfo);
            ret = ivObject.getAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 121, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection getAllInstanceStatus() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 122, s, additionalInfo);
            ret = ivObject.getAllInstanceStatus();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 122, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}
	
	public Collection getClientList() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 123, s, additionalInfo);
            ret = ivObject.getClientList();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 123, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getClientList(KLMClient clientFilter, int offset, int limit,
			Map attributes, boolean ascending, CountHolder countHolder)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Six slots in parameter order. offset, limit and ascending are boxed, and the
                // remaining values are placed in the array as they were received.
                additionalInfo = new Object[6];
                additionalInfo[0] = clientFilter;
                additionalInfo[1] = new Integer(offset);
                additionalInfo[2] = new Integer(limit);
                additionalInfo[3] = attributes;
                additionalInfo[4] = new Boolean(ascending);
                additionalInfo[5] = countHolder;
            }

            // This overload uses its own number, different from the no-argument getClientList, so
            // the two are kept apart in preInvoke and postInvoke.
            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 124, s, additionalInfo);
            // The CountHolder is passed through to the bean as received. Any count the bean stores
            // in it is visible to the caller after return.
            ret = ivObject.getClientList(clientFilter, offset, limit, attributes, ascending, countHolder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 124, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getConflictChanges() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 125, s, additionalInfo);
            ret = ivObject.getConflictChanges();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 125, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getDGMKDueForRotation() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 126, s, additionalInfo);
            ret = ivObject.getDGMKDueForRotation();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 126, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getKeyMaterialByDeviceType(int deviceType, String deviceGroup)
			throws KLMException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // deviceType is boxed into slot 0 and deviceGroup goes into slot 1, matching the
                // parameter order.
                additionalInfo = new Object[2];
                additionalInfo[0] = new Integer(deviceType);
                additionalInfo[1] = deviceGroup;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 127, s, additionalInfo);
            ret = ivObject.getKeyMaterialByDeviceType(deviceType, deviceGroup);
        } catch (KLMException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	try {
        		container.postInvoke(this, 127, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}
}
