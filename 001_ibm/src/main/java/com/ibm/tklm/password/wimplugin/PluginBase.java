/*
 * Supplies the shared base for the WIM plugin subscribers: the emitter suffix constants, the
 * subscriber name and type recorded by initSubscriber, and lifecycle and pre/post hooks that do
 * nothing. Every hook only traces on entry and exit and returns true, so a subclass overrides just
 * the operations it handles. getSubscriberName and getSubscriberType return null until
 * initSubscriber has run. Because CLASSNAME is private, trace entries from these inherited methods
 * carry PluginBase's name even when a subclass instance runs them.
 */
package com.ibm.tklm.password.wimplugin;

import com.ibm.websphere.wim.exception.SubscriberException;
import com.ibm.websphere.wim.pluginmanager.context.ExceptionContext;
import com.ibm.websphere.wim.ras.WIMLogger;
import com.ibm.websphere.wim.ras.WIMTraceHelper;
import com.ibm.wsspi.wim.pluginmanager.ModificationSubscriber;
import com.ibm.wsspi.wim.pluginmanager.SubscriberType;

import commonj.sdo.DataObject;

import java.util.Hashtable;
import java.util.logging.Logger;

abstract class PluginBase {
	/**
	 * Class name for logging purposes.
	 */
	private static final String CLASSNAME = PluginBase.class.getName();

	/**
	 * WAS trace logger.
	 */
	private static final Logger trcLogger = WIMLogger.getTraceLogger(CLASSNAME);
	
	/**
	 * Operation suffixes, each with its leading dot, that NotifierPluginBase searches for in
	 * emitter names to pick a hook.
	 */
	protected static final String CREATE = ".create";

	protected static final String UPDATE = ".update";

	protected static final String DELETE = ".delete";

	protected static final String GET = ".get";

	protected static final String SEARCH = ".search";
	
	protected static final String LOGIN = ".login";
	
	/**
	 * Set only by initSubscriber and returned by the getters unchanged; calling initSubscriber
	 * again overwrites both.
	 */
	private String subscriberName = null;

	private SubscriberType subscriberType = null;
	
	public void initSubscriber(Hashtable initParams) throws SubscriberException {
		final String METHODNAME = "initSubscriber";

		trcLogger.entering(CLASSNAME, METHODNAME);

		// A null parameter table yields "unavailable", and a table lacking topicSubscriberName
		// yields null. A non-String value under that key throws ClassCastException.
		subscriberName = initParams != null ? (String) initParams.get("topicSubscriberName") : "unavailable";
		// The type is decided from the runtime class: a subclass that also implements
		// ModificationSubscriber reports the modification type, and any other reports the
		// notification type.
		this.subscriberType = (this instanceof ModificationSubscriber) ? SubscriberType.MODIFICATION_SUBSCRIBER_LITERAL : SubscriberType.NOTIFICATION_SUBSCRIBER_LITERAL;

		trcLogger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Holds no resources to release, so shutdown only traces, as does recovery below.
	 */
	public void shutdownSubscriber() throws SubscriberException {
		final String METHODNAME = "shutdownSubscriber";

		trcLogger.entering(CLASSNAME, METHODNAME);

		trcLogger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * The emitter, exit point type, inline name and exception context are accepted but not read;
	 * the call only records entry and exit in the trace.
	 */
	public void recovery(String emitter, int exitPointType, String inlineName,
			ExceptionContext exceptionContext) throws SubscriberException {
		final String METHODNAME = "recovery";

		trcLogger.entering(CLASSNAME, METHODNAME);

		trcLogger.exiting(CLASSNAME, METHODNAME);
	}

	public String getSubscriberName() {
		final String METHODNAME = "getSubscriberName";
		trcLogger.entering(CLASSNAME, METHODNAME);

		trcLogger.exiting(CLASSNAME, METHODNAME, subscriberName);
		return subscriberName;
	}

	public SubscriberType getSubscriberType() {
		final String METHODNAME = "getSubscriberType";
		trcLogger.entering(CLASSNAME, METHODNAME);

		trcLogger.exiting(CLASSNAME, METHODNAME, subscriberType);
		return subscriberType;
	}
	
	/**
	 * Pre hooks trace the request graph on entry and exit and return true. NotifierPluginBase
	 * discards that result.
	 */
	public boolean preCreate(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preCreate(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		return true;
	}

	/**
	 * Post hooks trace only returnDO; requestDO is accepted but not logged.
	 */
	public boolean postCreate(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postCreate(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}

	/**
	 * The update, delete, get, search and login pairs follow the same pattern as the create pair,
	 * differing only in the method name written to the trace.
	 */
	public boolean preUpdate(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preUpdate(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		return true;
	}

	public boolean postUpdate(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postUpdate(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}

	public boolean preDelete(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preDelete(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		return true;
	}

	public boolean postDelete(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postDelete(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}

	public boolean preGet(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preGet(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
	
		return true;
	}

	public boolean postGet(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postGet(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}
	
	public boolean preSearch(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preSearch(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		return true;
	}

	public boolean postSearch(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postSearch(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}
	
	public boolean preLogin(DataObject requestDO) throws SubscriberException {
		final String METHODNAME = "preLogin(requestDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
		
		return true;
	}

	/**
	 * Last of the default hooks; like the others it leaves both data graphs untouched and returns
	 * true.
	 */
	public boolean postLogin(DataObject requestDO, DataObject returnDO) throws SubscriberException {
		final String METHODNAME = "postLogin(DataObject requestDO, DataObject returnDO)";
		
		trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(returnDO));
		
		return true;
	}
}
