/*
 * Routes the plugin manager's pre-exit and post-exit notifications to the hook methods inherited
 * from PluginBase, chosen by an operation suffix found in the emitter name. Both callbacks test
 * the suffixes in the same order (create, update, delete, get, search, login) and dispatch only to
 * the first that matches. An emitter with no match is just traced. The hooks' boolean results are
 * ignored, so subclasses act only by overriding hooks or throwing SubscriberException.
 */
package com.ibm.tklm.password.wimplugin;

import com.ibm.websphere.wim.exception.SubscriberException;
import com.ibm.websphere.wim.ras.WIMLogger;
import com.ibm.websphere.wim.ras.WIMTraceHelper;
import com.ibm.wsspi.wim.pluginmanager.NotificationSubscriber;

import commonj.sdo.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

abstract class NotifierPluginBase extends PluginBase implements NotificationSubscriber {
   /**
    * Class name for logging purposes.
    */
    private static final String CLASSNAME = NotifierPluginBase.class.getName();

    /**
     * WAS trace logger.
     */
    private static final Logger trcLogger = WIMLogger.getTraceLogger(CLASSNAME);

    @Override
    public void preExitCall(String emitter, DataObject rootDO) throws SubscriberException {
        final String METHODNAME = "preExitCall(emitter, rootDO)";

        trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(rootDO));
        trcLogger.log(Level.FINEST, "Emitter name: " + emitter);

        // lastIndexOf > 0 requires the suffix to occur after the first character: "user.create"
        // (index 4) calls preCreate, while an emitter that is exactly ".create" gives 0 and
        // matches nothing. A null emitter throws NullPointerException here.
        if (emitter.lastIndexOf(CREATE) > 0) {
            preCreate(rootDO);
        } else if (emitter.lastIndexOf(UPDATE) > 0) {
            preUpdate(rootDO);
        } else if (emitter.lastIndexOf(DELETE) > 0) {
            preDelete(rootDO);
        } else if (emitter.lastIndexOf(GET) > 0) {
            preGet(rootDO);
        } else if (emitter.lastIndexOf(SEARCH) > 0) {
            preSearch(rootDO);
        } else if (emitter.lastIndexOf(LOGIN) > 0) {
            preLogin(rootDO);
        }
        trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(rootDO));
    }

    @Override
    public void postExitCall(String emitter, DataObject daisyChainDGRootDO, DataObject adapterDGRootDo) throws SubscriberException {
        final String METHODNAME = "postExitCall(emitter, rootDO)";

        trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(adapterDGRootDo));
        trcLogger.log(Level.FINEST, "Emitter name: " + emitter);

        // Each post hook receives both data graphs, but only the adapter graph is traced.
        if (emitter.lastIndexOf(CREATE) > 0) {
            postCreate(daisyChainDGRootDO, adapterDGRootDo);
        } else if (emitter.lastIndexOf(UPDATE) > 0) {
            postUpdate(daisyChainDGRootDO, adapterDGRootDo);
        } else if (emitter.lastIndexOf(DELETE) > 0) {
            postDelete(daisyChainDGRootDO, adapterDGRootDo);
        } else if (emitter.lastIndexOf(GET) > 0) {
            postGet(daisyChainDGRootDO, adapterDGRootDo);
        } else if (emitter.lastIndexOf(SEARCH) > 0) {
            postSearch(daisyChainDGRootDO, adapterDGRootDo);
        } else if (emitter.lastIndexOf(LOGIN) > 0) {
            postLogin(daisyChainDGRootDO, adapterDGRootDo);
        }

        trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(adapterDGRootDo));
    }
}
