/*
 * Static helpers shared by the KMIP operations; the class holds no state except constants.
 * checkAllowedAttributes compares attribute names against a list such as one from
 * AttributeChecker. validateReservedChars looks inside the values of name-like attributes.
 * processKmipObject builds the concrete managed object, and setValidatedActivationDate moves a
 * past activation date up to now. getKeyGroupName extracts the group name that
 * getNextKeyFromTheGroup takes. parseAttrs fills a ValuesAndRanges, whose maps are returned
 * directly rather than copied.
 */
package com.ibm.tklm.server.api.kmip;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.exception.kmip.IllegalCharacterException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Shared steps of the KMIP operations: attribute checks, building the managed object from its
 * attributes, and key group lookups.
 */
public class KmipApiUtil {

	/** Default length of generated HMAC keys with SHA-256 or shorter hashes. */
	public static final int HMAC_512 = 512;

	/** Default length of generated HMAC keys with SHA-384 and SHA-512. */
	public static final int HMAC_1024 = 1024;

	private static final int DEFAULT_AES_LENGTH = 256;
	private static final int DEFAULT_TRIPLE_DES_LENGTH = 168;

	/**
	 * Names and object groups may not hold this character: the data store treats a value
	 * holding it as a LIKE pattern.
	 */
	private static final String RESERVED_CHARS = "%";

	/** Prefix of custom client attributes, which every operation accepts. */
	private static final String CLIENT_ATTRIBUTE_PREFIX = "x-";

	private KmipApiUtil() {
	}

	public static int getDefaultAESAlgorithmLength() {
		return DEFAULT_AES_LENGTH;
	}

	public static int getDefaultTripleDESAlgorithmLength() {
		return DEFAULT_TRIPLE_DES_LENGTH;
	}

	/**
	 * Refuses the first given attribute name that is neither allowed nor a custom client
	 * attribute.
	 */
	public static void checkAllowedAttributes(TreeSet<String> allowed, TreeSet<String> given, int operation,
			KLMUserSession context) throws InvalidFieldException {
		// A null name set means there is nothing to check.
		if (given == null) {
			return;
		}
		for (String name : given) {
			// Null names are skipped. The prefix test is case sensitive, so "X-tag" is checked
			// against the allowed list like any other name.
			if (name == null || name.startsWith(CLIENT_ATTRIBUTE_PREFIX)) {
				continue;
			}
			// A TreeSet is iterated in sorted order, so the name reported is the alphabetically
			// first refused one. For example, with allowed {Name} and given {Name, Object Group,
			// x-tag}, the error names "Object Group". A null allowed set refuses every name that
			// is not a client attribute.
			if (allowed == null || !allowed.contains(name)) {
				throw new InvalidFieldException("CTGKM1509E", new Object[] { name });
			}
		}
	}

	/**
	 * Refuses names, object groups and alternative names holding a reserved character. Other
	 * attributes and null pass.
	 */
	public static void validateReservedChars(Attribute attr) throws IllegalCharacterException {
		if (attr == null) {
			return;
		}
		// Checks every value of a multi valued attribute, not only the first.
		for (Iterator<IndexedAttributeValue> iter = attr.getIterator(); iter.hasNext();) {
			Object value = iter.next().getAVI();
			String text = null;
			if (value instanceof Name.NameValue) {
				text = ((Name.NameValue) value).getName();
			} else if (value instanceof ObjectGroup.ObjectGroupValue) {
				text = ((ObjectGroup.ObjectGroupValue) value).getValue();
			} else if (value instanceof AlternativeName.AlternativeNameValue) {
				text = ((AlternativeName.AlternativeNameValue) value).getName();
			}
			if (text == null) {
				continue;
			}
			// Tests each character of RESERVED_CHARS in turn, so adding a character there widens
			// the check. For example, a name of "50%off" throws.
			for (int i = 0; i < RESERVED_CHARS.length(); i++) {
				if (text.indexOf(RESERVED_CHARS.charAt(i)) >= 0) {
					throw new IllegalCharacterException();
				}
			}
		}
	}

