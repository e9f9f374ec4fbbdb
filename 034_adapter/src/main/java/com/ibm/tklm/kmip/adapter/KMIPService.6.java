package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.kmip.keys.OpaqueSecretKey;
import com.ibm.tklm.common.kmip.keys.PrivateSecretKey;
import com.ibm.tklm.common.kmip.keys.PublicSecretKey;
import com.ibm.tklm.common.kmip.keys.RawSecretKey;
import com.ibm.tklm.common.kmip.keys.TransparentSecretKey;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPrivateKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPublicKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentSymmetricKey;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.managedobjects.KMIPOpaqueObject;
import com.ibm.tklm.kmip.managedobjects.KMIPSecretData;
import com.ibm.tklm.kmip.managedobjects.KMIPTemplate;
import com.ibm.tklm.kmip.util.KMIPCrypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class adapts KMIP requests to the server-side KMIPService. It turns KMIP attributes and
 * managed objects into the common value objects before calling the service. The static service,
 * crypto and tpr fields must be set before any request is handled.
 */
public class KMIPService implements KMIPv11ServiceInterface {
    private static String CLASS_NAME = KMIPService.class.getName();
    protected static KMSDebug debug = KMSDebug.getInstance();
    private static PropertyResource tpr;

    private static KMIPCrypto crypto;

    protected static com.ibm.tklm.server.api.KMIPService service;

    /**
     * Registers a client-supplied object and returns its UUID along with any attributes the
     * service filled in. Object types 1, 2, 3, 4, 6, 7 and 8 are handled, and any other type is
     * rejected. Every failure is routed through handleException.
     */
    @Override
    public RegisterResponse register(int object_type, Name[] templates, KMIPAttribute[] attributes, KMIPManagedObject kmipObject, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
        debug.entry("kmipserver", CLASS_NAME, "register");

        boolean isEmptyKeyMaterial = false;

        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++)
                debug.trace("kmipserver", CLASS_NAME, "register:Attributes",
                        attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
        }

        if (templates != null) {
            for (int i = 0; i < templates.length; i++)
                debug.trace("kmipserver", CLASS_NAME, "register:Templates", templates[i].getName());
        }

        // Reject disallowed transactions and critical message extensions
        rejectDisallowedTransactions(session, ext);
        rejectCriticalMessageExtension(session, ext);

