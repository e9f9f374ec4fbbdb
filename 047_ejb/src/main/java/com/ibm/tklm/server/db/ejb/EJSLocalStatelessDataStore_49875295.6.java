package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Local wrapper that routes every DataStoreLocal call through the container. Each method takes a
 * per-call support object, lets preInvoke supply the DataStoreBean instance, calls the bean,
 * always runs postInvoke, and then hands the support object back. Every method keeps this order
 * and passes its own fixed id, 90 to 108 here, to both preInvoke and postInvoke.
 */
public class EJSLocalStatelessDataStore_49875295
   extends EJSLocalWrapper
   implements DataStoreLocal
{

    // <p>Implementation of getCertAliasbyCertId.</p>
   public com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation[] getCertAliasbyCertId(java.lang.String certId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation[] _EJSRetVal = null;
       // This is taken before the try block, so if the call throws there is nothing to hand back
       // and the finally block is never entered.
       s = super.container.getEJSDeployedSupport(this);
       try {
           // The argument array is built only when the container asks for it; otherwise preInvoke
           // receives null. Elements go in parameter order.
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = certId;
           }
           // The id passed here must match the one in the postInvoke call below, so that this
           // call's setup and teardown stay paired.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 90, s, p);
           _EJSRetVal = beanInstance.getCertAliasbyCertId(certId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           // The exception is recorded before it is rethrown, so postInvoke can see that the call
           // ended with an application exception. The caller still receives the same
           // TklmDataStoreException object.
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           // A RemoteException or any other Throwable is only recorded here; this method does not
           // rethrow it. If the container call returns normally, control reaches the return below
           // with the result still null.
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           // postInvoke runs whether the bean call returned, threw the checked exception, or
           // failed in some other way.
           try {
               super.container.postInvoke(this, 90, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null when the bean call did not complete; otherwise it is the array the bean
       // returned.
       return _EJSRetVal;
   }// End of method - getCertAliasbyCertId
   
   
   
    // <p>Implementation of searchTemplateMetaByName.</p>
   public com.ibm.tklm.server.db.vobjects.TklmTemplate searchTemplateMetaByName(java.lang.String templateName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       com.ibm.tklm.server.db.vobjects.TklmTemplate _EJSRetVal = null;
       // The same call sequence as above, with its own id, 91.
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = templateName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 91, s, p);
           _EJSRetVal = beanInstance.searchTemplateMetaByName(templateName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 91, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null if the bean call did not complete, so a null result alone does not show that
       // no template matched.
       return _EJSRetVal;
   }// End of method - searchTemplateMetaByName
   
   
   
    // <p>Implementation of addDeviceTypeAttribute.</p>
   public int addDeviceTypeAttribute(int dtype, int isRequired, java.lang.String attrName, java.lang.String attrValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       // The result stays 0 if the bean call does not complete, so callers cannot tell that from a
       // bean result of 0 by the value alone.
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[4];
               // Primitive ints are boxed because the argument array holds only objects. For
               // example, dtype 5 becomes Integer 5 at index 0.
               p[0] = new Integer(dtype);
               p[1] = new Integer(isRequired);
               p[2] = attrName;
               p[3] = attrValue;
           }
           // This overload uses id 92 and the three-argument overload uses 93. The ids tell the
           // two apart, since both share the method name.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 92, s, p);
           _EJSRetVal = beanInstance.addDeviceTypeAttribute(dtype, isRequired, attrName, attrValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 92, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - addDeviceTypeAttribute
   
   
   
    // <p>Implementation of addDeviceTypeAttribute.</p>
   public int addDeviceTypeAttribute(int dtype, java.lang.String attrName, java.lang.String attrValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[3];
               // Without isRequired, attrName sits at index 1 here rather than index 2 as in the
               // four-argument overload.
               p[0] = new Integer(dtype);
               p[1] = attrName;
               p[2] = attrValue;
           }
           // Id 93 is used for both preInvoke and postInvoke in this overload.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 93, s, p);
           _EJSRetVal = beanInstance.addDeviceTypeAttribute(dtype, attrName, attrValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 93, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - addDeviceTypeAttribute
   
   
   
    // <p>Implementation of countDevicesReferencingCertificate.</p>
   public int countDevicesReferencingCertificate(java.lang.String certAlias, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = certAlias;
               // dtypeId is boxed and placed after the String, following the parameter order.
               p[1] = new Integer(dtypeId);
           }
           // The three countDevicesReferencing methods share one shape and differ only in id, 94
           // to 96, and in the bean method called.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 94, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingCertificate(certAlias, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 94, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // A result of 0 can mean either that no device was counted or that the bean call did not
       // complete.
       return _EJSRetVal;
   }// End of method - countDevicesReferencingCertificate
   
   
   
    // <p>Implementation of countDevicesReferencingKey.</p>
   public int countDevicesReferencingKey(java.lang.String keyAlias, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = keyAlias;
               p[1] = new Integer(dtypeId);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 95, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingKey(keyAlias, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 95, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - countDevicesReferencingKey
   
   
   
    // <p>Implementation of countDevicesReferencingKeyGroup.</p>
   public int countDevicesReferencingKeyGroup(java.lang.String groupName, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               p[1] = new Integer(dtypeId);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 96, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingKeyGroup(groupName, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 96, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - countDevicesReferencingKeyGroup
   
   
   
    // <p>Implementation of deleteClientUserData.</p>
   public int deleteClientUserData(java.lang.String clientKeyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = clientKeyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 97, s, p);
           // The delete runs inside the preInvoke/postInvoke pair, so any work the container wraps
           // around the call covers it too.
           _EJSRetVal = beanInstance.deleteClientUserData(clientKeyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 97, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - deleteClientUserData
   
   
   
    // <p>Implementation of deleteTableData.</p>
   public int deleteTableData()
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // There are no parameters, but an empty array rather than null is passed when
               // arguments are requested. So a null array always means the arguments were not
               // gathered.
               p = new java.lang.Object[0];
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 98, s, p);
           // The returned int comes straight from the bean; this wrapper does not check or adjust
           // it.
           _EJSRetVal = beanInstance.deleteTableData();
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 98, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - deleteTableData
   
   
   
    // <p>Implementation of getClientCount.</p>
   public int getClientCount(java.lang.String clientKeyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = clientKeyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 99, s, p);
           _EJSRetVal = beanInstance.getClientCount(clientKeyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 99, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is 0 when the bean call did not complete.
       return _EJSRetVal;
   }// End of method - getClientCount
   
   
   
    // <p>Implementation of getDeviceTypeIdByAttribute.</p>
   public int getDeviceTypeIdByAttribute(java.lang.String attributeName, java.lang.String attributeValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // Both arguments are Strings, so nothing needs boxing.
               p = new java.lang.Object[2];
               p[0] = attributeName;
               p[1] = attributeValue;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 100, s, p);
           _EJSRetVal = beanInstance.getDeviceTypeIdByAttribute(attributeName, attributeValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 100, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is 0 when the bean call did not complete; whether 0 is also a valid type id is
       // decided by the bean.
       return _EJSRetVal;
   }// End of method - getDeviceTypeIdByAttribute
   
   
   
    // <p>Implementation of getKeyCountInGroup.</p>
   public int getKeyCountInGroup(java.lang.String groupName, java.lang.String keyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               p[1] = keyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 101, s, p);
           _EJSRetVal = beanInstance.getKeyCountInGroup(groupName, keyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 101, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInGroup
   
   
   
    // <p>Implementation of getKeyCountInKeyStore.</p>
   public int getKeyCountInKeyStore(java.lang.String groupName, java.lang.String keyAlias, int[] status, java.lang.String[] groups)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[4];
               p[0] = groupName;
               p[1] = keyAlias;
               // The int[] and String[] are stored by reference, not copied, so the argument array
               // holds the same arrays the bean receives.
               p[2] = status;
               p[3] = groups;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 102, s, p);
           // The four-argument overload uses id 102; the five-argument overload below uses 103.
           _EJSRetVal = beanInstance.getKeyCountInKeyStore(groupName, keyAlias, status, groups);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 102, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInKeyStore
   
   
   
    // <p>Implementation of getKeyCountInKeyStore.</p>
   public int getKeyCountInKeyStore(java.lang.String groupName, java.lang.String keyAlias, int[] status, java.lang.String[] groups, java.lang.String[] usageMasks)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // This is a five-element array for the overload that adds usageMasks. Arrays are
               // placed as given, in parameter order.
               p = new java.lang.Object[5];
               p[0] = groupName;
               p[1] = keyAlias;
               p[2] = status;
               p[3] = groups;
               p[4] = usageMasks;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 103, s, p);
           // This calls the bean's five-argument overload, not the four-argument one, even though
           // the name is the same.
           _EJSRetVal = beanInstance.getKeyCountInKeyStore(groupName, keyAlias, status, groups, usageMasks);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 103, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInKeyStore
   
   
   
    // <p>Implementation of getKeyGroupType.</p>
   public int getKeyGroupType(java.lang.String groupName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = groupName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 104, s, p);
           // The group type comes back from the bean as an int; it is 0 if the call did not
           // complete.
           _EJSRetVal = beanInstance.getKeyGroupType(groupName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 104, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyGroupType
   
   
   
    // <p>Implementation of removeDeviceTypeAttribute.</p>
   public int removeDeviceTypeAttribute(int dtype, int isRequired, java.lang.String attrName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[3];
               p[0] = new Integer(dtype);
               // isRequired is boxed like dtype and sits at index 1, ahead of attrName.
               p[1] = new Integer(isRequired);
               p[2] = attrName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 105, s, p);
           // This overload uses id 105 and the two-argument form uses 106; they must stay distinct
           // because the name is shared.
           _EJSRetVal = beanInstance.removeDeviceTypeAttribute(dtype, isRequired, attrName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 105, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - removeDeviceTypeAttribute
   
   
   
    // <p>Implementation of removeDeviceTypeAttribute.</p>
   public int removeDeviceTypeAttribute(int dtype, java.lang.String attrName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               // Without isRequired, attrName moves to index 1.
               p[0] = new Integer(dtype);
               p[1] = attrName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 106, s, p);
           _EJSRetVal = beanInstance.removeDeviceTypeAttribute(dtype, attrName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 106, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - removeDeviceTypeAttribute
   
   
   
    // <p>Implementation of isIncrementalBackupRequired.</p>
   public java.lang.Boolean isIncrementalBackupRequired()
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       // The declared result is a Boolean object, so this method can return null as well as true
       // or false. Null is also the value left when the bean call does not complete.
       java.lang.Boolean _EJSRetVal = null;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // An empty array is used here for the same reason as in deleteTableData.
               p = new java.lang.Object[0];
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 107, s, p);
           _EJSRetVal = beanInstance.isIncrementalBackupRequired();
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 107, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // Callers that unbox this result must allow for null.
       return _EJSRetVal;
   }// End of method - isIncrementalBackupRequired
   
   
   
    // <p>Implementation of isOneKeyInNonCompromisedState.</p>
   public java.lang.Boolean isOneKeyInNonCompromisedState(java.lang.String groupName, int keyStatus)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       java.lang.Boolean _EJSRetVal = null;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               // keyStatus is boxed for the argument array only; the bean call below receives the
               // plain int.
               p[1] = new Integer(keyStatus);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 108, s, p);
           _EJSRetVal = beanInstance.isOneKeyInNonCompromisedState(groupName, keyStatus);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 108, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null, not false, when the bean call did not complete.
       return _EJSRetVal;
   }// End of method - isOneKeyInNonCompromisedState
   
   
}
