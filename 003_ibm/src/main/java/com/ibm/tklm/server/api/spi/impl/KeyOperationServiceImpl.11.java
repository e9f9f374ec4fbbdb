package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RNGSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

    private DataStoreLocal store = null;

    private KMIPDataStoreLocal kmipStore = null;
    private static String className = KeyOperationServiceImpl.class.getName();

    private static KMSDebug debug = APIUtil.getDebug();

    private static final APIUtil util = new APIUtil();

    private AuthorizationService authService = null;

    @Override
    public KLMKey create(KLMUserSession user, Attribute[] attrs, Name[] templateNames,
            KLMKeyStore ks, String applicationName, ArrayList<Attribute> serverSuppliedAttrs)
            throws KLMException {
        String methodName = "create(KLMUserSession, Attribute[], String[], KLMKeyStore, String)";
        debug.serviceEntry("klmapi", className, methodName);

        KLMKey klmKey = (KLMKey) createRegisterCryptoObject(user, null, attrs, templateNames, ks,
                applicationName, OperationType.CREATE.ordinal(), ObjectType.ObjectTypes.SYMMETRIC_KEY,
                serverSuppliedAttrs, null);

        debug.serviceExit("klmapi", className, methodName);
        return klmKey;
    }

    @Override
    public KLMKey[] rekey(KLMUserSession context, KLMKey originalKey, Integer offset,
            Name[] templates, Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs,
            boolean returnRefreshedKLMKeys)
            throws KMIPException {
        String methodName = "rekey(String, Integer, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";
        debug.serviceEntry("klmapi", className, methodName);

        KLMKey newKey = new KLMKey();
        KLMKey[] answer = null;

        try {
            debug.trace("KLMLOCKS", className, "rekey", "acquire backupRestoreReadLock lock");
            KLMLock.backupRestoreReadLock.tryLock();

            ObjectType.ObjectTypes objectType = originalKey.getObjectType().getObjectType();
            // Only symmetric keys can be rekeyed here; any other object type is refused with
            // AuthorizationException.
            if (objectType != ObjectType.ObjectTypes.SYMMETRIC_KEY) {
                debug.trace("klmapi", className, methodName,
                        "bad input to rekey...object isn't a SYMMETRIC_KEY");
                throw new AuthorizationException();
            }

            KLMKeyStore ks = new KeyStoreServiceImpl().getKeyStoreByUuid(originalKey
                    .getKeyStoreUuid());
            if (ks == null) {
                debug.trace("klmapi", className, methodName,
                        "couldn't find a keystore reference in the input KLMKey");
                throw new KLMException("CTGKM0558E", new Object[] {
                    ks
                });
            }

            authService.checkPermission(context, KLMOperation.KMIP_Rekey, new KMIPResourceObject(
                    originalKey));

            // A REPLACEMENT_OBJECT link means this key has already been replaced by an earlier
            // rekey. A key may be rekeyed only once.
            Link links = originalKey.getLink();
            if (links != null) {
                Iterator<IndexedAttributeValue> iter = links.getIterator();
                while (iter.hasNext()) {
                    Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
                    if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
                        debug.trace("klmapi", className, methodName,
                                "bad input to rekey...object was already rekeyed");
                        throw new AuthorizationException();
                    }
                }
            }
            debug.trace("klmapi", className, methodName, "Passed Link check");

            // The new key starts from the original's merged attributes. The date, identifier and
            // key material setters below overwrite what the merge copied.
            APIUtil.rekeyMerge(newKey, originalKey);
            Activation origActivation = originalKey.getActivation();

            APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(templates, attributes);
            Attribute[] attrs = inputStuff.thisList.toArray(new Attribute[0]);

            Activation activate = null;
            Deactivation deactivate = null;
            ProcessStart pStart = null;
            ProtectStop pStop = null;
            Name reKeyName = null;

            // Only the four date attributes and Name are accepted from templates and attributes;
            // anything else fails with InvalidFieldException. If one type appears more than once,
            // the last one wins.
            for (int i = 0; i < attrs.length; i++) {
                if (attrs[i] instanceof Activation) {
                    activate = (Activation) attrs[i];
                }
                else if (attrs[i] instanceof Deactivation) {
                    deactivate = (Deactivation) attrs[i];
                }
                else if (attrs[i] instanceof ProcessStart) {
                    pStart = (ProcessStart) attrs[i];
                }
                else if (attrs[i] instanceof ProtectStop) {
                    pStop = (ProtectStop) attrs[i];
                }
                else if (attrs[i] instanceof Name) {
                    reKeyName = (Name) attrs[i];
                }
                else {
                    debug.trace("klmapi", className, methodName, "bad input...rekey with this illegal attribute..." + attrs[i].getAttributeName());
                    throw new InvalidFieldException();
                }
            }

            // One timestamp feeds Initial, OriginalCreation and the offset calculation, so all
            // three agree.
            Date nowDate = new Date();
            long now = nowDate.getTime();

            newKey.setInitial(new Initial(nowDate));
            newKey.setOriginalCreation(new OriginalCreation(nowDate));

            // With an offset, every date is derived from the original key's dates. So no explicit
            // date attribute may be given, and the original must have an activation date.
            if (offset != null) {
                // can't have any of the date attributes if we have an offset

                String illegalAttributes = "";

                if (activate != null)
                    illegalAttributes += Attribute.Types.ACTIVATION_DATE + " ";
                if (deactivate != null)
                    illegalAttributes += Attribute.Types.DEACTIVATION_DATE + " ";
                if (pStart != null)
                    illegalAttributes += Attribute.Types.PROCESS_START_DATE + " ";
                if (pStop != null)
                    illegalAttributes += Attribute.Types.PROTECT_STOP_DATE + " ";

                if (!"".equals(illegalAttributes)) {
                    debug.trace("klmapi",
                            className,
                            methodName,
                            "bad input...rekey with offset AND these attributes..."
                                    + illegalAttributes);
                    throw new InvalidMessageException();
                }

                if (origActivation == null) {
                    debug.trace("klmapi", className, methodName,
                            "bad input...rekey with offset, but original key did NOT have an ActivationDate");
                    throw new IllegalOperationException();
                }

                long oldActTime = ((AttributeDate.AttributeDateValue) origActivation.getValue()).getDate().getTime();

                // As used here the offset is in milliseconds and, being an Integer, spans at most
                // about 24.8 days either way. Example: original activation 1,000,000, now
                // 5,000,000, offset 60,000 gives new activation 5,060,000 and delta 4,060,000.
                long newActTime = now + offset.intValue();
                // The same delta shifts process start, protect stop and deactivation, so their
                // spacing from activation is kept. With the numbers above, an original
                // deactivation of 2,000,000 becomes 6,060,000.
                long deltaTime = newActTime - oldActTime;

                newKey.setActivation(new Activation(new Date(newActTime)));

                ProcessStart ps1 = originalKey.getProcessStart();
                if (ps1 != null) {
                    long psTime = ((AttributeDate.AttributeDateValue) ps1.getValue()).getDate().getTime();
                    newKey.setProcessStart(new ProcessStart(new Date(psTime + deltaTime)));
                }

                ProtectStop pstop1 = originalKey.getProtectStop();
                if (pstop1 != null) {
                    long psTime = ((AttributeDate.AttributeDateValue) pstop1.getValue()).getDate().getTime();
                    newKey.setProtectStop(new ProtectStop(new Date(psTime + deltaTime)));
                }

                Deactivation deact1 = originalKey.getDeactivation();
                if (deact1 != null) {
                    long daTime = ((AttributeDate.AttributeDateValue) deact1.getValue()).getDate().getTime();
                    newKey.setDeactivation(new Deactivation(new Date(daTime + deltaTime)));
                }
            }
            else {
                // Without an offset, each date comes from the request if given, otherwise from the
                // original key. It stays null if neither has it.
                if (activate == null) {
                    activate = origActivation;
                }
                newKey.setActivation(activate);

                if (deactivate == null) {
                    deactivate = originalKey.getDeactivation();
                }
                newKey.setDeactivation(deactivate);

                if (pStart == null) {
                    pStart = originalKey.getProcessStart();
                }
                newKey.setProcessStart(pStart);

                if (pStop == null) {
                    pStop = originalKey.getProtectStop();
                }
                newKey.setProtectStop(pStop);
            }

            // The new key gets a fresh UUID, which also serves as its KMIP Unique Identifier.
            newKey.setUUID(UUIDFactory.getInstance().createUUID("KEY"));
            newKey.setUniqueIdentifier(new UniqueIdentifier(newKey.getUUID()));

            Key jceKey = originalKey.getKeyMaterial();
            // Without key material on the original, no new secret is generated and no alias is
            // chosen. The key store UUID is set to a marker value instead.
            if (jceKey == null) {
                // no key material on the original key: mark the new key accordingly
                newKey.setKeyStoreUuid("NO_KEY_MATERIAL");
                newKey.setHashValue(new Crypto(ks).calculateHashValue(jceKey));
            }
            else {
                // Generates one secret key with the original's algorithm and length, in the
                // original's key store.
                Key newJceKey = doGenBatchSecretKey(1, originalKey.getAlgorithm(),
                        originalKey.getLength(), ks)[0];
                newKey.setKeyMaterial(newJceKey);
                APIUtil.recordDigest(newJceKey, null, newKey, serverSuppliedAttrs, ks);
                newKey.setHashValue(new Crypto(ks).calculateHashValue(newJceKey));
                newKey.setAlias(chooseAnAlias(null, context, ks));

                // A Name sent with the rekey is stored as an attribute of the original key and
                // becomes the new key's alias. Only its first value is read.
                if (reKeyName != null) {
                    Name.NameValue rekeyNameValue = (Name.NameValue) reKeyName.getValueAt(0);
                    String rekeyNameStr = rekeyNameValue.getName();
                    kmipStore.addAttribute(objectType, originalKey.getUUID(), reKeyName);
                    newKey.setAlias(rekeyNameStr);
                }
                else {
                    newKey.setAlias(chooseAnAlias(null, context, ks));
                }

                debug.trace("klmapi", className, methodName, "key with uuid= " +
                        newKey.getUUID() + " will have alias = " + newKey.getAlias());
                newKey.addCustom(new RNGSimulation("QgDZAQAAABBCANoFAAAABAAAAAEAAAAA"));
            }
            // Both keys are passed in one call, original first and new second. When
            // returnRefreshedKLMKeys is set, the refreshed keys come back in the answer.
            answer = kmipStore.reKey(new KLMKey[] {
                    originalKey, newKey
            }, returnRefreshedKLMKeys);

            debug.trace("klmapi", className, methodName,
                    "key with uuid= " + originalKey.getUUID() + " rekeyed with uuid= " +
                            newKey.getUUID());
        }
        catch (KLMException e) {
            // Callers only ever see KMIPException. KMIP exceptions pass through, and other KLM
            // exceptions are mapped to their nearest KMIP counterpart, keeping message ID and
            // tokens.
            debug.trace("klmapi", className, methodName, e);
            if (e instanceof KMIPException)
                throw (KMIPException) e;
            else if (e instanceof KLMAuthorizationException) {
                KLMAuthorizationException kae = (KLMAuthorizationException) e;
                throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
            }
            else if (e instanceof DuplicateNameException) {
                // a duplicate alias is re-routed to an InvalidFieldException
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            }
            else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            }
            else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }
        finally {
            debug.trace("KLMLOCKS", className, "rekey", "release backupRestoreReadLock lock");
            // Releases the backup/restore read lock taken at the top of the try block; runs on
            // every exit path, including thrown exceptions.
            KLMLock.backupRestoreReadLock.unlock();
        }

        debug.serviceExit("klmapi", className, methodName);
        return answer;
    }

    /**
     * Builds a key that carries only the original's links, usage limits, UUID and version; every
     * other attribute stays unset.
     */
    private KLMKey rekeyUpdate(KLMKey originalKey) {
        KLMKey answer = new KLMKey();

        // copy the links
        answer.addLink(originalKey.getLink());

        // copy usage limits
        UsageLimits ul = originalKey.getUsageLimits();
        if (ul != null) {
            answer.setUsageLimits(ul);
        }

        // copy UniqueIdentifier
        answer.setUUID(originalKey.getUUID());

        // copy Version Number
        answer.setVersion(originalKey.getVersion());

        return answer;
    }

    /**
     * Prefers the first value of the client's Name when no key in this key store uses it.
     * Otherwise it generates aliases until one is free, and each collision is audited.
     */
    private String chooseAnAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks)
            throws KLMException {
        String methodName = "chooseAnAlias";

        boolean useItOrLoseIt = false;
        String alias = null;
        DuplicateNameException firstDne = null;

        boolean foundItInStore = false; // pretend it's not true until proven
                                        // otherwise

        // client gave us a Name attribute
        if (kmipName != null) {
            Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
            // Only the first value of the Name attribute is considered.
            Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
            alias = nv.getName();
            KLMKey keyTemp = null;
            KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, kks.getKeyStoreName());
            if (arrKlmKey != null && arrKlmKey.length > 0) {
                foundItInStore = true;
            }
            else {
                foundItInStore = false;
            }

            if (!foundItInStore) {
                // the client supplied alias isn't actually in use
                useItOrLoseIt = true;
            }
            else {
                // let's not use it, it's already used
                debug.trace("klmapi", className, methodName, "alias from Name " + alias +
                        " in use already");
                firstDne = createDNEAndAudit(alias, kks);

                // toss out the useless alias (have to re-get another one down
                // below)
                alias = null;
            }
        }

        // loop until we find an alias that is not in use
        while (!useItOrLoseIt) {
            // get a unique alias to use
            alias = AliasHelper.klmUserSessionToKeyAlias(context, null);

            KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, kks.getKeyStoreName());
            if (arrKlmKey != null && arrKlmKey.length > 0) {
                foundItInStore = true;
            }
            else {
                foundItInStore = false;
            }

            if (foundItInStore) {
                // this one is in the store, another go round on the loop
                // we'll carry over the first duplicate
                debug.trace("klmapi", className, methodName, "random alias " + alias +
                        " in use already");
                DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
                // The first collision is kept, so a clashing client Name takes precedence over
                // later generated ones.
                if (firstDne == null)
                    firstDne = thisDne;

                alias = null;
            }
            else {
                // we didn't find this one in the store, so we're done here
                useItOrLoseIt = true;
            }
        }

        if (alias == null)
            throw new InvalidFieldException(firstDne.getMessageID(), firstDne.getTokens());

        return alias;
    }

    /**
     * Records a failure audit event for the colliding alias and returns the exception without
     * throwing it; the caller decides whether to raise it.
     */
    private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
        DuplicateNameException dne = new DuplicateNameException();
        dne.setObjectName(collisionAlias);
        dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());

        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias,
                kks.getKeyStoreName(), dne);
        return dne;
    }

    @Override
    public void releaseKeys(KLMUserSession user) throws KLMException {
        String methodName = "releaseKeys(KLMUserSession)";
        debug.serviceEntry("klmapi", className, methodName);
        // A null user skips the permission check entirely.
        if (user != null) {
            debug.trace("klmapi", className, methodName,
                    "Cheking if the user is permitted to do the operation of the ReleaseKeys.");
            authService.checkPermission(user, KLMOperation.Key_Release, null);
        }

        debug.trace("klmapi", className, methodName, "Release the keys.");
        // The release date is set to the last backup date. If no backup was ever taken, CTGKM1307E
        // is thrown and the configuration is left unchanged.
        Date lastBackupDate = store.getLastBackupDate();

        if (lastBackupDate == null) {
            debug.serviceExit("klmapi", className, methodName);
            throw new KLMException("CTGKM1307E");
        }

        debug.trace("klmapi", className, methodName, "Set the release date.");

        ConfigServiceImpl configSvc = new ConfigServiceImpl();
        configSvc.updateConfig("release.date", lastBackupDate);

        debug.serviceExit("klmapi", className, methodName);
    }

    @Override
    public List getKeysInStore(KLMUserSession user, String storeName,
            String keyType, Integer keyState, String prefix, int offSet, int numOfKeys,
            String deviceType) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeysInStore key type=" + keyType
                + ", key state=" + keyState + ", prefix=" + prefix + "offSet="
                + offSet + "numOfKeys=" + numOfKeys + " device type=" + deviceType);

        int[] keyStates = null;
        // A null or negative key state means no state filter.
        if (keyState != null && keyState.intValue() > -1) {
            keyStates = new int[1];
            keyStates[0] = keyState;
        }

        String[] keyTypes = null;

        Collection<String> deviceTypeCol = new ArrayList<String>();

        // A named device type requires permission on that type, and a refusal propagates as an
        // exception. Without one, the search covers every device type the user can list keys for.
        if (deviceType != null) {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);
            KLMResource res = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Key_List, res);
            deviceTypeCol.add(deviceType);
        }
        else {
            Collection<KLMResource> res = authService.getAccessibleResources(user,
                    KLMOperation.Key_List);
            // With no accessible device types the result is null, not an empty list.
            if (res == null || res.isEmpty())
                return null;
            Iterator it = res.iterator();
            while (it.hasNext()) {
                KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject) it.next();
                deviceTypeCol.add(dtobj.getDeviceType().getName());
            }
        }
        // This check comes after authorization, so a permission failure still surfaces when zero
        // keys are asked for.
        if (numOfKeys == 0) {
            return new ArrayList(0);
        }

        // Only "secretkey" and "privatekey" are accepted, case-insensitive, and any other value
        // throws CTGKM0742E. A null key type searches all types.
        if (keyType != null) {
            if (keyType.equalsIgnoreCase("secretkey")) {
                keyTypes = new String[1];
                keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
            }
            else if (keyType.equalsIgnoreCase("privatekey")) {
                keyTypes = new String[1];
                keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
            }
            else {
                // invalid
                throw new KLMException("CTGKM0742E", new Object[] {
                    keyType
                });
            }
        }

        deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

        debug.trace("klmapi", className,
                "getKeysInStore(KLMUserSession, String, String, String, String, String)",
                "accessible keys' device types are" + deviceTypeCol);
        String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
        List result = store.searchKeysInKeyStoreUsingAliasPattern(storeName, prefix, keyStates,
                keyTypes, offSet, numOfKeys, deviceTypesArray);

        debug.serviceExit("klmapi", className, "getKeysInStore");

        return result;
    }
}
