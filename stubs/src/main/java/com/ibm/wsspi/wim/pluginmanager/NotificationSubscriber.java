// Stand-in for the interface of a user-registry plug-in that is told of operations before and after
// they run (com.ibm.wsspi.wim.pluginmanager.NotificationSubscriber).
package com.ibm.wsspi.wim.pluginmanager;

import com.ibm.websphere.wim.exception.SubscriberException;

import commonj.sdo.DataObject;

import java.util.Hashtable;

public interface NotificationSubscriber {

    void initSubscriber(Hashtable initParams) throws SubscriberException;

    /** Called before the operation named by the emitter runs; an exception stops it. */
    void preExitCall(String emitter, DataObject rootDO) throws SubscriberException;

    /** Called after the operation named by the emitter has run. */
    void postExitCall(String emitter, DataObject daisyChainDGRootDO, DataObject adapterDGRootDo) throws SubscriberException;
}
