package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.util.Map;

/**
 * Local wrapper for the stateless DataStore bean: each call runs on the bean
 * between the container's preInvoke and postInvoke.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
                implements DataStoreLocal
{
    /**
     * This delegates to the bean's getAllKeysWithKeyMaterial under method number 180. It returns
     * the bean's Map, or null when a failure was recorded rather than thrown.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        // The result of preInvoke is cast to DataStoreBean. Any other type fails with
        // ClassCastException inside the try, and the Throwable handler records it.
        DataStoreBean localRef = null;

        java.util.Map ejsRet = null;

        // This stays null when JACC does not need the arguments, so preInvoke then receives null.
        // When JACC does need them, this no-argument method passes an empty array instead.
        Object[] ejsParams= null;

        // This is taken before the try, so the finally block always has a non-null object to pass
        // to postInvoke and to hand back. If this call throws, none of preInvoke, postInvoke or
        // the hand-back runs.
        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        // preInvoke sits inside the try together with the bean call, so a failure in either one
        // still reaches postInvoke and the hand-back.
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
                  ejsParams = new Object[0];
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 180,
                        ejsDeployedSupport, ejsParams);
            // ejsRet is assigned only when the bean call returns. On any failure it keeps its
            // initial value.
            ejsRet = localRef.getAllKeysWithKeyMaterial();
        }
        catch (TklmDataStoreException ex)
        {
            // The checked exception is recorded before it is rethrown, so postInvoke, which still
            // runs in the finally block, receives it on ejsDeployedSupport. The caller gets the
            // original exception object.
            ejsDeployedSupport.setCheckedException(ex);
            // Only this exception type leaves the method by a throw from here. Every other failure
            // from preInvoke or the bean is recorded instead.
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          // The local interface declares only TklmDataStoreException, so a RemoteException cannot
          // leave this method as it is. It is recorded on ejsDeployedSupport as an unchecked local
          // exception before postInvoke receives that object.
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          // Any other Throwable, including unchecked exceptions from preInvoke or the bean, is
          // recorded and not rethrown here. If postInvoke then returns normally, the method falls
          // through and returns ejsRet still at null.
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              // postInvoke must get the same number that was passed to preInvoke, 180 here. Each
              // method in this class, overloads included, uses its own number in the range 180 to
              // 199. It runs after success and after every caught failure, including a failure
              // inside preInvoke itself.
              container.postInvoke(this,
                                   180,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            // A RemoteException from postInvoke is recorded and not rethrown. It does not replace
            // a TklmDataStoreException that is already being thrown; that exception still
            // propagates once the finally blocks finish.
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              // This nested finally hands the support object back even when postInvoke throws
              // something other than RemoteException. It is the only place in the method where the
              // object obtained above is returned to the container.
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        // This line is also reached after a recorded RemoteException or Throwable, in which case
        // the result is null.
        return ejsRet;


    }
    /**
     * This fetches the Properties for deviceType through the bean under method number 181. It
     * returns null when a failure was recorded.
     */
    public java.util.Properties getDeviceTypeAttributes(int deviceType) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        java.util.Properties ejsRet = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // The array holds only Object values, so the int argument is boxed as an
                  // Integer. Slots follow the parameter order.
                  ejsParams[0] = new Integer(deviceType);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 181,
                        ejsDeployedSupport, ejsParams);
            // The deviceType value is passed through unchanged; the boxed copy above is used only
            // for preInvoke.
            ejsRet = localRef.getDeviceTypeAttributes(deviceType);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   181,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This passes alias and offset to the bean under method number 182. It returns the bean's long
     * result, or 0L when a failure was recorded.
     */
    public long setAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        // The primitive result starts at 0L, so a recorded failure makes the method return 0
        // instead of a value from the bean.
        long ejsRet = 0L;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = alias;
                  // offset is boxed as a Long in slot 1, after alias in slot 0, which matches the
                  // parameter order.
                  ejsParams[1] = new Long(offset);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 182,
                        ejsDeployedSupport, ejsParams);
            // ejsRet keeps 0L unless this call returns.
            ejsRet = localRef.setAliasHandleCounterOffset(alias, offset);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   182,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This has the same shape as setAliasHandleCounterOffset but uses method number 183. It
     * returns 0L when a failure was recorded.
     */
    public long updateAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        long ejsRet = 0L;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = alias;
                  // offset is boxed as a Long in slot 1, after alias in slot 0.
                  ejsParams[1] = new Long(offset);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 183,
                        ejsDeployedSupport, ejsParams);
            // ejsRet keeps 0L unless this call returns.
            ejsRet = localRef.updateAliasHandleCounterOffset(alias, offset);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   183,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This has no return value, so the result cannot distinguish a recorded failure from success;
     * only a thrown exception shows it. It uses method number 184.
     */
    public void acceptDevice(String transaction, String summary, String loginId) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = transaction;
                  ejsParams[1] = summary;
                  // The three strings go into the array in parameter order, and null values are
                  // placed as they are.
                  ejsParams[2] = loginId;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 184,
                        ejsDeployedSupport, ejsParams);
            localRef.acceptDevice(transaction, summary, loginId);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   184,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds a device through the bean under method number 185.
     */
    public void addDevice(String deviceName, String deviceId, String deviceAttributes, boolean fwdDevice) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[4];
                  ejsParams[0] = deviceName;
                  ejsParams[1] = deviceId;
                  ejsParams[2] = deviceAttributes;
                  // fwdDevice is boxed as a Boolean in the last slot, after the three strings.
                  ejsParams[3] = new Boolean(fwdDevice);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 185,
                        ejsDeployedSupport, ejsParams);
            localRef.addDevice(deviceName, deviceId, deviceAttributes, fwdDevice);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   185,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds group members through the bean under method number 186.
     */
    public void addGroupMembers(java.util.Collection groupIds, String groupName, int fowardClient) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  // groupIds goes into the array as the same Collection reference the caller
                  // passed.
                  ejsParams[0] = groupIds;
                  ejsParams[1] = groupName;
                  // fowardClient is boxed as an Integer in slot 2.
                  ejsParams[2] = new Integer(fowardClient);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 186,
                        ejsDeployedSupport, ejsParams);
            localRef.addGroupMembers(groupIds, groupName, fowardClient);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   186,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds a machine through the bean under method number 187.
     */
    public void addMachine(String machineName, String machineId, String additionInformation) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = machineName;
                  ejsParams[1] = machineId;
                  ejsParams[2] = additionInformation;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 187,
                        ejsDeployedSupport, ejsParams);
            localRef.addMachine(machineName, machineId, additionInformation);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   187,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This changes a certificate alias through the bean under method number 188.
     */
    public void changeCertificateAlias(String name, String alias) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = name;
                  ejsParams[1] = alias;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 188,
                        ejsDeployedSupport, ejsParams);
            localRef.changeCertificateAlias(name, alias);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   188,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This renames a client through the bean under method number 189.
     */
    public void changeName(String clientId, String newClientName, String clientThumbprint) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = clientId;
                  ejsParams[1] = newClientName;
                  ejsParams[2] = clientThumbprint;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 189,
                        ejsDeployedSupport, ejsParams);
            localRef.changeName(clientId, newClientName, clientThumbprint);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   189,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This creates an agent truststore entry through the bean under method number 190.
     */
    public void createAgentTruststoreEntry(com.ibm.tklm.common.vobjects.TrustoreEntry entry) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // entry goes into the array as the same reference the caller passed.
                  ejsParams[0] = entry;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 190,
                        ejsDeployedSupport, ejsParams);
            localRef.createAgentTruststoreEntry(entry);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   190,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The one-argument deleteCertificateMeta uses method number 191. The three-argument overload
     * uses 192, and the two must stay distinct.
     */
    public void deleteCertificateMeta(String certUUID) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = certUUID;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 191,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteCertificateMeta(certUUID);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   191,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The three-argument deleteCertificateMeta uses method number 192. The one-argument form uses
     * 191.
     */
    public void deleteCertificateMeta(String certUUID, String loginId, boolean performUpdate) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = certUUID;
                  ejsParams[1] = loginId;
                  // performUpdate is boxed as a Boolean in slot 2.
                  ejsParams[2] = new Boolean(performUpdate);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 192,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteCertificateMeta(certUUID, loginId, performUpdate);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   192,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes change set records through the bean under method number 193.
     */
    public void deleteChangeSetRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder changeSetRecordHolder) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // The holder goes into the array as the same reference the caller passed.
                  ejsParams[0] = changeSetRecordHolder;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 193,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteChangeSetRecords(changeSetRecordHolder);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   193,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes a client through the bean under method number 194.
     */
    public void deleteClient(String clientName) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = clientName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 194,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteClient(clientName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   194,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The exception is named here by its full name, but it is the same imported
     * TklmDataStoreException, so the catch below matches it. This method uses number 195.
     */
    public void deleteClientCert(String clientName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = clientName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 195,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteClientCert(clientName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   195,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The two-argument deleteDataFromTables uses method number 196. The three-argument overload
     * uses 197.
     */
    public void deleteDataFromTables(String mainTable, String dbSelectCriteria) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = mainTable;
                  ejsParams[1] = dbSelectCriteria;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 196,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDataFromTables(mainTable, dbSelectCriteria);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   196,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The three-argument deleteDataFromTables uses method number 197. The two-argument form uses
     * 196.
     */
    public void deleteDataFromTables(String mainTable, String dbSelectCriteria, String keyDataCriteria) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = mainTable;
                  ejsParams[1] = dbSelectCriteria;
                  // keyDataCriteria takes slot 2, after mainTable and dbSelectCriteria.
                  ejsParams[2] = keyDataCriteria;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 197,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDataFromTables(mainTable, dbSelectCriteria, keyDataCriteria);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   197,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes a device through the bean under method number 198.
     */
    public void deleteDevice(String devicename) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = devicename;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 198,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDevice(devicename);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   198,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes device audit metadata through the bean under method number 199, the highest
     * number in this class.
     */
    public void deleteDeviceAuditMeta(String deviceName) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = deviceName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 199,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDeviceAuditMeta(deviceName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   199,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
}
