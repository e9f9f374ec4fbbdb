package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;

import java.rmi.RemoteException;

/**
 * Local-view wrapper for the data store. Every method follows one pattern: borrow an
 * EJSDeployedSupport, ask the container for a DataStoreBean through preInvoke, delegate the call,
 * then always run postInvoke and return the support object. Each method uses its own integer id,
 * and that id must be identical in its preInvoke and postInvoke calls.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {


	    public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus kmtinstancestatus) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // The support object is borrowed here and handed back only in the innermost finally below,
        // so every path through the method, including a rethrown exception, returns it to the
        // container.
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstanceStatus localKMTMultiMasterInstanceStatus = null;
        try {    
            // The argument array is built only when the container asks for it, and null is passed
            // otherwise. When it is built, the elements must follow the parameter order of the
            // delegated method.
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtinstancestatus;
            }

            // The bean instance comes from preInvoke and is not held between calls. A different id
            // here than in postInvoke would pair this call's begin and end with two different
            // methods.
            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 67, localEJSDeployedSupport, arrayOfObject);

            // The result stays null unless this call returns, and that null is what the method
            // returns on any path that does not rethrow.
            localKMTMultiMasterInstanceStatus = localDataStoreBean.createInstanceStatusEntry(kmtinstancestatus);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	// The checked exception is recorded on the support object before rethrowing, so
        	// postInvoke in the finally block sees it as the outcome of this call. It is the only
        	// exception this method rethrows directly.
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			// A RemoteException from the bean or from preInvoke is recorded as an unchecked local
			// exception rather than rethrown, because the local interface does not declare it.
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			// This clause must stay after the two narrower catches. Otherwise it would also
			// capture TklmDataStoreException and the declared exception would no longer be
			// rethrown.
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        // postInvoke runs on success, after a recorded exception and after the rethrow alike,
	        // with the same id as preInvoke.
	        try {
	            this.container.postInvoke(this, 67, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            // A RemoteException from postInvoke is recorded in the same way as one from the
	            // call itself. Any other exception from postInvoke is not caught here.
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            // This sits in an inner finally so the support object is returned even when
	            // postInvoke throws something not caught above.
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        // This is reached only when no exception has propagated. It is null if the bean call never
        // completed.
        return localKMTMultiMasterInstanceStatus;

    }






	    /**
	     * Uses id 54 for both preInvoke and postInvoke. The key group argument is passed through
	     * as given.
	     */
	    public KMTKeyGroup createKeyGroup(KMTKeyGroup kmtkeygroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            // The argument array is built only on the container's request, and it holds the key
            // group as its single element.
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtkeygroup;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 54, localEJSDeployedSupport, arrayOfObject);

            // The returned key group is whatever the bean returns. The wrapper adds nothing to it.
            localKMTKeyGroup = localDataStoreBean.createKeyGroup(kmtkeygroup);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 54, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 55 for both preInvoke and postInvoke. The string is passed through unchanged,
	     * including null.
	     */
	    public KMTKeyGroup searchKeyGroup(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 55, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.searchKeyGroup(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 55, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 56 for both preInvoke and postInvoke. The name lookup is delegated unchanged.
	     */
	    public KMTKeyGroup searchKeyGroupByName(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 56, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.searchKeyGroupByName(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 56, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 57 for both preInvoke and postInvoke. The bean's return value, not the argument,
	     * is handed back.
	     */
	    public KMTKeyGroup updateKeyGroup(KMTKeyGroup kmtkeygroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtkeygroup;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 57, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.updateKeyGroup(kmtkeygroup);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 57, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 58 for both preInvoke and postInvoke. This is the only two-argument method apart
	     * from the three-string search.
	     */
	    public KMTKeyGroupMember addKeyGroupMember(String s, KMTKeyGroupMember kmtkeygroupmember) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroupMember localKMTKeyGroupMember = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // The string goes at index 0 and the member at index 1, matching the order of the
	            // delegated call below. Swapping them would give the container arguments that do
	            // not line up with the parameters.
	            arrayOfObject = new Object[2];
	            arrayOfObject[0] = s;
	            arrayOfObject[1] = kmtkeygroupmember;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 58, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroupMember = localDataStoreBean.addKeyGroupMember(s, kmtkeygroupmember);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 58, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroupMember;

    }




	    /**
	     * Uses id 59 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtmasterkeymgmt) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtmasterkeymgmt;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 59, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.createNewMKMEntry(kmtmasterkeymgmt);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 59, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 60 for both preInvoke and postInvoke. It takes no arguments.
	     */
	    public KMTMasterKeyMgmt searchMKMEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // With no parameters the container still gets an empty array rather than null when
	            // it asks for arguments, so a request for arguments is never answered with null
	            // here.
	            arrayOfObject = new Object[0];
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 60, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.searchMKMEntry();  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 60, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 61 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int i) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            // The int is boxed because the argument array holds only objects. The bean itself
	            // still receives the primitive value.
	            arrayOfObject[0] = new Integer(i);
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 61, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.searchMKMEntryWITHSRNO(i);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 61, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 62 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtmasterkeymgmt) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtmasterkeymgmt;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 62, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.updateMKMEntry(kmtmasterkeymgmt);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 62, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 63 for both preInvoke and postInvoke.
	     */
	    public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance kmtinstance) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtinstance;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 63, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.createInstanceEntry(kmtinstance);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 63, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 64 for both preInvoke and postInvoke. The int argument is boxed for the argument
	     * array, as in searchMKMEntryWITHSRNO.
	     */
	    public KMTMultiMasterInstance getInstanceEntry(int i) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = new Integer(i);
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 64, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.getInstanceEntry(i);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 64, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 65 for both preInvoke and postInvoke. The host string is passed through
	     * unchanged.
	     */
	    public KMTMultiMasterInstance getInstanceForIpHostName(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 65, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.getInstanceForIpHostName(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 65, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 66 for both preInvoke and postInvoke.
	     */
	    public KMTMultiMasterInstance lookupInstanceEntry(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 66, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.lookupInstanceEntry(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 66, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 68 for both preInvoke and postInvoke. The ids here are not in source order,
	     * since createInstanceStatusEntry at the top of the class uses 67.
	     */
	    public KMTMultiMasterInstanceStatus lookupInstanceStatus(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstanceStatus localKMTMultiMasterInstanceStatus = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 68, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstanceStatus = localDataStoreBean.lookupInstanceStatus(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 68, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstanceStatus;

    }




	    /**
	     * Uses id 69 for both preInvoke and postInvoke.
	     */
	    public KMTObject addKMTObject(KMTObject kmtobject) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObject localKMTObject = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtobject;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 69, localEJSDeployedSupport, arrayOfObject);

            localKMTObject = localDataStoreBean.addKMTObject(kmtobject);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 69, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObject;

    }




	    /**
	     * Uses id 70 for both preInvoke and postInvoke. The three strings keep their order at
	     * indexes 0, 1 and 2 of the argument array and in the delegated call.
	     */
	    public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String s, String s1, String s2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObjectToClient localKMTObjectToClient = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // The array length must equal the parameter count. For example, three strings give
	            // an array of length three, and a length of two would leave the last string out of
	            // what the container sees.
	            arrayOfObject = new Object[3];
	            arrayOfObject[0] = s;
	            arrayOfObject[1] = s1;
	            arrayOfObject[2] = s2;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 70, localEJSDeployedSupport, arrayOfObject);

            localKMTObjectToClient = localDataStoreBean.getAllKMTObjectsContainingSpecificPatternsToAClient(s, s1, s2);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 70, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObjectToClient;

    }




	    /**
	     * Uses id 71 for both preInvoke and postInvoke. Only the first id pairs with its own
	     * method, so copying a block without changing both ids would pair the call with another
	     * method's entry.
	     */
	    public KMTObjectToClient getAllKMTObjectsToAClient(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObjectToClient localKMTObjectToClient = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 71, localEJSDeployedSupport, arrayOfObject);

            localKMTObjectToClient = localDataStoreBean.getAllKMTObjectsToAClient(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 71, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObjectToClient;

    }


}
