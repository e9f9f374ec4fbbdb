/*
 * Checks a password against a central password policy before an identity repository creates or
 * updates an entity. The preCreate and preUpdate hooks both pass the request to validatePassword.
 * validatePassword looks only at the first entity, and only at a PersonAccount that carries
 * password bytes. It builds an AccountInfoImpl profile and asks the PasswordPolicyAuthority
 * singleton to validate the password, turning a rejection into a SubscriberException with the
 * policy's message id and parameters. AccountInfoImpl takes the user id and display name from the
 * request entity, or, when that entity has no uid, from the stored entity fetched by uniqueName
 * under the server subject.
 */
package com.ibm.tklm.password.wimplugin;

import com.ibm.passwordrules.UserProfileContextInterface;
import com.ibm.passwordrules.standard.PasswordHistoryItem;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.SubscriberException;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.pluginmanager.context.SubscriberExecStatus;
import com.ibm.websphere.wim.ras.WIMLogger;
import com.ibm.websphere.wim.ras.WIMTraceHelper;
import com.ibm.websphere.wim.util.SDOHelper;
import com.ibm.ws.security.core.ContextManagerFactory;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * The trace logger and the message bundle name are static, so the nested AccountInfoImpl logs
 * under this class's name and builds its messages from the same bundle.
 */
public class TKLMPasswordPolicyPlugin extends NotifierPluginBase {
    /**
     * Constant for the fully qualified classname defined as a string.
     */
    private static final String CLASSNAME = TKLMPasswordPolicyPlugin.class.getName();

    /**
     * Private trace logger for this class.
     */
    private static final Logger trcLogger = WIMLogger.getTraceLogger(CLASSNAME);

    /**
     * String constant defining the name of the resource bundle.
     */
    private static final String RESOURCE_BUNDLE = "com.ibm.tklm.password.msg.nls.messages";

