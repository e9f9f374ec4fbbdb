// Stand-in for the user-registry manager's local service (com.ibm.websphere.wim.client.LocalServiceProvider),
// the host of the registry's plug-ins. It keeps the entities in memory by unique name and, as the
// host does, calls every registered plug-in's preExitCall before a create or an update, so a
// plug-in's exception stops the operation.
package com.ibm.websphere.wim.client;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.SubscriberException;
import com.ibm.websphere.wim.exception.WIMApplicationException;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;
import com.ibm.wsspi.wim.pluginmanager.NotificationSubscriber;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class LocalServiceProvider implements Service {

    private static final String EMITTER = LocalServiceProvider.class.getName();

    private static final Map<String, DataObject> repository = new HashMap<String, DataObject>();

    private static final List<NotificationSubscriber> subscribers = new ArrayList<NotificationSubscriber>();

    public LocalServiceProvider(Object environment) throws NamingException, CreateException {
    }

    /** Registers a plug-in under a name, initialising it as the host does. */
    public static synchronized void addSubscriber(String name, NotificationSubscriber subscriber) throws SubscriberException {
        Hashtable<String, String> initParams = new Hashtable<String, String>();
        initParams.put("topicSubscriberName", name);
        subscriber.initSubscriber(initParams);
        subscribers.add(subscriber);
    }

    @Override
    public DataObject create(DataObject root) throws WIMException {
        preExitCall(EMITTER + ".create", root);
        synchronized (repository) {
            for (Object o : root.getList("entities")) {
                DataObject entity = (DataObject) o;
                // An entity whose unique name is already stored is overwritten rather than
                // refused, whereas the registry manager will not create an entity that already
                // exists; an entity without an identifier is stored under the null key.
                repository.put(uniqueName(entity), SDOHelper.getHelperContext().getCopyHelper().copy(entity));
            }
        }
        return root;
    }

    @Override
    public DataObject update(DataObject root) throws WIMException {
        preExitCall(EMITTER + ".update", root);
        synchronized (repository) {
            for (Object o : root.getList("entities")) {
                DataObject entity = (DataObject) o;
                DataObject stored = find(entity);
                for (Object p : entity.getType().getProperties()) {
                    Property property = (Property) p;
                    if (!"identifier".equals(property.getName()) && entity.isSet(property)) {
                        stored.set(property.getName(), entity.get(property));
                    }
                }
            }
        }
        return root;
    }

    /** Returns the requested entities with the properties named in the request's PropertyControl. */
    @Override
    public DataObject get(DataObject root) throws WIMException {
        List<?> names = new ArrayList<Object>();
        for (Object c : root.getList("controls")) {
            DataObject control = (DataObject) c;
            if ("PropertyControl".equals(control.getType().getName())) {
                names = control.getList("properties");
            }
        }
        DataObject result = SDOHelper.createRootDataObject();
        synchronized (repository) {
            for (Object o : root.getList("entities")) {
                DataObject stored = find((DataObject) o);
                DataObject entity = SDOHelper.createEntityDataObject(result, stored.getType().getURI(), stored.getType().getName());
                entity.createDataObject("identifier").set("uniqueName", uniqueName(stored));
                for (Object name : names) {
                    if (stored.isSet((String) name)) {
                        entity.set((String) name, stored.get((String) name));
                    }
                }
            }
        }
        return result;
    }

    private static void preExitCall(String emitter, DataObject root) throws SubscriberException {
        List<NotificationSubscriber> current;
        synchronized (LocalServiceProvider.class) {
            current = new ArrayList<NotificationSubscriber>(subscribers);
        }
        for (NotificationSubscriber subscriber : current) {
            subscriber.preExitCall(emitter, root);
        }
    }

    private static DataObject find(DataObject entity) throws WIMException {
        DataObject stored = repository.get(uniqueName(entity));
        if (stored == null) {
            // An unknown entity gives a plain WIMApplicationException in this stub; the registry
            // manager reports it with its EntityNotFoundException.
            throw new WIMApplicationException("The entity {0} was not found.", new Object[] { uniqueName(entity) });
        }
        return stored;
    }

    private static String uniqueName(DataObject entity) {
        DataObject identifier = entity.getDataObject("identifier");
        return identifier != null ? identifier.getString("uniqueName") : null;
    }
}
