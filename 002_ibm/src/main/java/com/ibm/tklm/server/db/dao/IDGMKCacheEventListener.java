/*
 * Abstract callback type with package-private add, update and delete hooks, each given the device
 * type master key the event is about.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;

/**
 * Callbacks a device type master key cache receives as keys are added, updated or deleted.
 */
public abstract class IDGMKCacheEventListener {

	abstract void addDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey);

	abstract void updateDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey);

	abstract void deleteDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey);
}
