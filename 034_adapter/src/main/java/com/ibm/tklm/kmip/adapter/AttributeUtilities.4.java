package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlwaysSensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Extractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.NeverExtractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.Sensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.ShortUniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RevocationReason;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KeyValueLocation;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sun.misc.BASE64Decoder;

/**
 * Converts stored vObject attributes into KMIP attribute objects for a given client version, and
 * KMIP names into vObject names. Some attributes are left out or renamed depending on the client
 * version.
 */
public class AttributeUtilities {
	private static final String className = AttributeUtilities.class.getName();
    private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Message keys TKLMAdapter.5, .6, .9 and .10 are looked up here for exception text.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * Threshold for choosing between the 1.0 and later Digest forms.
     */
    private static final KMIPProtocolVersion version10 = new KMIPProtocolVersion(1, 0);
    
	/**
	 * Converts TKLM vObject attributes to KMIP attributes.
	 * 
	 * @param vObjects - vObject object attributes.
	 * @param noDups - flag indicates whether duplicate attributes are prohibited.
	 * @param clientVersion - The client's specified KMIP version.
	 * 
	 * @return The KMIP attributes.
	 */
	public static ArrayList<KMIPAttribute> convertToKMIPAttributes(ArrayList<Attribute> vObjects, boolean noDups,  KMIPProtocolVersion clientVersion) {
        String methodName = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean)";
        
        debug.entry("kmipserver", className, methodName);
    	
		// The map is created only when noDups is set. Every later read of it is guarded by the
		// same flag.
		HashMap<String, String> resultNames = null;
		
		if (noDups) {
			resultNames = new HashMap<String, String>();
		}
		
		// Output order follows input order, attribute by attribute and value by value.
		ArrayList<KMIPAttribute> resultL = new ArrayList<KMIPAttribute>();
		Integer index = 0;
		
