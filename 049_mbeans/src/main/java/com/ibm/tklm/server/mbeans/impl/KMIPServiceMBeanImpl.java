/*
 * Exposes KMIP operations to the WebSphere management layer as an MBean. Each call builds the
 * request values that KMIPService expects and hands them to the one service instance fetched when
 * the bean is constructed. The two listing methods build a locate filter from an ObjectType
 * attribute, adding a UniqueIdentifier when a non-blank name is given, and then keep only results
 * of the expected class. The delete and attribute methods pass their arguments straight through,
 * with null as the service's last argument.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.KMIPServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * MBean exposing KMIP secret data, template and attribute operations.
 */
public class KMIPServiceMBeanImpl extends RuntimeCollaborator implements KMIPServiceMBean {

    private final static String CLASS_NAME = KMIPServiceMBeanImpl.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Resolved once in the constructor and shared by every operation; all methods assume it is
     * set.
     */
    private KMIPService kmipService;

    public KMIPServiceMBeanImpl() throws KLMException {
        super();
        debug.entry("klmmbean", CLASS_NAME, CLASS_NAME + " constructor");
        // If the factory throws, the KLMException leaves the constructor and no bean is created.
        this.kmipService = ServiceFactory.getKMIPService();
        debug.exit("klmmbean", CLASS_NAME, CLASS_NAME + " constructor this is " + this.toString());
    }

    /**
     * Retrieves a list of SecretData.
     * 
     * @param name
     *            optional unique identifier to restrict the search to.
     * @return the SecretData objects found.
     * @throws KLMException
     *             Thrown if an error occured while trying to fetch this list of SecretData objects.
     */
    @Override
    public Collection<SecretData> getSecretDataList(String name) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "getSecretDataList", new Object[] { name });
        Collection<SecretData> sdl = new ArrayList<SecretData>();
        // No user session is built at this layer, so the locate call receives null.
        KLMUserSession session = null;
        Integer maxResult = new Integer(1);

        Attribute ot = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
        Attribute[] attrs = null;

        // A name made only of spaces, such as "  ", trims to length zero and so lists every
        // SecretData instead of matching an identifier.
        if ((name != null) && (name.trim().length() > 0)) {
            attrs = new Attribute[] { ot, new UniqueIdentifier(name) };
        } else {
            attrs = new Attribute[] { ot };
        }
        // The attribute array is the search criteria; the null first argument and the maxResult
        // value of one are handed over unchanged.
        Collection<KMIPObject> templates = kmipService.locateKMIPObjects(null, maxResult, attrs, session);

        // Results are filtered again here: null entries and objects that are not SecretData are
        // dropped, so the list can be shorter than what the service returned, and it is empty when
        // nothing matched.
        for (KMIPObject t : templates) {
            if (t != null && t instanceof SecretData) {
                sdl.add((SecretData) t);
            }
        }

        debug.exit("klmapi", CLASS_NAME, "getSecretDataList", new Object[] { name });

        return sdl;

    }

    /**
     * Deletes a SecretData with the given name.
     * 
     * @param name
     *            the name of the SecretData to delete.
     * @throws KLMException
     *             Thrown if an error occurs deleting the SecretData.
     */
    @Override
    public void deleteSecretData(String name) throws KLMException {
        kmipService.destroy(name, null);
    }

    /**
     * Retrieves a list of KMIP Templates.
     * 
     * @param name
     *            optional unique identifier to restrict the search to.
     * @return the templates found.
     * @throws KLMException
     *             Thrown if an error occured while trying to fetch the list of Templates.
     */
    @Override
    public Collection<KMIPTemplate> templateList(String name) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "templateList");
        KLMUserSession session = null;
        Collection<KMIPTemplate> tl = new ArrayList<KMIPTemplate>();
        Integer maxResult = new Integer(1);

        // Same filter shape as getSecretDataList but with the TEMPLATE object type; a blank name
        // again means no identifier restriction.
        Attribute ot = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));
        Attribute[] attrs = null;

        if ((name != null) && (name.trim().length() > 0)) {
            attrs = new Attribute[] { ot, new UniqueIdentifier(name) };
        } else {
            attrs = new Attribute[] { ot };
        }
        Collection<KMIPObject> templates = kmipService.locateKMIPObjects(null, maxResult, attrs, session);

        // Only non-null KMIPTemplate instances are copied into the returned list.
        for (KMIPObject t : templates) {
            if (t != null && t instanceof KMIPTemplate) {
                tl.add((KMIPTemplate) t);
            }
        }

        debug.exit("klmmbean", CLASS_NAME, "templateList");

        return tl;
    }

    @Override
    public void templateDelete(String ID) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "templateDelete");
        // The identifier goes to destroy as given, the same call deleteSecretData makes.
        kmipService.destroy(ID, null);
        debug.exit("klmmbean", CLASS_NAME, "templateDelete");
    }

    @Override
    public void addAttribute(String objectID, Attribute a) throws KLMException {
        kmipService.addAttribute(objectID, a, null);
    }

    @Override
    public void deleteAttribute(String ID, String Name, Integer Index) throws KLMException {
        // Name and Index are forwarded unchanged, so the service decides which attribute instance
        // is removed.
        kmipService.deleteAttribute(ID, Name, Index, null);
    }

    @Override
    public void modifyAttribute(String ID, Attribute a) throws KLMException {
        kmipService.modifyAttribute(ID, a, null);
    }
}
