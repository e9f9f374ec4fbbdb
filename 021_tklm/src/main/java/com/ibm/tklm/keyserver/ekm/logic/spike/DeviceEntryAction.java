/*
 * Looks up a device's drive-table entry by the device's name inside a PrivilegedExceptionAction,
 * so the lookup can be run as a privileged action.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableStore;

import java.security.PrivilegedExceptionAction;

class DeviceEntryAction implements PrivilegedExceptionAction<Object> {
        
        final Device device;
        
        DeviceEntryAction(Device device) {
            this.device = device;
        }
        
        @Override
        public Object run() throws Exception {
            // A null entry passes through the cast; an entry that is not a KLMDevice throws
            // ClassCastException.
            return (KLMDevice) DriveTableStore.getDeviceEntry(device.deviceName, null);
        }
    }