		// A null input list yields an empty result, never null.
		if (vObjects != null) {
			for (int i=0; i < vObjects.size(); i++) {
				Attribute vObject = vObjects.get(i);
				String attrName = vObject.getAttributeName();
			
				Iterator<IndexedAttributeValue> iter = vObject.getIterator();
				while (iter.hasNext()) {
					IndexedAttributeValue iav = iter.next();
			
					// An index of 0 is turned into null so that single-valued attributes stored
					// with index 0 pass. Any nonzero index on a single-valued attribute throws
					// TKLMAdapter.6. As a result, every single-valued attribute leaves this method
					// with a null index.
					index = iav.getIndex();

					if (null != index){
						if(0 == index.intValue()) {
							index = null;
						} else {
							if(false == vObject.isMultiValued())
								throw new RuntimeException(tpr.getString("TKLMAdapter.6"));
						}
					}
					
					//The index is part of the key to prevent attr names from overwriting each other in the HM
					String attrNamePlusIndex = attrName + (index == null ? "null" : index);
					
					AttributeValueInterface avi = iav.getAVI(); 	
					
					// The key combines the name and the index: "Name" with index 2 gives "Name2",
					// and with a null index it gives "Namenull". Because index 0 maps to null, two
					// single-valued values with index 0 and null share a key and trigger the
					// duplicate error.
					if (noDups) {
						String kAttrName = resultNames.get(attrNamePlusIndex);
			
						//cannot have dup attrs when multi values are not allowed
						if ((null != kAttrName) && (false == vObject.isMultiValued())) { 
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						
						resultNames.put(attrNamePlusIndex, attrNamePlusIndex);
					}
				
					// The base64 decoding below can throw IOException and the KMIP constructors
					// can throw KMIPException. Both are wrapped in RuntimeException, so callers
					// only ever see unchecked exceptions.
					try {
						debug.trace("kmipserver", className, methodName, "attrName = " + attrName);
					
						// The branch is chosen by the stored attribute name, and each branch casts
						// the value to that attribute's own value class. A value of another class
						// raises ClassCastException, and an unknown name throws TKLMAdapter.9 at
						// the end.
						if ("State".equals(attrName)) {		
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x42008D, ((State.StateValue) avi).getIntValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));	
						} else if ("Initial Date".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420039, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Original Creation Date".equals(attrName)) {			
							// Added only when a client version is given and passes this
							// major/minor test. Otherwise the value is skipped and no entry is
							// produced, so the result can be shorter than the input.
							if ((null != clientVersion) && (clientVersion.getMajor().intValue() >= 1 || clientVersion.getMinor().intValue() >= 2)){
								KMIPDataTypeObject kdto = new KMIPDataDateTime(0x4200BC, ((AttributeDate.AttributeDateValue) avi).getDate());
								resultL.add(new KMIPAttribute(attrName, index, kdto));
							}
						} else if ("Activation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420001, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Process Start Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420067, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Protect Stop Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420068, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Deactivation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x42002F, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Destroy Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420033, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Compromise Occurrence Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420021, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));			
						} else if ("Compromise Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420020, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Revocation Reason".equals(attrName)) {
							String reasonS = ((RevocationReason.RevocationReasonValue) avi).getRevocationMessage();
							Integer code = ((RevocationReason.RevocationReasonValue) avi).getReasonCode();
							KMIPAttributeValue av = new com.ibm.tklm.kmip.attributes.RevocationReason(0x42000B, code, reasonS);
							resultL.add(new KMIPAttribute(attrName, index, av));
				    	} else if ("Unique Identifier".equals(attrName)) {
				    		String uuidS = ((UniqueIdentifier.UniqueIdentifierValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420094, uuidS);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Usage Limits".equals(attrName)) {
					    	UsageLimits.UsageLimitsValue ulv = (UsageLimits.UsageLimitsValue) avi;
					    	Long totalCount = ulv.getTotal();
					    	Long currentCount = ulv.getCurrent();
					    	UsageLimits.Type type = ulv.getType();
					    	Integer countType;
					    	// BYTE limits map to count type 1, and every other limit type maps to
					    	// 2.
					    	if (type.equals(UsageLimits.Type.BYTE)) {
					    		countType = 1;
					    	} else
					    		countType = 2;
					    	com.ibm.tklm.kmip.attributes.UsageLimits ul = new com.ibm.tklm.kmip.attributes.UsageLimits(totalCount, currentCount, countType);
					    	resultL.add(new KMIPAttribute(attrName, index, ul));
		        		} else if ("Cryptographic Length".equals(attrName)) {
		    	    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x42002A, ((Length.LengthValue) avi).getValue());
		    	    		resultL.add(new KMIPAttribute(attrName, index, kdto));	
		    	    	} else if ("Name".equals(attrName)) {
		    	    		String nameS = ((Name.NameValue) avi).getName();
							Integer typeI = ((Name.NameValue) avi).getValue();
		    	    		com.ibm.tklm.kmip.attributes.Name n = new com.ibm.tklm.kmip.attributes.Name(nameS, typeI);
		    	    		resultL.add(new KMIPAttribute(attrName, index, n));
		    	    	} else if ("Alternative Name".equals(attrName)) {
		    	    		String nameS = ((AlternativeName.AlternativeNameValue) avi).getName();
							Integer typeI = ((AlternativeName.AlternativeNameValue) avi).getValue();
		    	    		com.ibm.tklm.kmip.attributes.AlternativeName n = new com.ibm.tklm.kmip.attributes.AlternativeName(nameS, typeI);
		    	    		resultL.add(new KMIPAttribute(attrName, index, n));
				    	} else if ("Object Group".equals(attrName)) {
				    		String nameS = ((ObjectGroup.ObjectGroupValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420056, nameS);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Link".equals(attrName)) {
				    		String uuidS = ((Link.LinkValue) avi).getUuidString();
				    		Integer typeI = ((Link.LinkValue) avi).getLinkValue();
				    		KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.Link(typeI, uuidS);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));
					    } else if ("Application Specific Information".equals(attrName)) {
					    	String uuidS = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) avi).getIdentifier();
				    		String namespaceS = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) avi).getNamespace();
				    		KMIPAttributeValue kav = new ApplicationSpecificID(namespaceS, uuidS);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));
					    } else if ("Cryptographic Algorithm".equals(attrName)) {
					    	int algI = ((Algorithm.AlgorithmValue) avi).getIntValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x420028, algI);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Cryptographic Usage Mask".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x42002C, ((UsageMask.UsageMaskValue) avi).getIntValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Object Type".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x420057, ((ObjectType.ObjectTypeValue) avi).getKmipValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("X.509 Certificate Issuer".equals(attrName)) {
					    	// The issuer and each alternative name are stored as base64 text and
					    	// are sent as raw bytes. The byte array has one slot per alternative
					    	// name, so an empty list gives a zero-length array.
					    	byte[] issuerS = new BASE64Decoder().decodeBuffer(((Issuer.IssuerValue) avi).getIssuer());

					    	//iterate over arraylist of ANs in ArrayList<String> ans; and create a byte[][] ansb and pass that to KMIP Attribute
					    	ArrayList<String> ans = ((Issuer.IssuerValue) avi).getIssuerANs(); 
					    	byte[][] ansb = new byte[ans.size()][];
					    	for (int j=0; j < ans.size(); j++) {
					    		ansb[j] = new BASE64Decoder().decodeBuffer(ans.get(j));
					    	}

				    		KMIPAttributeValue kav = new X509CertificateIssuer(issuerS, ansb);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));
				    	} else if ("X.509 Certificate Subject".equals(attrName)) {
				    		String subjectS = ((Subject.SubjectValue) avi).getSubjectDN();
				    		
				    		//iterate over arraylist of ANs in ArrayList<String>; and create a byte[][] and pass that to KMIP Attribute
				    		ArrayList<String> sns = ((Subject.SubjectValue) avi).getSubjectANs();
				    		byte[][] snsb = new byte[sns.size()][];
				    		for(int j=0; j < sns.size(); j++) {
				    			snsb[j] = new BASE64Decoder().decodeBuffer(sns.get(j));
				    		}
				    		
				    		// The subject DN is also base64 text and is decoded to bytes, like its
				    		// alternative names.
				    		KMIPAttributeValue kav = new X509CertificateSubject(new BASE64Decoder().decodeBuffer(subjectS), snsb);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));					    		
					    } else if ("Digest".equals(attrName)) {
				    		int digestAlg = ((Digest.DigestValue) avi).getValue();
				    		byte[] digestB = ((Digest.DigestValue) avi).getDigest();
                            int digestKeyFormat = ((Digest.DigestValue) avi).getFormat();
                            // Clients above 1.0 get Digestv11, which also carries the key format.
                            // A 1.0 client gets the older Digest with only the algorithm and
                            // bytes. Unlike the other version-gated branches, this one reads
                            // clientVersion without a null test, so a Digest attribute needs a
                            // non-null version.
                            Object o = (clientVersion.compareTo(version10) > 0) ? 
                                            (Object)new Digestv11(digestAlg, digestB, digestKeyFormat) : 
                                            (Object)new com.ibm.tklm.kmip.attributes.Digest(digestAlg, digestB);
				    		resultL.add(new KMIPAttribute(attrName, index, (KMIPAttributeValue) o));
					    } else if ("Certificate Type".equals(attrName)) {
				    		int certType = ((Type.TypeValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x42001D, certType);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Cryptographic Parameters".equals(attrName)) {
				    		// Each optional parameter stays null when the vObject lacks it, so the
				    		// KMIP structure can omit it. The IV flag is a primitive and defaults
				    		// to false instead.
				    		Integer modeI = null;
				    		Integer hashI = null;
				    		Integer padI = null;
				    		Integer roleI = null;
				    		Integer cryptoI = null;
				    		Integer saltLengthI = null;
				    		Integer maskGeneratorI = null;
				    		Integer maskGenHashAlgoI = null;
				    		Integer tagLengthI = null;
				    		boolean ivFlagB = false;
				    		byte[] pSourceBytes = null;
							
				    		Parameters.Mode mode = ((Parameters.ParametersValue) avi).getMode();
				    		if (null != mode)
				    			modeI = mode.getValue();
				    		Parameters.Hash hash = ((Parameters.ParametersValue) avi).getHash();
				    		if(null != hash)
				    			hashI = hash.getValue();
				    		Parameters.Padding pad = ((Parameters.ParametersValue) avi).getPadding();
				    		if(null != pad)
				    			padI = pad.getValue();
				    		Parameters.Role role = ((Parameters.ParametersValue) avi).getRole();
				    		if(null != role)
				    			roleI = role.getValue();
				    		Parameters.IVFlag ivFlag = ((Parameters.ParametersValue) avi).getIvFlag();
				    		if(null != ivFlag)
				    			ivFlagB = ivFlag.getValue();
				    		Parameters.Crypto crypto = ((Parameters.ParametersValue) avi).getCrypto();
				    		if(null != crypto)
				    			cryptoI = crypto.getValue();
				    		Parameters.SaltLength saltLength = ((Parameters.ParametersValue) avi).getSaltLength();
				    		if(null != saltLength)
				    			saltLengthI = saltLength.getValue();
				    		Parameters.PSource pSource = ((Parameters.ParametersValue) avi).getPSource();
				    		if(null != pSource)
				    			pSourceBytes = pSource.getValue();
				    		Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue) avi).getMaskGeneratorAlgorithm();
				    		if(null != maskGenerator)
				    			maskGeneratorI = maskGenerator.getValue();
				    		Parameters.MaskGeneratorHashingAlgorithm maskGenHashAlgo = ((Parameters.ParametersValue) avi).getMaskGenHashAlgo();
				    		if(null != maskGenHashAlgo)
				    			maskGenHashAlgoI = maskGenHashAlgo.getValue();
				    		Parameters.TagLength tagLength = ((Parameters.ParametersValue) avi).getTagLength();
				    		if(null != tagLength)
				    			tagLengthI = tagLength.getValue();
				    		
				    		// The constructor takes pad before hash, which is the reverse of the
				    		// order they are fetched above. Keep the argument positions when
				    		// adding parameters.
				    		KMIPAttributeValue kva = new CryptographicParameters(modeI, padI, hashI, roleI, ivFlagB, cryptoI, saltLengthI, pSourceBytes, maskGeneratorI, maskGenHashAlgoI, tagLengthI);
				    		resultL.add(new KMIPAttribute(attrName, index, kva));
				    	} else if ("Contact Information".equals(attrName)) {
				    		String contactInfo = ((ContactInformation.ContactInformationValue) avi).getInfo();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420022, contactInfo);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Archive Date".equals(attrName)) {
				    		Date date = ((AttributeDate.AttributeDateValue) avi).getDate();
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420005, date);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Operation Policy Name".equals(attrName)) {
				    		String policyName = ((OperationPolicyName.OperationPolicyNameValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x42000B, policyName);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Last Change Date".equals(attrName)) {
				    		Date date = ((AttributeDate.AttributeDateValue) avi).getDate();
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420048, date);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));	
				    	} else if ("Lease Time".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataInterval(0x420049, ((LeaseTime.LeaseTimeValue) avi).getValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("y-Fresh".equals(attrName)) {
				    		
				    		// Sent only when a version is given and it is above 1.0, for example
				    		// 1.1. The attribute goes out under the KMIP name "Fresh", not the
				    		// stored "y-Fresh".
				    		if((null != clientVersion) && ((clientVersion.getMajor().intValue() > 1) || (clientVersion.getMinor().intValue() > 0))) {
					    		String dbValue;
					    		// The value may be stored either as a Custom string or as a
					    		// FreshSimulation boolean. Both are reduced to a string, and
					    		// anything other than "true" (in any case) becomes false.
					    		if(avi instanceof Custom.CustomValue) {
					    			dbValue = ((Custom.CustomValue) avi).getValueAsString();
					    		} else {
					    			dbValue = new Boolean(((FreshSimulation.FreshSimulationValue) avi).getValue()).toString();
					    		}
					    		boolean fresh = (dbValue.equalsIgnoreCase("true") ? true : false);
					    		KMIPDataTypeObject kdto = new KMIPDataBoolean(0x4200A8, fresh);
					    		resultL.add(new KMIPAttribute("Fresh", index, kdto));
				    		} 
				    	} else if (Attribute.Types.RNG_SIMULATION.getName().equals(attrName)) {
                            // The stored value is base64 text holding a TTLV structure. It is
                            // decoded and emitted as "Random Number Generator" only when major > 1
                            // or minor > 2, so 1.3 gets it and 1.2 does not. Decode failures are
                            // rethrown unchecked.
                            if ((null != clientVersion) && ((clientVersion.getMajor().intValue() > 1) || (clientVersion.getMinor().intValue() > 2))) {
                            	Decoder decoder = new TTLVDecoder();
                            	try {
	                                String ttlvString = ((Custom.CustomValue) avi).getValueAsString();
	                            	byte [] bytes = new BASE64Decoder().decodeBuffer(ttlvString);
	                            	KMIPDataTypeObject kdto = (KMIPDataTypeObject) decoder.decode(new ByteArrayInputStream(bytes));
	                                resultL.add(new KMIPAttribute("Random Number Generator", index, kdto));
                            	}catch (Exception e) {
                            		throw new RuntimeException(e);
                            	}
                           }
				    	} else if ("y-KeyValuePresent".equals(attrName)) {
				    		if ((null != clientVersion) && ((clientVersion.getMajor().intValue() >= 1) || (clientVersion.getMinor().intValue() >= 2))) {
				    			String dbValue;
				    			// Same normalisation as y-Fresh: a Custom string or a boolean
				    			// wrapper, with only "true" in any case giving true. The attribute
				    			// is emitted as "Key Value Present".
				    			if(avi instanceof Custom.CustomValue) {
				    				dbValue = ((Custom.CustomValue) avi).getValueAsString();
				    			} else {
				    				dbValue = new Boolean(((KeyValuePresentSimulation.KeyValuePresentSimulationValue) avi).getValue()).toString();
				    			}
								boolean present = (dbValue.equalsIgnoreCase("true") ? true : false);
								KMIPDataTypeObject kdto = new KMIPDataBoolean(0x4200BB, present);
								resultL.add(new KMIPAttribute("Key Value Present", index, kdto));
				    		}
				    	} else if ("y-KeyValueLocation".equals(attrName)) {
				    		if ((null != clientVersion) && ((clientVersion.getMajor().intValue() >= 1) || (clientVersion.getMinor().intValue() >= 2))) {
				    			String locationS = ((Custom.CustomValue) avi).getValueAsString();
				    			// The stored value holds two parts joined by the literal separator
				    			// "KEYVALUELOCATION". For example, "disk1KEYVALUELOCATION2" yields
				    			// the value "disk1" and type 2. A non-numeric second part makes
				    			// Integer.parseInt throw NumberFormatException.
				    			String[] locationDetails = locationS.split("KEYVALUELOCATION");				    			
				    			KeyValueLocation n = new KeyValueLocation((locationDetails[0] != null ? locationDetails[0] : ""), 
				    																	(locationDetails[1] != null ? Integer.parseInt(locationDetails[1]) : 1) );
							    resultL.add(new KMIPAttribute("Key Value Location", index, n));
				    		}
				    	} else if (attrName.startsWith("x-")){
							Custom.CustomValue val = (Custom.CustomValue) avi;
					    	String value = val.getValueAsString();
					    	int type = val.getValueType();
					    	
					    	KMIPDataTypeObject kdto = null;
					    	// The value type is matched by ordinal. Reordering the Custom.Type
					    	// constants changes which branch a stored value takes. JAVA_STRING
					    	// becomes a text string, TTLV_TO_HEX_STRING is base64-decoded and
					    	// parsed as TTLV, and any other type throws TKLMAdapter.9.
					    	if(type == Custom.Type.JAVA_STRING.ordinal()) {
					    		kdto = new KMIPDataTextString(0x42002D, value);
					    	} else if(type == Custom.Type.TTLV_TO_HEX_STRING.ordinal()) {
			                    Decoder decoder = new TTLVDecoder();
			                    try {
			                    	byte[] bytes = new BASE64Decoder().decodeBuffer(value);
			                    	kdto = (KMIPDataTypeObject) decoder.decode(new ByteArrayInputStream(bytes));
			                    } catch(Exception e) {
			                    	throw new RuntimeException(e);
			                    }
					    	} else {
					    		throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
					    	}
					    	
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if (attrName.startsWith("y-")){
				    		// Any other "y-" name is sent as a text string under its stored name,
				    		// whatever the value held.
				    		String value = ((Custom.CustomValue) avi).getValueAsString();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x42002D, value);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Certificate Length".equals(attrName)) {
		    	    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x4200AD, ((CertificateLength.CertificateLengthValue) avi).getValue());
		    	    		resultL.add(new KMIPAttribute(attrName, index, kdto));	
		    	    	} else if ("Digital Signature Algorithm".equals(attrName)) {
					    	int algI = ((DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) avi).getIntValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x4200AE, algI);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
		    	    	} else if ("X.509 Certificate Identifier".equals(attrName)) {
		    	    		// The issuer and serial number are both stored as base64 text and are
		    	    		// decoded to raw bytes.
		    	    		byte[] issuerS = new BASE64Decoder().decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) avi).getIssuer());
		    	    		byte[] sno = new BASE64Decoder().decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) avi).getSerialNumber());
				    		KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(issuerS, sno);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));					    		
		    	    	} else if("Sensitive".equals(attrName)) {
                            // Sensitive, Always Sensitive, Extractable, Never Extractable and
                            // PKCS#12 Friendly Name are sent only when major > 1 or minor > 3, so
                            // 1.4 gets them and 1.3 does not. With a null version they are dropped
                            // without error.
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((Sensitive.SensitiveValue) avi).getValue()).toString();
                                boolean sensitive = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420120, sensitive);
                                resultL.add(new KMIPAttribute("Sensitive", index, kdto));
                            }
                           
                        } else if("Always Sensitive".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((AlwaysSensitive.AlwaysSensitiveValue) avi).getValue()).toString();
                                boolean alwaysSensitive = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420121, alwaysSensitive);
                                resultL.add(new KMIPAttribute("Always Sensitive", index, kdto));
                            }
                            
                        } else if("Extractable".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3) ){
                                String dbValue = new Boolean(((Extractable.ExtractableValue) avi).getValue()).toString();
                                boolean extractable = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420122, extractable);
                                resultL.add(new KMIPAttribute("Extractable", index, kdto));
                            }
                            
                        } else if("Never Extractable".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((NeverExtractable.NeverExtractableValue) avi).getValue()).toString();
                                boolean neverExtractable = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420123, neverExtractable);
                                resultL.add(new KMIPAttribute("Never Extractable", index, kdto));
                            }
                            
                        } else if("Short Unique Identifier".equals(attrName)) {
                            // Requires major > 1 or minor > 4, so 1.5 gets this attribute and 1.4
                            // does not.
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 4) ){
                                String shortuuidS = ((ShortUniqueIdentifier.ShortUniqueIdentifierValue) avi).getValue();
                                KMIPDataTypeObject kdto = new KMIPDataTextString(0x420136, shortuuidS);
                                resultL.add(new KMIPAttribute("Short Unique Identifier", index, kdto));
                            }  
                            
                        } else if("PKCS#12 Friendly Name".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3) ){
                                String alias = ((PKCS12FriendlyName.PKCS12FriendlyNameValue) avi).getValue();
                                KMIPDataTypeObject kdto = new KMIPDataTextString(0x4200FB, alias);
                                resultL.add(new KMIPAttribute(attrName, index, kdto));
                            }                         
                        } else {
				    		throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
				    	}
					} catch (IOException ioEx) {
						throw new RuntimeException(ioEx);
					} catch (KMIPException kmipException){
						throw new RuntimeException(kmipException);
					}
				}
			}
		}
		
		debug.exit("kmipserver", className, methodName);
		
		return resultL;
	}

	/**
	 * Converts a list of KMIP names to a list of vObject names. 
	 * If null is passed in, null is returned.
	 * 
	 * @param templateNames - list of KMIP names.
	 * 
	 * @return list of converted vObject names.
	 */
	public static Name[] convertToVNames(com.ibm.tklm.kmip.attributes.Name[] templateNames) {
		// Both a null array and an empty array return null rather than an empty array.
		Name[] results = null;
		
		if ((null != templateNames) && (templateNames.length > 0)) {
			results = new Name[templateNames.length];
			
			for (int i=0; i < templateNames.length; i++){
				String nameS = templateNames[i].getName();
				Integer typeI = templateNames[i].getNameType();

				// A KMIP name without a name type cannot be stored and throws TKLMAdapter.10, even
				// though the text is present.
				if(typeI == null) {
					throw new RuntimeException(tpr.getString("TKLMAdapter.10"));
				}
			
				// The NameValue constructor takes the type first and the name second, the reverse
				// of the getter order above.
				Name.NameValue value = new Name.NameValue(typeI, nameS);
				results[i] = new Name(value);
			}
		}
		
		return results;
	}

	 /**
	 * A bundle for TKLM attributes
	 * 
	 */
	public static class TKLMVObjsArray {
		private Attribute[] tklmAttrsArray;
		private Custom devSerNo;
		private Custom worldWideName;
		private Custom deviceType;
		private Custom machineAffinity;
		
		 /**
		 * Get a copy of the list of TKLM attributes.
		 * 
		 * @return the attributes.
		 */
		public Attribute[] getTKLMAttrsArray() {
			Attribute[] answer = null;
			
			if (null != tklmAttrsArray) {
				// Array clone is shallow: the caller gets a new array, but the Attribute elements
				// are shared.
				answer = tklmAttrsArray.clone();
			}
			
			return answer;
		}
		
		 /**
		 * Set the list of TKLM attributes; a copy is kept.
		 * 
		 * @param likeSo - the TKLM attributes.
		 */
		public void setTKLMAttrsArray(Attribute[] likeSo) {
			// A null argument is stored as null. Otherwise a shallow copy is kept, so later
			// changes to the caller's array do not reach this bundle.
			this.tklmAttrsArray = (null == likeSo) ? likeSo : likeSo.clone();
		}

		 /**
		 * Get the deviceSerialNumber vobject attribute.
		 * 
		 * @return the deviceSerialNumber vobject attribute.
		 */
		public Custom getDeviceSerialNumber() {
			return devSerNo;
		}

		 /**
		 * Set the deviceSerialNumber vobject attribute.
		 * 
		 * @param dsn - the deviceSerialNumber vobject attribute.
		 */
		public void setDeviceSerialNumber(Custom dsn) {
			devSerNo = dsn;
		}

		 /**
		 * Get the worldWideName vobject attribute.
		 * 
		 * @return the worldWideName vobject attribute.
		 */
		public Custom getWorldWideName() {
			return worldWideName;
		}

		 /**
		 * Set the worldWideName vobject attribute.
		 * 
		 * @param wwn - the worldWideName vobject attribute.
		 */
		public void setWorldWideName(Custom wwn) {
			worldWideName = wwn;
		}
		
		 /**
		 * Get the deviceType vobject attribute.
		 * 
		 * @return the deviceType vobject attribute.
		 */
		public Custom getDeviceType() {
			return deviceType;
		}

		 /**
		 * Set the deviceType vobject attribute.
		 * 
		 * @param dt - the deviceType vobject attribute.
		 */
		public void setDeviceType(Custom dt) {
			deviceType = dt;
		}

		 /**
		 * Get the machineAffinity vobject attribute.
		 * 
		 * @return the machineAffinity vobject attribute.
		 */
		public Custom getMachineAffinity() {
			return machineAffinity;
		}

		 /**
		 * Set the machineAffinity vobject attribute.
		 * 
		 * @param ma - the machineAffinity vobject attribute.
		 */
		public void setMachineAffinity(Custom ma) {
			machineAffinity = ma;
		}
	}
}