        byte[] rawkey = null;
        byte[] digestableBytes = null;
        ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
        try {
            KLMUserSession usrSession = fillInKMIPUserSession(session);

            KMIPAttribute[] updateAttributes = null;
            // The extra name attribute is appended after the caller's attributes in a new array,
            // and the caller's array is not modified.
            KMIPAttribute nameAttrTobeAdded = getNameAttibutetobeAdded(attributes);
            if (nameAttrTobeAdded != null) {
                if (null != attributes) {
                    updateAttributes = new KMIPAttribute[attributes.length + 1];

                    for (int i = 0; i < attributes.length; i++) {
                        updateAttributes[i] = attributes[i];
                    }
                    updateAttributes[attributes.length] = nameAttrTobeAdded;
                }
            } else {
                updateAttributes = attributes;
            }
            // The same attributes are converted twice: once as an array that is passed to the
            // service, and once as a map keyed by attribute name, used only to read the length and
            // algorithm.
            Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(updateAttributes, true, getVersion(session))
                    .getTKLMAttrsArray();

            com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
            if ((null != templates) && (templates.length > 0)) {
                vNames = AttributeUtilities.convertToVNames(templates);
            }

            HashMap<String, Attribute> attrmap = AttributeUtilities.convertToVobjects(updateAttributes, getVersion(session));
            // A value of -1 means the request carried no Cryptographic Length. The key branches
            // then derive the length from the material and mark it to be added.
            int length = -1;
            String algorithm = null;

            if (attrmap != null) {
                if (attrmap.get("Cryptographic Length") != null) {
                    Length lengthAttr = (Length) attrmap.get("Cryptographic Length");
                    length = lengthAttr.getValue().getValue();
                }
                if (attrmap.get("Cryptographic Algorithm") != null) {
                    Algorithm algorithmAttr = (Algorithm) attrmap.get("Cryptographic Algorithm");
                    algorithm = algorithmAttr.getValue().getValue();
                }
            }
            // Wrapped key material is unwrapped first so that the digestable bytes and the format
            // checks below see the plain key. The digest input is the octet string itself, or the
            // TTLV encoding for structured material. When the block, value or octet string is
            // absent, the material is treated as empty.
            if (kmipObject != null && kmipObject instanceof KMIPKey) {
                KMIPKey key = (KMIPKey) kmipObject;
                KMIPKeyWrappingData keyWrappingData = key.getKeyBlock().getKeyWrappingData();
                if (keyWrappingData != null) {
                    kmipObject = getUnwrapped(kmipObject, keyWrappingData, session, ext);
                }
                debug.trace("kmipserver", CLASS_NAME, "register", "Unwrapped key = " + kmipObject);
                KMIPKeyBlock kb = ((KMIPKey) kmipObject).getKeyBlock();
                if (kb != null) {
                    KMIPKeyValue kv = kb.getKeyValue();
                    if (kv != null) {
                        KMIPDataTypeObject keyMaterialObject = kv.getkeyMaterial();
                        if (keyMaterialObject instanceof KMIPDataOctetString) {
                            digestableBytes = ((KMIPDataOctetString) keyMaterialObject).getValue();
                            if (digestableBytes == null) {
                                isEmptyKeyMaterial = true;
                            }
                        } else {
                            TTLVEncoder enc = new TTLVEncoder();
                            digestableBytes = enc.encode(keyMaterialObject);
                        }
                    } else {
                        isEmptyKeyMaterial = true;
                    }
                } else {
                    isEmptyKeyMaterial = true;
                }
            }

            KMIPObject kobject = null;
            String templateNameStrings[] = null;
            if ((null != templates) && (templates.length > 0)) {
                templateNameStrings = new String[templates.length];
                for (int i = 0; i < templates.length; i++) {
                    templateNameStrings[i] = templates[i].getName();
                }
            }
            debug.trace("kmipserver", CLASS_NAME, "register", "Got templates");
            debug.trace("kmipserver", CLASS_NAME, "register", "CRYPTOOBJECT TYPE=" + object_type);

            ObjectType.ObjectTypes objectType = null;
            int keyFormatType = -1;
            switch (object_type) {
            case 1: {
                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_CERTIFICATE");
                // Only KMIPCertificate bodies are parsed as X.509. Any other body is passed to the
                // service unchanged. A parse failure is wrapped in KLMException and ends up in the
                // outer catch.
                Object objectBody = kmipObject;
                Attribute[] attrs = null;
                if (kmipObject != null && kmipObject instanceof KMIPCertificate) {
                    KMIPCertificate cert = (KMIPCertificate) kmipObject;
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        InputStream in = new ByteArrayInputStream(cert.getCertificateValue());
                        X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(in);
                        objectBody = x509Cert;
                    } catch (CertificateException e) {
                        throw new KLMException(e);
                    }
                }
                kobject = service.register(ObjectType.ObjectTypes.CERTIFICATE, vNames, tklmAttrs, objectBody,
                        keyFormatType, serverSuppliedAttrs, (byte[]) null, usrSession);
                break;
            }
            // The key cases rely on fall-through. objectType starts null, so entering at 4 sets
            // PRIVATE_KEY and the null checks below leave it alone. Entering at 3 gives
            // PUBLIC_KEY, and entering at 2 gives SYMMETRIC_KEY. Adding a break here, or setting
            // objectType before the switch, would change the type registered for 4 and 3.
            case 4:
                objectType = ObjectType.ObjectTypes.PRIVATE_KEY;
            case 3:
                if (objectType == null) {
                    objectType = ObjectType.ObjectTypes.PUBLIC_KEY;
                }
            case 2:
                if (objectType == null) {
                    objectType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
                }

                debug.trace("kmipserver", CLASS_NAME, "register", objectType.toString());

                Object secretKey = null;

                if (kmipObject != null) {
                    // The cast and the key block access assume a KMIPKey with a key block. Any
                    // other object falls into the outer catch.
                    KMIPKey key = (KMIPKey) kmipObject;
                    KMIPKeyBlock keyBlock = key.getKeyBlock();
                    KMIPKeyValue keyValue = keyBlock.getKeyValue();

                    boolean needToAddLength = false;
                    boolean needToAddAlgorithm = false;

                    keyFormatType = keyBlock.getKeyFormatType();

                    // With empty material, no format checks run, secretKey stays null and the
                    // caller's attributes go to the service without a derived length or algorithm.
                    if (!isEmptyKeyMaterial) {
                        KMIPDataTypeObject keyMaterial = keyBlock.getKeyValue().getkeyMaterial();

                        // A PKCS1 block must be registered as a public or private key, and the
                        // deduced key's kind must match the requested object type.
                        if (keyFormatType == 3) {
                            if ((object_type == 4)
                                    || (object_type == 3)) {
                                Key tempKey = null;
                                // Every octet-string branch in this method tests for type 8, and
                                // every structure branch tests for type 1.
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                } else {
                                    String msg = "PKCS1 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                try {
                                    tempKey = crypto.deduceKey(rawkey);
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Deduced key =\n" + tempKey);
                                    if (tempKey instanceof RSAPrivateKey) {
                                        if (object_type == 3) {
                                            String msg = "PKCS1 key format is private key, but object was specified as public";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = ((RSAPrivateKey) tempKey).getModulus().bitLength();
                                            needToAddLength = true;
                                        }
                                    } else if (tempKey instanceof RSAPublicKey) {
                                        if (object_type == 4) {
                                            String msg = "PKCS1 key format is public key, but object was specified as private";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = ((RSAPublicKey) tempKey).getModulus().bitLength();
                                            needToAddLength = true;
                                        }
                                    }
                                    // From here on, rawkey holds the deduced key's encoding rather
                                    // than the bytes the client sent.
                                    rawkey = tempKey.getEncoded();
                                } catch (Exception e1) {
                                    // The mismatch checks inside the try throw KMIPException
                                    // themselves, so those are rethrown unchanged. Any other
                                    // failure, such as a null key from deduceKey reaching
                                    // getEncoded, is replaced by the generic "unrecognizable"
                                    // error.
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "PKCS1 key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                                if (tempKey == null) {
                                    String msg = "No key material supplied";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = (object_type == 4) ? new PrivateSecretKey(
                                        rawkey) : new PublicSecretKey(rawkey);
                            } else {
                                String msg = "PKCS1 key format but not public OR private key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 4) {
                            // PKCS8 material is accepted only for private keys, and the stored
                            // bytes are the client's bytes unchanged.
                            if (object_type == 4) {
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                    try {
                                        Key tempKey = crypto.deduceKey(rawkey);
                                        if (!(tempKey instanceof PrivateKey)) {
                                            String msg = "PKCS8 key material not a PrivateKey";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            // The length comes from the RSA modulus, the EC
                                            // private value or the DSA private value, in that
                                            // order. Any other private key type fails the DSA
                                            // cast, and the catch below reports that as
                                            // unrecognizable material.
                                            length = (tempKey instanceof RSAPrivateKey) ? ((RSAPrivateKey) tempKey).getModulus()
                                                    .bitLength() : ((tempKey instanceof ECPrivateKey) ? ((ECPrivateKey) tempKey).getS()
                                                            .bitLength() : ((DSAPrivateKey) tempKey).getX().bitLength());
                                            needToAddLength = true;
                                        }
                                    } catch (Exception e1) {
                                        if (!(e1 instanceof KMIPException)) {
                                            String msg = "PKCS8 key material unrecognizable";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                    + msg);
                                        }
                                        throw (KMIPException) e1;
                                    }
                                } else {
                                    String msg = "PKCS8 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = new PrivateSecretKey(rawkey);
                            } else {
                                String msg = "PKCS8 key material but not private key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 5) {
                            // X.509 material is accepted only for public keys, and the stored
                            // bytes are the client's bytes unchanged.
                            if (object_type == 3) {
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                    try {
                                        Key tempKey = crypto.deduceKey(rawkey);
                                        if (!(tempKey instanceof PublicKey)) {
                                            String msg = "X.509 key material not a PublicKey";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            // For EC public keys the length is taken from the
                                            // affine X coordinate of the point. A key that is
                                            // neither RSA nor EC must be DSA, otherwise the cast
                                            // fails and the catch below reports it as
                                            // unrecognizable.
                                            length = (tempKey instanceof RSAPublicKey) ? ((RSAPublicKey) tempKey).getModulus()
                                                    .bitLength() : ((tempKey instanceof ECPublicKey) ? ((ECPublicKey) tempKey).getW()
                                                            .getAffineX().bitLength() : ((DSAPublicKey) tempKey).getY().bitLength());
                                            needToAddLength = true;
                                        }
                                    } catch (Exception e1) {
                                        if (!(e1 instanceof KMIPException)) {
                                            String msg = "X.509 key material unrecognizable";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                    + msg);
                                        }
                                        throw (KMIPException) e1;
                                    }
                                } else {
                                    String msg = "X.509 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = new PublicSecretKey(rawkey);
                            } else {
                                String msg = "X.509 key material but not public key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 1) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                // For raw, opaque and transparent symmetric material, the length
                                // is the byte count times 8. For example, 32 bytes gives 256. Null
                                // material leaves the length unset.
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new RawSecretKey(rawkey);
                        } else if (keyFormatType == 2) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Opaque key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new OpaqueSecretKey(rawkey);
                        } else if (keyFormatType == 7) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else if (keyMaterial.getType() == 1) {
                                // Structured symmetric material is read from the key value's
                                // transparent form and not from the material object tested above.
                                KMIPTransparentSymmetricKey symmetricKey = (KMIPTransparentSymmetricKey) keyValue
                                        .getTransparentKeyMaterial();
                                rawkey = symmetricKey.getKey();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Transparent Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }

                            secretKey = new TransparentSecretKey(rawkey);
                        } else if (keyFormatType == 10) {
                            if (keyMaterial.getType() == 1) {
                                KMIPTransparentRSAPrivateKey rsaPrivateKey = (KMIPTransparentRSAPrivateKey) keyValue
                                        .getTransparentKeyMaterial();
                                try {
                                    Key tempKey = crypto.deduceKey(rsaPrivateKey);
                                    if (!(tempKey instanceof PrivateKey)) {
                                        String msg = "Transparent RSA key material not a PrivateKey";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    RSAPrivateKey privKey = (RSAPrivateKey) tempKey;

                                    if (length == -1) {
                                        length = privKey.getModulus().bitLength();
                                        needToAddLength = true;
                                    }
                                    // Transparent RSA private keys are stored as PKCS8 bytes, so
                                    // later code sees the same encoding as for format 4.
                                    rawkey = crypto.producePKCS8Bytes(privKey);
                                } catch (Exception e1) {
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "Transparent key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                            } else {
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new PrivateSecretKey(rawkey);
                        } else if (keyFormatType == 11) {
                            if (keyMaterial.getType() == 1) {
                                KMIPTransparentRSAPublicKey rsaPublicKey = (KMIPTransparentRSAPublicKey) keyValue
                                        .getTransparentKeyMaterial();
                                try {
                                    Key tempKey = crypto.deduceKey(rsaPublicKey);
                                    if (!(tempKey instanceof PublicKey)) {
                                        String msg = "Transparent RSA key material not a PublicKey";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    RSAPublicKey pubKey = (RSAPublicKey) tempKey;

                                    if (length == -1) {
                                        length = pubKey.getModulus().bitLength();
                                        needToAddLength = true;
                                    }
                                    // Transparent RSA public keys are stored as X.509 bytes,
                                    // matching format 5.
                                    rawkey = crypto.produceX509Bytes(pubKey);
                                } catch (Exception e1) {
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "Transparent key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                            } else {
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new PublicSecretKey(rawkey);
                        } else if (keyFormatType == 22) {
                            // PKCS#12 material returns here directly. It skips the algorithm
                            // check, the added attributes and the service.register call below, and
                            // it is handed the caller's original attributes rather than
                            // updateAttributes.
                            return registerPKCS12(keyValue, attrmap.get("PKCS#12 Friendly Name"),
                                    attrmap.get("Link"), attributes, session, ext);
                        } else {
                            debug.trace("kmipserver", CLASS_NAME, "register",
                                    "Error:Only Raw or opaque key value type supported");
                            throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                        }

                        // A caller-supplied algorithm must match the one in the key block, or
                        // registration fails. Without one, the key block's algorithm is used and
                        // later added as an attribute.
                        if (algorithm != null) {
                            String keyBlockAlgorithm = AdapterUtilities.getCryptographicAlgorithm(keyBlock
                                    .getCryptographicAlgorithm());
                            if (!algorithm.equals(keyBlockAlgorithm)) {
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error:Algorithm attribute and algorithm in Key Block of Key do not match");
                                throw new KMIPException(7, tpr.getString("CTGKM1509E"));
                            }
                        } else {
                            algorithm = AdapterUtilities.getCryptographicAlgorithm(keyBlock.getCryptographicAlgorithm());
                            needToAddAlgorithm = true;
                        }

                        // Derived values are appended after the caller's attributes, algorithm
                        // first and then length. For example, 3 supplied attributes with both
                        // values missing give an array of 5, with the algorithm at index 3 and the
                        // length at index 4. The cursor starts at the old length so that neither
                        // value overwrites a supplied attribute.
                        if (needToAddAlgorithm || needToAddLength) {
                            int count = tklmAttrs.length;
                            int cursor = count;
                            if (needToAddAlgorithm)
                                count++;
                            if (needToAddLength)
                                count++;
                            Attribute[] updatedTklmAttrs = new Attribute[count];
                            System.arraycopy(tklmAttrs, 0, updatedTklmAttrs, 0, tklmAttrs.length);
                            if (needToAddAlgorithm)
                                updatedTklmAttrs[cursor++] = new Algorithm(algorithm);
                            if (needToAddLength)
                                updatedTklmAttrs[cursor++] = new Length(length);
                            tklmAttrs = updatedTklmAttrs;
                        }
                    }
                }
                debug.trace("kmipserver", CLASS_NAME, "register", "calling service");
                kobject = service.register(objectType, vNames, tklmAttrs, secretKey, keyFormatType, serverSuppliedAttrs,
                        digestableBytes, usrSession);
                break;
            case 8:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_OPAQUE_OBJECT");

                // A null or non-opaque object here ends in the outer catch. The stored data type
                // comes from the object, not from the attributes.
                KMIPOpaqueObject opaqueObj = (KMIPOpaqueObject) kmipObject;
                int opaqueDataType = opaqueObj.getOpaqueDataType();

                rawkey = opaqueObj.getOpaqueDataValue();

                kobject = service.registerOpaqueObject(opaqueDataType, vNames, tklmAttrs, rawkey, serverSuppliedAttrs,
                        usrSession);
                break;

            case 7:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_SECRET_DATA");

                KMIPSecretData secretData = (KMIPSecretData) kmipObject;
                // With no object supplied, the secret data type defaults to 1 and no material is
                // sent.
                int secretDataType = 1;

                if (null != kmipObject) {

                    secretDataType = secretData.getSecretDataType();

                    KMIPKeyBlock secretBlock = secretData.getKeyBlock();
                    KMIPDataTypeObject secretMaterial = secretBlock.getKeyValue().getkeyMaterial();

                    // Secret data is accepted only in the opaque format and only as an octet
                    // string.
                    if (secretBlock.getKeyFormatType() == 2) {
                        if (secretMaterial.getType() == 8) {
                            rawkey = ((KMIPDataOctetString) secretMaterial).getValue();
                        } else {
                            debug.trace("kmipserver", CLASS_NAME, "register",
                                    "Error:Opaque key material not of type octet string");
                            throw new KMIPException(7, tpr.getString("CTGKM1509E"));
                        }
                    } else {
                        debug.trace("kmipserver", CLASS_NAME, "register",
                                "Only opaque key format supported");
                        throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                    }

                    String cryptoAlgo = getCryptoGraphicAlgorithm(tklmAttrs);
                    // A one-time-pad algorithm adds two server custom attributes, which mark the
                    // standard algorithm as NONE and record the pad under the secret-data
                    // algorithm attribute.
                    if (cryptoAlgo.equalsIgnoreCase("ONE_TIME_PAD")) {
                        Attribute customAttr = new CustomServer(
                                Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "NONE");
                        tklmAttrs = addAttribute(tklmAttrs, customAttr);
                        customAttr = new CustomServer(
                                Attribute.Types.SECRET_DATA_CRYPTOGRAPHIC_ALGORITHM.getName(), "OneTimePad");
                        tklmAttrs = addAttribute(tklmAttrs, customAttr);
                    }
                }

                kobject = service.registerSecretData(secretDataType, vNames, tklmAttrs, rawkey,
                        serverSuppliedAttrs, usrSession);
                break;

            case 6:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_TEMPLATE");
                Object objectBody = kmipObject;
                if (kmipObject != null && kmipObject instanceof KMIPTemplate) {
                    com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate templateBody = new com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate();
                    Attribute[] attrs = AttributeUtilities.convertToVobjects(((KMIPTemplate) kmipObject).getAttributes(), true, getVersion(session))
                            .getTKLMAttrsArray();
                    templateBody.merge(attrs);
                    objectBody = templateBody;
                    // Attributes carried inside the template body are removed from the top-level
                    // list so that each one is stored only once. If every top-level attribute is
                    // also in the template, tklmAttrs keeps its original contents.
                    if (attrs != null && tklmAttrs != null) {
                        ArrayList<Attribute> attrList = new ArrayList<>(Arrays.asList(tklmAttrs));
                        int foundIndex = -1;
                        for (int i = 0; i < attrs.length; i++) {
                            foundIndex = isInAttributeList(attrs[i].getAttributeName(), attrList);
                            if (foundIndex >= 0) // it is in the list, get rid
                                                 // of it
                                attrList.remove(foundIndex);
                        }
                        if (attrList.size() > 0) {
                            tklmAttrs = new Attribute[attrList.size()];
                            tklmAttrs = attrList.toArray(tklmAttrs);
                        }
                    }
                }

                kobject = service.register(ObjectType.ObjectTypes.TEMPLATE, vNames, tklmAttrs, objectBody, keyFormatType,
                        serverSuppliedAttrs, (byte[]) null, usrSession);
                break;

            default:
                debug.trace("kmipserver", CLASS_NAME, "register",
                        "Error:Register support for specified object type not implemented yet");
                throw new KMIPException(8, tpr.getString("CTGKM1507E"));
            }

            // A null result from any service call is reported as a registration failure and not
            // returned to the client.
            if (kobject == null) {
                debug.trace("kmipserver", CLASS_NAME, "register",
                        "Error:Cryptographic object could not be registered");
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));
            }

            // Only the attributes the service added are returned, converted back for the session's
            // protocol version.
            RegisterResponse res = new RegisterResponse(kobject.getUUID(),
                    AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrs, true, getVersion(session)));
            return res;
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "register", e);
            handleException(e);
        }
        // This is reached only when handleException returns without throwing, so the caller still
        // gets a KMIPException instead of a null response.
        throw new KMIPException(256, tpr.getString("CTGKM1520E"));
    }
}
