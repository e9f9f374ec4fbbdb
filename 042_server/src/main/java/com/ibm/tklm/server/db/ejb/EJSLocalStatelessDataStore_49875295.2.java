package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.rmi.RemoteException;

/**
 * Local view of the data store that forwards each DataStoreLocal call to a DataStoreBean instance
 * obtained from the container. Every method follows the same sequence: get a deployed-support
 * object, optionally collect JACC arguments, call preInvoke, call the bean, record any exception
 * on the support object, call postInvoke, and hand the support object back. Each method passes its
 * own method index to both preInvoke and postInvoke. This file uses 18 to 36, and overloads get
 * separate numbers.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements
		 DataStoreLocal 
{



	/*
	 * searchCertChainMeta
	 */
	public KLMCertificate[] searchCertChainMeta(KLMKey key) throws TklmDataStoreException {
		      // Forwards searchCertChainMeta(KLMKey) under method index 18. The support object is
		      // obtained before the try so that the finally block can always return it to the
		      // container.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      // This stays null unless the container reports that JACC needs the call arguments,
		      // and preInvoke accepts either form.
		      Object[] _jacc_arguments =
		      null;
		      // This is declared outside the try so the final return can read it. It is assigned
		      // only when the bean call completes.
		      KLMCertificate[] _EJB_return = null;
		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // The array length must equal the method's parameter count. Here that is
		              // one, for key.
		              _jacc_arguments =

		                  new Object[1];

		              // Slots follow parameter order, so slot 0 holds the first parameter.
		              _jacc_arguments[0] = key;
		          }

		          // preInvoke receives index 18 and returns the bean instance the call runs on.
		          // postInvoke below must use the same index, otherwise the container ends a
		          // different method than it began.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)    container.preInvoke(this, 18, s,_jacc_arguments)).searchCertChainMeta(key);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          // The checked exception is recorded on s before the rethrow, so postInvoke sees
		          // it as an application exception. The caller receives the same
		          // TklmDataStoreException object.
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          // This catch must stay after the TklmDataStoreException catch and before the
		          // Throwable catch, because Java rejects a catch for a subclass placed after its
		          // superclass.
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          // Any other failure from preInvoke or the bean, including runtime exceptions and
		          // errors, is recorded on s as an unchecked local exception.
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          // The nested try ensures the support object is returned even when postInvoke
		          // throws.
		          try
		          {
		              // This runs on every path: after a result, after a rethrown
		              // TklmDataStoreException, and after a recorded unchecked exception.
		              container.postInvoke(this, 18, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              // A RemoteException from postInvoke is recorded on the same s that preInvoke
		              // used.
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              // This returns s to the container, so s must not be used after this line.
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      // This holds the bean's result when the bean call completed, and null when it did
		      // not.
		      return _EJB_return;
	}

	/*
	 * searchCertChainMeta
	 */
	public KLMCertificate[]  searchCertChainMeta(String id) throws TklmDataStoreException {
		      // Overload taking a String id. Its index is 19, distinct from the KLMKey overload's
		      // 18, so the container can tell the two apart.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMCertificate[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              // The id is passed through as given. A null id is stored as null.
		              _jacc_arguments[0] = id;
		          }

		          // Index 19 must match the postInvoke call in this method's finally block.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 19, s,_jacc_arguments)).searchCertChainMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 19, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * searchCertificates
	 */
	public KLMCertificate[]  searchCertificates(String criteria) throws TklmDataStoreException {
		      // Forwards searchCertificates under index 20. The criteria string reaches the bean
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMCertificate[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = criteria;
		          }

		          // Index 20 is used here and again in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 20, s,_jacc_arguments)).searchCertificates(criteria);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 20, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}

	/*
	 * addClient
	 */
	public KLMClient addClient(KLMClient client)
			throws TklmDataStoreException {
		      // Forwards addClient under index 21. The method returns whatever KLMClient the bean
		      // returns.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = client;
		          }

		          // Index 21 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 21, s,_jacc_arguments)).addClient(client);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 21, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}

	/*
	 * getClient
	 */
	public KLMClient getClient(String id, int type) throws TklmDataStoreException {
		      // Forwards getClient under index 22 with two parameters, id and type.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // There are two slots, matching the two parameters.
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = id;

		              // The int is boxed because the JACC array holds Objects only. For example,
		              // type 3 is stored as an Integer with value 3.
		              _jacc_arguments[1] = new Integer(type);
		          }

		          // Index 22 must match the postInvoke call in this method's finally block.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 22, s,_jacc_arguments)).getClient(id,type);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 22, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * getClientToAnObject
	 */
	public KLMClient  getClientToAnObject(String objectId) throws TklmDataStoreException {
		      // Forwards getClientToAnObject under index 23.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = objectId;
		          }

		          // Index 23 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 23, s,_jacc_arguments)).getClientToAnObject(objectId);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 23, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * lookupDevice
	 */
	public KLMDevice lookupDevice(String deviceId, boolean flag) throws TklmDataStoreException {
		      // Forwards lookupDevice under index 24. The boolean flag is passed to the bean
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDevice _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = deviceId;

		              // The boolean is boxed for the Object array, so slot 1 holds true or false
		              // as a Boolean.
		              _jacc_arguments[1] = new Boolean(flag);
		          }

		          // Index 24 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 24, s,_jacc_arguments)).lookupDevice(deviceId,flag);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 24, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}



	/*
	 * lookupDeviceByAlias1
	 */
	public KLMDevice lookupDeviceByAlias1(String alias, boolean flag) throws TklmDataStoreException {
		      // Forwards lookupDeviceByAlias1 under index 25 with an alias and a flag.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDevice _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The boolean flag is boxed the same way as in lookupDevice.
		              _jacc_arguments[1] = new Boolean(flag);
		          }

		          // Index 25 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 25, s,_jacc_arguments)).lookupDeviceByAlias1(alias,flag);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 25, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}



	/*
	 * lookupDeviceAuditMeta
	 */
	public KLMDeviceAudit lookupDeviceAuditMeta(String id) throws TklmDataStoreException {
		      // Forwards lookupDeviceAuditMeta under index 26.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceAudit _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 26 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 26, s,_jacc_arguments)).lookupDeviceAuditMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 26, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * createDeviceType
	 */
	public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
			throws TklmDataStoreException {
		      // Forwards createDeviceType under index 27. The method returns the KLMDeviceType
		      // produced by the bean.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = deviceType;
		          }

		          // Index 27 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 27, s,_jacc_arguments)).createDeviceType(deviceType);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 27, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}

	/*
	 * lookupDeviceType
	 */
	public KLMDeviceType lookupDeviceType(int id) throws TklmDataStoreException {
		      // Forwards the int overload of lookupDeviceType under index 28. The String overload
		      // uses 29.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              // The int id is boxed for the Object array. For example, id 5 is stored as
		              // an Integer with value 5.
		              _jacc_arguments[0] = new Integer(id);
		          }

		          // Index 28 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 28, s,_jacc_arguments)).lookupDeviceType(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 28, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}

	/*
	 * lookupDeviceType
	 */
	public KLMDeviceType  lookupDeviceType(String name) throws TklmDataStoreException {
		      // Forwards the String overload of lookupDeviceType under index 29.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = name;
		          }

		          // Index 29 keeps this overload apart from the int overload's 28.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 29, s,_jacc_arguments)).lookupDeviceType(name);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 29, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * lookupGroup
	 */
	public KLMGroup lookupGroup(String name) throws TklmDataStoreException {
		      // Forwards lookupGroup under index 30.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMGroup _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = name;
		          }

		          // Index 30 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 30, s,_jacc_arguments)).lookupGroup(name);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 30, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * getKeyMaterialBySKI
	 */
	public KLMKey getKeyMaterialBySKI(KLMKey key)
			throws TklmDataStoreException {
		      // Forwards getKeyMaterialBySKI under index 31. The KLMKey argument is passed through
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = key;
		          }

		          // Index 31 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 31, s,_jacc_arguments)).getKeyMaterialBySKI(key);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 31, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * getKeyStoreMeta
	 */
	public KLMKeyStore  getKeyStoreMeta(String id) throws TklmDataStoreException {
		      // Forwards getKeyStoreMeta under index 32.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 32 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 32, s,_jacc_arguments)).getKeyStoreMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 32, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * lookupKeyStore
	 */
	public KLMKeyStore lookupKeyStore(String id) throws TklmDataStoreException {
		      // Forwards lookupKeyStore under index 33. It takes the same parameter type as
		      // getKeyStoreMeta but has its own index.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 33 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 33, s,_jacc_arguments)).lookupKeyStore(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 33, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * searchAllKeyStoreMeta
	 */
	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException {
		      // Forwards searchAllKeyStoreMeta under index 34. The method has no parameters.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // When JACC needs arguments, it gets a zero-length array rather than null,
		              // because there are no parameters to collect.
		              _jacc_arguments =

		                  new Object[0];

		          }

		          // Index 34 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 34, s,_jacc_arguments)).searchAllKeyStoreMeta();
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 34, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


	/*
	 * getKeyMaterialByAlias
	 */
	public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes objectType)
			throws TklmDataStoreException {
		      // Forwards getKeyMaterialByAlias under index 35 with an alias and an object type.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The ObjectTypes value is already an object reference, so it is stored
		              // without boxing.
		              _jacc_arguments[1] = objectType;
		          }

		          // Index 35 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 35, s,_jacc_arguments)).getKeyMaterialByAlias(alias,objectType);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 35, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


 

	/*
	 * lookupKeyByAlias
	 */
	public KLMKey[] lookupKeyByAlias(String alias, String qualifier)
			throws TklmDataStoreException {
		      // Forwards lookupKeyByAlias under index 36 with an alias and a qualifier.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The qualifier is stored in slot 1 after the alias, following the parameter
		              // order.
		              _jacc_arguments[1] = qualifier;
		          }

		          // Index 36 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 36, s,_jacc_arguments)).lookupKeyByAlias(alias,qualifier);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 36, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      return _EJB_return;
	}


}