	/**
	 * A new managed object of the given type (an ObjectType.ObjectTypes ordinal) holding the
	 * attributes. They are merged in, so a later value of a single valued attribute wins.
	 */
	public static KMIPObject processKmipObject(int objectType, Attribute[] attrs) {
		// The ordinal indexes values() directly, so an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		ObjectType.ObjectTypes type = ObjectType.ObjectTypes.values()[objectType];
		KMIPObject obj;
		switch (type) {
		// All three key types become a KLMKey. The ObjectType set below is what tells them apart.
		case SYMMETRIC_KEY:
		case PUBLIC_KEY:
		case PRIVATE_KEY:
			obj = new KLMKey();
			break;
		case CERTIFICATE:
			obj = new KLMCertificate();
			break;
		case SECRET_DATA:
			obj = new SecretData();
			break;
		case OPAQUE_OBJECT:
			obj = new OpaqueObject();
			break;
		case TEMPLATE:
			obj = new KMIPTemplate();
			break;
		default:
			// Any other type gets a plain KMIPObject.
			obj = new KMIPObject();
			break;
		}
		// The object type is set before the attributes are merged in.
		obj.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(type)));
		if (attrs != null) {
			obj.merge(attrs);
		}
		return obj;
	}

	/**
	 * An activation date already past is moved up to now, so the object becomes active when it
	 * is stored rather than retroactively.
	 */
	public static void setValidatedActivationDate(KMIPObject obj) {
		// A null object, or an object with no activation value, is left unchanged.
		Activation activation = obj == null ? null : obj.getActivation();
		if (activation == null || activation.getValue() == null) {
			return;
		}
		Date date = ((AttributeDate.AttributeDateValue) activation.getValue()).getDate();
		// Compared against the current time as given by formatDateToUTC. For example, an
		// activation date an hour ago becomes now, while a future date is kept.
		Date now = TKLMUtil.formatDateToUTC(new Date());
		// A null date inside the value is left as it is.
		if (date != null && date.before(now)) {
			obj.setActivation(new Activation(now));
		}
	}

	/**
	 * The key group a KMIP request names: the value of its first Object Group attribute, or
	 * null when it has none.
	 */
	public static String getKeyGroupName(Attribute[] attrs, KLMUserSession context) {
		if (attrs == null) {
			return null;
		}
		// The array is scanned in order, and only attr.getValue() is read, so a later Object Group
		// attribute, or a second value inside the same one, is ignored.
		for (Attribute attr : attrs) {
			if (attr != null && Attribute.Types.OBJECT_GROUP.getName().equals(attr.getAttributeName())
					&& attr.getValue() instanceof ObjectGroup.ObjectGroupValue) {
				return ((ObjectGroup.ObjectGroupValue) attr.getValue()).getValue();
			}
		}
		return null;
	}

	/**
	 * The next key the named key group serves to the session's device, or null when it has
	 * none to serve. The group must exist.
	 */
	public static KLMKey getNextKeyFromTheGroup(String keyGroupName, KLMUserSession context) throws KLMException {
		KLMKeyGroup klmGrp = new KLMKeyGroup();
		// Builds a key group for getGroup to match, made of type, name and the device type of the
		// session's device group.
		klmGrp.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		klmGrp.setGroupName(keyGroupName);
		DeviceService devService = ServiceFactory.getDeviceService();
		// The session's credentials must be DeviceMetadata; otherwise this cast throws
		// ClassCastException.
		KLMDeviceType devType = devService.lookupDeviceType(context, ((DeviceMetadata) context.getCreds()).getDeviceGroup());
		// Uses -1 instead of an instance id when the device type lookup returns null.
		klmGrp.setDeviceType(devType != null ? devType.getInstanceId() : -1);

		GroupService grpService = ServiceFactory.getGroupService();
		KLMKeyGroup theKeyGroup = (KLMKeyGroup) grpService.getGroup(context, klmGrp);
		// A group that does not exist is reported with its name, rather than returning null.
		if (theKeyGroup == null) {
			throw new InvalidKeyGroupNameException(keyGroupName);
		}
		try {
			return grpService.getNextKey(context, theKeyGroup);
		} catch (NoKeyToServeException e) {
			return null;
		}
	}

	/**
	 * Splits Locate attributes into exact-match values and ranges. A date attribute given twice
	 * becomes a range from the earlier to the later date; any other attribute is a value.
	 */
	public static ValuesAndRanges parseAttrs(Attribute[] attrs) {
		ValuesAndRanges vars = new ValuesAndRanges();
		if (attrs == null) {
			return vars;
		}
		for (Attribute attr : attrs) {
			if (attr == null) {
				continue;
			}
			String name = attr.getAttributeName();
			// Holds an earlier single value stored under the same name, if there is one.
			Attribute first = vars.values.get(name);
			// Applies only when both the earlier value and this one are dates. The earlier entry
			// leaves the values map, and the pair is stored low first. Equal dates keep their
			// arrival order, because before() is false for them.
			if (first instanceof AttributeDate && attr instanceof AttributeDate) {
				vars.values.remove(name);
				Date d1 = ((AttributeDate.AttributeDateValue) first.getValue()).getDate();
				Date d2 = ((AttributeDate.AttributeDateValue) attr.getValue()).getDate();
				Attribute[] pair = d2.before(d1) ? new Attribute[] { attr, first } : new Attribute[] { first, attr };
				vars.ranges.attrPairs.put(name, pair);
			} else if (first != null || vars.ranges.attrPairs.containsKey(name)) {
				// further values of the same attribute are kept under their own keys
				int n = 1;
				// Looks for the smallest unused suffix, counting from 1.
				while (vars.values.containsKey(name + "#" + n)) {
					n++;
				}
				vars.values.put(name + "#" + n, attr);
			} else {
				vars.values.put(name, attr);
			}
		}
		return vars;
	}

	/** Exact-match Locate attributes by name, and the range pairs. */
	public static class ValuesAndRanges {
		/**
		 * Keys are plain attribute names or, for repeats, the name followed by "#" and a number.
		 */
		private final Map<String, Attribute> values = new HashMap<String, Attribute>();
		private final Ranges ranges = new Ranges();

		public Map<String, Attribute> getValues() {
			return values;
		}

		public Ranges getRanges() {
			return ranges;
		}
	}

	/** Locate ranges by attribute name, each as {low, high}. */
	public static class Ranges {
		/**
		 * Keyed by the plain attribute name, which parseAttrs has already removed from the values
		 * map.
		 */
		private final Map<String, Attribute[]> attrPairs = new HashMap<String, Attribute[]>();

		public Map<String, Attribute[]> getAttrPairs() {
			return attrPairs;
		}
	}
}
