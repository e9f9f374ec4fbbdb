package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;

import java.rmi.RemoteException;

/*
 * Local wrapper of the DataStore bean: each method hands the call to the bean
 * between the container's preInvoke and postInvoke, using the method's index.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
implements DataStoreLocal
{

	@Override
	public KLMDeviceType lookupDeviceType(int aDeviceTypeId)throws TklmDataStoreException{
		// This is taken before the try so both finally blocks can reach it. Whatever happens in
		// the call, the innermost finally hands it back to the container.
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		// This stays null unless the container asks for the arguments, and preInvoke then receives
		// that null.
		Object aobj[] = null;
		// This starts as null so the return has a defined value on every path where the bean call
		// did not complete.
		KLMDeviceType klmdevicetype = null;
		try
		{
			// The argument array is built only when the container reports that JACC authorization
			// needs the EJB arguments. Otherwise the allocation is skipped.
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The int is boxed because the argument array holds only objects.
				aobj[0] = new Integer(aDeviceTypeId);
			}
			// Index 18 belongs to this overload, and postInvoke below receives the same number.
			// The String overload uses 19, so the two stay apart. preInvoke hands back the bean
			// instance, which is cast to DataStoreBean before the call is delegated.
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 18, ejsdeployedsupport1, aobj)).lookupDeviceType(aDeviceTypeId);
		}
		catch (TklmDataStoreException __ex)
		{
			// The bean's declared exception is recorded as checked and then rethrown unchanged.
			// The caller sees it only after the finally has run postInvoke.
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			// This branch and the Throwable branch follow the checked catch, so a
			// TklmDataStoreException never reaches them. Both record the exception as unchecked on
			// the support object and do not rethrow it here.
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			// This runs on every exit, including the rethrow of the checked exception.
			try
			{
				// postInvoke gets the same support object that carries any recorded exception,
				// with the index used at preInvoke.
				container.postInvoke(this, 18, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				// A RemoteException from postInvoke is recorded on the same object instead of
				// escaping the finally block.
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				// This sits in its own finally so the support object goes back to the container
				// even if postInvoke throws something other than RemoteException.
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// This is the bean's result, or the initial null if the bean call never assigned it.
		return klmdevicetype;
		
	}
	
	@Override
	public KLMDeviceType lookupDeviceType(String aDeviceTypeName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMDeviceType klmdevicetype = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// A String goes into the array as it is. Only primitive parameters are boxed.
				aobj[0] = aDeviceTypeName;
			}
			// Index 19 belongs to the String overload and is repeated in its postInvoke.
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 19, ejsdeployedsupport1, aobj)).lookupDeviceType(aDeviceTypeName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 19, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmdevicetype;
	}
	
	@Override
	public KLMGroup lookupGroup(String aGroupName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMGroup klmgroup = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = aGroupName;
			}
			// Index 20 must match the one passed to postInvoke below.
			klmgroup = ((DataStoreBean)container.preInvoke(this, 20, ejsdeployedsupport1, aobj)).lookupGroup(aGroupName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 20, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmgroup;
	}
	
	@Override
	public KLMKey getKeyMaterialBySKI(KLMKey aKey)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey klmkey = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The array holds a reference to the caller's key object, not a copy.
				aobj[0] = aKey;
			}
			// Index 21 pairs with the postInvoke in the finally below.
			klmkey = ((DataStoreBean)container.preInvoke(this, 21, ejsdeployedsupport1, aobj)).getKeyMaterialBySKI(aKey);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 21, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkey;
	}
	
	@Override
	public KLMKeyStore getKeyStoreMeta(String aKeyStoreName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore klmkeystore = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = aKeyStoreName;
			}
			// Index 22 pairs with the postInvoke in the finally below.
			klmkeystore = ((DataStoreBean)container.preInvoke(this, 22, ejsdeployedsupport1, aobj)).getKeyStoreMeta(aKeyStoreName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 22, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkeystore;
	}
	
	@Override
	public KLMKeyStore lookupKeyStore(String name)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore klmkeystore = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = name;
			}
			// Index 23 pairs with the postInvoke in the finally below.
			klmkeystore = ((DataStoreBean)container.preInvoke(this, 23, ejsdeployedsupport1, aobj)).lookupKeyStore(name);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 23, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkeystore;
	}
	
	@Override
	public KLMKeyStore[] searchAllKeyStoreMeta()throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore aklmkeystore[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// With no parameters, the array is empty rather than null, so a request for
				// arguments still receives an array.
				aobj = new Object[0];
			}
			aklmkeystore = ((DataStoreBean)container.preInvoke(this, 24, ejsdeployedsupport1, aobj)).searchAllKeyStoreMeta();
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 24, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// This is null if the bean call did not assign it. Otherwise it is the array the bean
		// returned.
		return aklmkeystore;
	}
	
	@Override
	public KLMKey[] getKeyMaterialByAlias(String aAlias, ObjectType.ObjectTypes aObjType)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey aklmkey[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Entries follow parameter order, with the alias first and then the object type.
				aobj = new Object[2];
				aobj[0] = aAlias;
				aobj[1] = aObjType;
			}
			// Index 25 pairs with the postInvoke in the finally below.
			aklmkey = ((DataStoreBean)container.preInvoke(this, 25, ejsdeployedsupport1, aobj)).getKeyMaterialByAlias(aAlias, aObjType);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 25, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmkey;
	}
	
	@Override
	public KLMKey[] lookupKeyByAlias(String aAlias, String aSlotName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey aklmkey[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Entries follow parameter order, with the alias first and then the slot name.
				aobj = new Object[2];
				aobj[0] = aAlias;
				aobj[1] = aSlotName;
			}
			// Index 26 pairs with the postInvoke in the finally below.
			aklmkey = ((DataStoreBean)container.preInvoke(this, 26, ejsdeployedsupport1, aobj)).lookupKeyByAlias(aAlias, aSlotName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 26, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmkey;
	}
	
	@Override
	public KLMMachineIdentifier lookupMachine(String aMachineName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMMachineIdentifier klmmachineidentifier = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = aMachineName;
			}
			// Index 27 pairs with the postInvoke in the finally below.
			klmmachineidentifier = ((DataStoreBean)container.preInvoke(this, 27, ejsdeployedsupport1, aobj)).lookupMachine(aMachineName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 27, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmmachineidentifier;
	}
	
	@Override
	public KLMTemplate[] searchTemplateMeta(String aTemplateName, String aTemplatePrefix)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMTemplate aklmtemplate[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Entries follow parameter order, with the name first and then the prefix.
				aobj = new Object[2];
				aobj[0] = aTemplateName;
				aobj[1] = aTemplatePrefix;
			}
			// Index 28 pairs with the postInvoke in the finally below.
			aklmtemplate = ((DataStoreBean)container.preInvoke(this, 28, ejsdeployedsupport1, aobj)).searchTemplateMeta(aTemplateName, aTemplatePrefix);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 28, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmtemplate;
	}
	
	@Override
	public TklmStoreStatus[] updateCertificatesMeta(KLMCertificate aOldCert, KLMCertificate aNewCert){
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		TklmStoreStatus aklmstorestatus[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Entries follow parameter order, with the old certificate first and then the new
				// one.
				aobj = new Object[2];
				aobj[0] = aOldCert;
				aobj[1] = aNewCert;
			}
			// Index 29 pairs with the postInvoke in the finally below.
			aklmstorestatus = ((DataStoreBean)container.preInvoke(this, 29, ejsdeployedsupport1, aobj)).updateCertificatesMeta(aOldCert, aNewCert);
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 29, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// This stays null unless the bean call returned a value.
		return aklmstorestatus;
	}
	
	@Override
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelObject)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMClientKeyCertRelation klmclientkeycertrelation = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = clientKeyCertRelObject;
			}
			// Index 30 pairs with the postInvoke in the finally below.
			klmclientkeycertrelation = ((DataStoreBean)container.preInvoke(this, 30, ejsdeployedsupport1, aobj)).addClientKeyCertRelation(clientKeyCertRelObject);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 30, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmclientkeycertrelation;
	}
	
	@Override
	public TklmTemplate searchTemplateMetaByName(String aTemplateName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		TklmTemplate tklmtemplate = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = aTemplateName;
			}
			// Index 31 pairs with the postInvoke in the finally below.
			tklmtemplate = ((DataStoreBean)container.preInvoke(this, 31, ejsdeployedsupport1, aobj)).searchTemplateMetaByName(aTemplateName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 31, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return tklmtemplate;
	}
	
	@Override
	public int addDeviceTypeAttribute(int deviceTypeId, int id, String label, String value)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		// This starts at 0, so 0 is returned whenever the bean call does not assign a value.
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// The four entries follow parameter order, with both ints boxed and the two
				// strings stored as they are.
				aobj = new Object[4];
				aobj[0] = new Integer(deviceTypeId);
				aobj[1] = new Integer(id);
				aobj[2] = label;
				aobj[3] = value;
			}
			// Index 32 belongs to the four-argument overload. The three-argument one uses 33.
			i = ((DataStoreBean)container.preInvoke(this, 32, ejsdeployedsupport1, aobj)).addDeviceTypeAttribute(deviceTypeId, id, label, value);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 32, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return i;
	}
	
	@Override
	public int addDeviceTypeAttribute(int deviceTypeId, String label, String value)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// The three entries follow parameter order, and only the device type id needs
				// boxing.
				aobj = new Object[3];
				aobj[0] = new Integer(deviceTypeId);
				aobj[1] = label;
				aobj[2] = value;
			}
			// Index 33 keeps this overload apart from the four-argument one and is repeated in
			// postInvoke.
			i = ((DataStoreBean)container.preInvoke(this, 33, ejsdeployedsupport1, aobj)).addDeviceTypeAttribute(deviceTypeId, label, value);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 33, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// This is 0 if the bean call did not assign a value.
		return i;
	}
	
	@Override
	public int countDevicesReferencingCertificate(String deviceName, int count)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[2];
				aobj[0] = deviceName;
				// The count is boxed into the second slot, after the device name.
				aobj[1] = new Integer(count);
			}
			// Index 34 pairs with the postInvoke in the finally below.
			i = ((DataStoreBean)container.preInvoke(this, 34, ejsdeployedsupport1, aobj)).countDevicesReferencingCertificate(deviceName, count);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 34, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return i;
	}
	
	@Override
	public int countDevicesReferencingKey(String deviceName, int count)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[2];
				aobj[0] = deviceName;
				// The count is boxed into the second slot, after the device name.
				aobj[1] = new Integer(count);
			}
			// Index 35 must match the one given to postInvoke below.
			i = ((DataStoreBean)container.preInvoke(this, 35, ejsdeployedsupport1, aobj)).countDevicesReferencingKey(deviceName, count);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 35, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// This is 0 if the bean call did not assign a value.
		return i;
	}
}
