package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.rmi.RemoteException;

public class EJSLocalStatelessDataStore_49875295 
	   extends EJSLocalWrapper
	   implements DataStoreLocal
{

	 public KLMCertificate lookupCertificateByUUID(String id, String className) throws TklmDataStoreException
	 {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		KLMCertificate result = null;
		try
		{
			java.lang.Object[] parms = null;
			if (container.doesJaccNeedsEJBArguments(this)) {
				parms = new java.lang.Object[] { id, className };
			}
			result = ((DataStoreBean) container.preInvoke(this, 18, s, parms)).lookupCertificateByUUID(id, className);
		}
		catch (TklmDataStoreException e)
		{
			s.setCheckedException(e);
			throw e;
		}
		catch (RemoteException e)
		{
			s.setUncheckedLocalException(e);
		}
		catch (Throwable e)
		{
			s.setUncheckedLocalException(e);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 18, s);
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
		return result;
	}

	public KLMCertificate searchCertificateMeta(String alias, KLMKeyStore keystore)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate klmcertificatemetadata = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						alias, keystore
					});
			klmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 19, ejsdeployedsupport, parms)).searchCertificateMeta(alias, keystore);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 19, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmcertificatemetadata;
	}

	public KLMCertificate[] searchCertChainMeta(KLMKey parentkey)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmcertificatemetadata[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						parentkey
					});
			aklmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 20, ejsdeployedsupport, parms)).searchCertChainMeta(parentkey);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 20, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmcertificatemetadata;
	}

	public KLMCertificate[] searchCertChainMeta(String uuid)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmcertificatemetadata[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						uuid
					});
			aklmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 21, ejsdeployedsupport, parms)).searchCertChainMeta(uuid);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 21, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmcertificatemetadata;
	}

	public KLMCertificate[] searchCertificates(String query)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmsavedcertificate[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						query
					});
			aklmsavedcertificate = ((DataStoreBean)container.preInvoke(this, 22, ejsdeployedsupport, parms)).searchCertificates(query);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 22, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmsavedcertificate;
	}

	public KLMClient addClient(KLMClient klmclient) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmclient
					});
			klmclient1 = ((DataStoreBean)container.preInvoke(this, 23, ejsdeployedsupport, parms)).addClient(klmclient);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 23, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient1;
	}

	public KLMClient getClient(String name, int mode) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						name, new Integer(mode)
					});
			klmclient = ((DataStoreBean)container.preInvoke(this, 24, ejsdeployedsupport, parms)).getClient(name, mode);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 24, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient;
	}

	public KLMClient getClientToAnObject(String objectId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						objectId
					});
			klmclient = ((DataStoreBean)container.preInvoke(this, 25, ejsdeployedsupport, parms)).getClientToAnObject(objectId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 25, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient;
	}

	public KLMClientPolicyAccess[] getPolicyAccessByEntity(String entity)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClientPolicyAccess[] aklmclientpolicyaccess = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						entity
					});
			aklmclientpolicyaccess = ((DataStoreBean)container.preInvoke(this, 26, ejsdeployedsupport, parms)).getPolicyAccessByEntity(entity);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 26, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmclientpolicyaccess;
	}

	public KLMClientUser addUserToClient(KLMClientUser klmclientuser)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClientUser klmclientuser1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmclientuser
					});
			klmclientuser1 = ((DataStoreBean)container.preInvoke(this, 27, ejsdeployedsupport, parms)).addUserToClient(klmclientuser);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 27, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclientuser1;
	}

	public KLMDevice lookupDevice(String deviceId, boolean flag)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDevice klmdevice = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceId, new Boolean(flag)
					});
			klmdevice = ((DataStoreBean)container.preInvoke(this, 28, ejsdeployedsupport, parms)).lookupDevice(deviceId, flag);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 28, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevice;
	}

	public KLMDevice lookupDeviceByAlias1(String alias, boolean flag)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDevice klmdevice = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						alias, new Boolean(flag)
					});
			klmdevice = ((DataStoreBean)container.preInvoke(this, 29, ejsdeployedsupport, parms)).lookupDeviceByAlias1(alias, flag);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 29, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevice;
	}

	public KLMDeviceAudit lookupDeviceAuditMeta(String deviceId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceAudit klmdeviceauditmetadata = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceId
					});
			klmdeviceauditmetadata = ((DataStoreBean)container.preInvoke(this, 30, ejsdeployedsupport, parms)).lookupDeviceAuditMeta(deviceId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 30, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdeviceauditmetadata;
	}

	public KLMDeviceType createDeviceType(KLMDeviceType klmdevicetype)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmdevicetype
					});
			klmdevicetype1 = ((DataStoreBean)container.preInvoke(this, 31, ejsdeployedsupport, parms)).createDeviceType(klmdevicetype);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 31, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype1;
	}

	public KLMDeviceType lookupDeviceType(int typeId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						new Integer(typeId)
					});
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 32, ejsdeployedsupport, parms)).lookupDeviceType(typeId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 32, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype;
	}

	public KLMDeviceType lookupDeviceType(String typeName)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						typeName
					});
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 33, ejsdeployedsupport, parms)).lookupDeviceType(typeName);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 33, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype;
	}

	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmdevicetypemasterkey)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceTypeMasterKey klmdevicetypemasterkey1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmdevicetypemasterkey
					});
			klmdevicetypemasterkey1 = ((DataStoreBean)container.preInvoke(this, 34, ejsdeployedsupport, parms)).createNewDGMKEntry(klmdevicetypemasterkey);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 34, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetypemasterkey1;
	}

	public KLMDeviceTypeMasterKey getDGMKEntry(String deviceGroup) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceTypeMasterKey klmdevicetypemasterkey = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceGroup
					});
			klmdevicetypemasterkey = ((DataStoreBean)container.preInvoke(this, 35, ejsdeployedsupport, parms)).getDGMKEntry(deviceGroup);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 35, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetypemasterkey;
	}

}