    /**
     * Invoked before an entity create operation; validates the password in the request.
     * 
     * @param requestDO the request data object
     * 
     * @return always true
     * 
     * @throws SubscriberException if the password is rejected
     */
    @Override
    public boolean preCreate(DataObject requestDO) throws SubscriberException {
        final String METHODNAME = "preCreate(DataObject requestDO)";

        // Entry and exit are traced with a printed form of the whole request, at whatever level
        // the WIM trace logger allows.
        trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));

        // A rejected password leaves this method by exception, so true is returned only when the
        // password passed or no check applied.
        validatePassword(requestDO);

        trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
        return true;
    }

    /**
     * Invoked before an entity update operation; validates the password in the request.
     * 
     * @param requestDO the request data object
     * 
     * @return always true
     * 
     * @throws SubscriberException if the password is rejected
     */
    @Override
    public boolean preUpdate(DataObject requestDO) throws SubscriberException {
        final String METHODNAME = "preUpdate(DataObject requestDO)";

        trcLogger.entering(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));

        // Updates go through the same check, and an update that sets no password, such as one
        // changing only sn, ends inside validatePassword without calling the policy.
        validatePassword(requestDO);

        trcLogger.exiting(CLASSNAME, METHODNAME, WIMTraceHelper.printDataObject(requestDO));
        return true;
    }

    /**
     * Validate the incoming password within the request.
     * 
     * <p> The request (requestDO) is expected to contain one entity.
     * 
     * @param requestDO original request
     * 
     * @throws SubscriberException pass any exceptions back
     */
    private void validatePassword(DataObject requestDO) throws SubscriberException {
        final String methodname = "validatePassword";
        trcLogger.entering(CLASSNAME, methodname);

        // retrieve and preprocess the passwd set
        DataObject entity = requestDO.getDataObject("entities.0");

        // Dig out the entity type, and determine if password policy need to be
        // applied.
        String type = entity.getType().getName();
        trcLogger.logp(Level.FINER, CLASSNAME, methodname, "Entity type=" + type);

        // The type name is matched case-insensitively, and every other entity type leaves the
        // method without any check.
        if ("PersonAccount".equalsIgnoreCase(type)) {
            // The profile is built before the password is looked at, so an entity without a uid
            // triggers a repository lookup even when the request carries no password, and a failed
            // lookup rejects the request.
            AccountInfoImpl accountInfo = new AccountInfoImpl(entity);

            if (isTKLMUser(entity)) {
                byte[] pswd = entity.getBytes("password");
                // A missing password attribute means nothing is being set, so the method returns
                // without consulting the policy.
                if (pswd == null) {
                    trcLogger.exiting(CLASSNAME, methodname);
                    return;
                }
                // The bytes are decoded with the platform default charset before being handed to
                // the policy as a String.
                String pswdStr = new String(pswd);

                trcLogger.logp(Level.FINER, CLASSNAME, methodname, ">>>>>> Password setting detected for " + accountInfo.getUserID());

                try {
                    // The policy sees the profile's user id and name, so it can, for example,
                    // compare the password with them, plus the password history, which this
                    // profile leaves null.
                    PasswordPolicyAuthority.getInstance().validate(accountInfo, pswdStr);
                } catch (PasswordPolicyAuthorityException e) {
                    trcLogger.logp(Level.FINER, CLASSNAME, methodname, e.getLocalizedMessage());
                    // The policy exception's message id and parameters are passed on with this
                    // plugin's resource bundle, so the caller gets the policy's own localized
                    // reason instead of a generic failure.
                    throw new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL, e.getMessageId(),
                                                  RESOURCE_BUNDLE, e.getParameters());
                }
            } else {
                trcLogger.logp(Level.FINER, CLASSNAME, methodname, accountInfo.getUserID() + "not a TKLM user. No action taken.");
            }
        }

        trcLogger.exiting(CLASSNAME, methodname);
    }

    private boolean isTKLMUser(DataObject retEntity) {

        // For now, every user is treated as a TKLM user.

        return true;
    }

    /**
     * Get the run-as subject, or the caller subject if no run-as subject is set.
     * 
     * @return Subject
     */
    private Subject getCallerSubject() throws SubscriberException {
        final String methodname = "getCallerSubject()";
        Subject subject = null;
        trcLogger.entering(CLASSNAME, methodname);
        try {
            if ((subject = WSSubject.getRunAsSubject()) == null) {
                subject = WSSubject.getCallerSubject();
            }
        } catch (Exception excp) {
            throw new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                          "Failure getting the Subject.");
        }
        trcLogger.exiting(CLASSNAME, methodname);
        return subject;
    }

    /**
     * @see com.ibm.passwordrules.UserProfileContextInterface
     * 
     */
    private static class AccountInfoImpl implements UserProfileContextInterface {
        /**
         * getNames sets these once in the constructor. After that they change only through the
         * setters.
         */
        private String userID = null;
        private String userName = null;
        /**
         * Nothing in this class assigns the history, so getPasswordHistory returns null.
         */
        private List<PasswordHistoryItem> passwordHistory = null;

        /**
         * Construction may throw SubscriberException when the entity has to be fetched and the
         * fetch fails.
         */
        public AccountInfoImpl(DataObject ent) throws SubscriberException {
            getNames(ent);
        }

        /**
         * Dig out the names from the entity data object. If the entity has no uid,
         * the entity is looked up under the server subject.
         * 
         * @param ent the entity data object
         * @throws SubscriberException if the lookup fails
         */
        @SuppressWarnings("unchecked")
        private void getNames(DataObject ent) throws SubscriberException {
            final String methodname = "validatePassword";
            // When the request entity has a uid, both values come from the request itself and no
            // repository call is made.
            userID = ent.getString("uid");

            if (userID == null) {
                Subject subject = null;

                try {
                    // The fetch runs as the server subject, not as the caller. A security failure
                    // here is reported as message CTGKO0000E with the exception text as its
                    // parameter.
                    subject = ContextManagerFactory.getInstance().getServerSubject();
                } catch (WSSecurityException e) {
                    trcLogger.logp(Level.FINER, CLASSNAME, methodname, e.getLocalizedMessage());
                    throw new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                            "com.ibm.tklm.password.messages.CTGKO0000E",
                                            RESOURCE_BUNDLE, new Object[] {e.getLocalizedMessage()});
                }

                Object result = null;

                try {
                    // Every caught failure inside run() is returned as a SubscriberException
                    // object instead of being thrown, so the result below holds either a
                    // DataObject or an exception to rethrow.
                    result = ContextManagerFactory.getInstance().runAsSpecified(subject,
                                                                                new PrivilegedExceptionAction() {
                            @Override
                            public Object run()
                            {
                                DataObject entity = null;
                                try {
                                    // The search is keyed only by the identifier's uniqueName from
                                    // the request entity.
                                    DataObject id = ent.getDataObject("identifier");
                                    String uniqueName = id.getString("uniqueName");

                                    DataObject root = SDOHelper.createRootDataObject();

                                    // construct the search argument
                                    entity = SDOHelper.createEntityDataObject(root,
                                                                              null, "PersonAccount");
                                    entity.createDataObject("identifier").set("uniqueName", uniqueName);

                                    DataObject propCtrl = SDOHelper.createControlDataObject(root,
                                                                                            null, "PropertyControl");
                                    // The property control asks only for sn, uid and cn, which are
                                    // exactly the attributes read afterwards by getNames and
                                    // detectUserName.
                                    propCtrl.getList("properties").add("sn");
                                    propCtrl.getList("properties").add("uid");
                                    propCtrl.getList("properties").add("cn");

                                    Service service = null;

                                    // get() on the local service returns a new root graph, whose
                                    // first entity is the stored PersonAccount matching the
                                    // uniqueName.
                                    service = new LocalServiceProvider (null);
                                    root = service.get(root);

                                    entity = root.getDataObject("entities.0");
                                } catch (WIMException e) {
                                    return new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                                                   e.getMessageKey(),
                                                                   RESOURCE_BUNDLE,
                                                                   e.getMessageParams());
                                } catch (RemoteException e) {
                                    return new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                                                   "com.ibm.tklm.password.messages.CTGKO0000E",
                                                                   RESOURCE_BUNDLE, new Object[] {e.getLocalizedMessage()});
                                } catch (NamingException e) {
                                    return new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                                                   "com.ibm.tklm.password.messages.CTGKO0000E",
                                                                   RESOURCE_BUNDLE, new Object[] {e.getLocalizedMessage()});
                                } catch (CreateException e) {
                                    return new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                                                   "com.ibm.tklm.password.messages.CTGKO0000E",
                                                                   RESOURCE_BUNDLE, new Object[] {e.getLocalizedMessage()});
                                }
                                return entity;
                            }
                          });
                } catch (PrivilegedActionException e) {
                    trcLogger.logp(Level.FINER, CLASSNAME, methodname, e.getLocalizedMessage());
                    throw new SubscriberException(SubscriberExecStatus.FAILURE_LITERAL,
                                                  "com.ibm.tklm.password.messages.CTGKO0000E",
                                                  RESOURCE_BUNDLE, new Object[] {e.getLocalizedMessage()});
                }

                DataObject entity = null;

                // An exception returned from the privileged action is thrown here, outside
                // runAsSpecified, so it reaches the caller as a SubscriberException.
                if (result != null) {
                    if (result instanceof DataObject) {
                        entity = (DataObject) result;
                    } else {
                        if (result instanceof SubscriberException) {
                            throw (SubscriberException) result;
                        }
                    }
                }

                // After a fetch, both uid and name come from the stored entity, not from the
                // request.
                userID = entity.getString("uid");
                userName = detectUserName(entity);
            } else {
                userName = detectUserName(ent);
            }
        }

        /**
         * Builds a display name from cn followed by a space and sn. For example, cn "Ann Lee" and
         * sn "Lee" give "Ann Lee Lee", sn "Lee" alone gives "Lee", cn "Ann" alone gives "Ann "
         * with a trailing space, and neither gives null.
         */
        private String detectUserName(DataObject entity) {
            String name = null;

            String cn = entity.getString("cn");
            String sn = entity.getString("sn");

            if (cn != null) {
                name = cn;
            }
            // The space is added whenever cn is present, even when sn turns out to be null.
            if (name != null) {
                name += " ";
            }

            if (sn != null) {
                name = (name == null) ? sn : name + sn;
            }

            return name;
        }

        public void setUserID(String uuid) {
            this.userID = uuid;
        }

        public void setUserName(String name) {
            this.userName = name;
        }

        /**
         * No context values are provided.
         * 
         * @param key
         *          Context value to acquire 
         *
         * @return always null
         */
        @Override
        public Object getContext(String key) {
            return null;
        }

        @Override
        public List<PasswordHistoryItem> getPasswordHistory() {
            return passwordHistory;
        }

        @Override
        public String getUserID() {
            return userID;
        }

        @Override
        public String getUserName() {
            return userName;
        }
    }
}
