package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digest;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
* Abstraction of set of attributes. Provides methods to add attribute
* information from the various types of attributes. Adds methods to the
* abstract KMIPAttribute container class that are needed when interpreting
* response payloads and creating managed objects.
*/
public class KMIPAttributeContainerResponse extends KMIPAttributeContainer {
	private static Logger logger = Logger
			.getLogger(KMIPAttributeContainerResponse.class.getName());

	/**
	 * Each map is keyed by the attribute index and created on the first add, so null means nothing
	 * of that kind was added. The getters below return these maps and the custom list themselves,
	 * not copies.
	 */
	private HashMap<Integer, Name> names;
	private HashMap<Integer, String> groups;
	private HashMap<Integer, Link> links;
	private HashMap<Integer, ApplicationSpecificID> applicationSpecificIDs;
	private HashMap<Integer, Digest> digests;
	private HashMap<Integer, CryptographicParameters> cryptographicParameters;
	private ArrayList<KMIPAttribute> customAttributes;

	/**
	 * Default constructor for KMIPAttributeContainerResponse, used for processing a
	 * response payload.
	 */
	public KMIPAttributeContainerResponse() {
		super();
	}

	/**
	 * Constructor which sets attribute fields to ones from the given
	 * KMIPAttribute
	 * 
	 * @param attributes
	 *            Contains requested objects attribute information
	 */
	public KMIPAttributeContainerResponse(KMIPAttribute... attributes) {
		// Bad entries are logged and skipped one by one, so building a container never throws for
		// them.
		addAttributes(attributes);
	}

	/**
	 * Constructor which sets attribute fields to ones from the given
	 * KMIPAttribute ArrayList
	 * 
	 * @param attributes
	 *            Contains requested objects attribute information
	 */
	public KMIPAttributeContainerResponse(ArrayList<KMIPAttribute> attributes) {
		addAttributes(attributes);
	}

	/**
	 * Add the attribute information of the KMIPAttribute to this container.
	 * 
	 * @param attributes
	 *            The KMIPAttribute objects to add.
	 */
	public void addAttribute(KMIPAttribute... attributes) {
		addAttributes(attributes);
	}

	/**
	 * Add the attribute information of the KMIPAttribute to this container.
	 * 
	 * @param attributes
	 *            An ArrayList of KMIPAttribute objects.
	 */
	public void addAttributes(ArrayList<KMIPAttribute> attributes) {
		if (attributes != null && attributes.size() > 0) {
			for (int i = 0; i < attributes.size(); i++) {
				KMIPAttribute a = attributes.get(i);
				// Each element goes through the varargs overload alone, so one failing entry does
				// not stop the rest.
				addAttribute(a);
			}
		}
	}

	/**
	 * Adds a Name object to this KMIP Attribute container. A null index
	 * defaults to 0.
	 * 
	 * @param index
	 *            Index of the Name, or null for index 0.
	 * @param name
	 *            Name object to be added to this container.
	 * @throws KMIPException
	 *             if the name is null, or the index is null and the Name at
	 *             index 0 is already defined.
	 */
	public void addName(Integer index, Name name) throws KMIPException {
		if (name == null) {
			throw new KMIPException(
					7,
					MessageFormat
							.format(Messages.getString("KMIPInvalidValue.1"),
									"Name", "null"));
		}
		// A null index only claims slot 0 when it is free. An explicit index, 0 included, replaces
		// whatever is stored there without any check.
		if (index == null) {
			if (names != null && names.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Name"));
			}
			logger.debug(Messages.getString("KMIPAttributeContainerResponse.2"));
			index = 0;
		}
		// The map is created only after validation passes, so a rejected first add leaves it null.
		if (names == null)
			names = new HashMap<Integer, Name>();
		names.put(index, name);

	}

	/**
	 * Adds Cryptographic Parameters at the given index. A null index defaults
	 * to 0.
	 * 
	 * @param index
	 *            Index of the parameters, or null for index 0.
	 * @param parameters
	 *            Cryptographic Parameters to be added to this container.
	 * @throws KMIPException
	 *             if the parameters are null, or the index is null and index
	 *             0 is already defined.
	 */
	public void addCryptographicParameters(Integer index,
			CryptographicParameters parameters) throws KMIPException {
		if (parameters == null) {
			throw new KMIPException(
					7,
					MessageFormat
							.format(Messages.getString("KMIPInvalidValue.1"),
									"Cryptographic Parameters", "null"));
		}
		// Same index rule as addName: a null index needs slot 0 free, and an explicit index
		// overwrites.
		if (index == null) {
			if (cryptographicParameters != null
					&& cryptographicParameters.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Cryptographic Parameters"));
			}
			logger.debug(Messages
					.getString("KMIPAttributeContainerResponse.33"));
			index = 0;
		}
		if (cryptographicParameters == null)
			cryptographicParameters = new HashMap<Integer, CryptographicParameters>();
		cryptographicParameters.put(index, parameters);

	}

	/**
	 * Adds a object group for a particular index. Since this is a group name
	 * it is not checked against previous entries, so the same group name can
	 * map to multiple keys.
	 * 
	 * @param index
	 *            Index of the group, or null for index 0.
	 * @param group
	 *            object group to be added to this container
	 * @throws KMIPException
	 *             if the group is null, or the index is null and index 0 is
	 *             already defined.
	 */
	public void addGroup(Integer index, String group) throws KMIPException {
		// Values are not checked for duplicates, so one group name may sit under several indexes.
		// getGroup(String) reports all of them.
		if (group == null)
			throw new KMIPException(
					7,
					MessageFormat
							.format(Messages.getString("KMIPInvalidValue.1"),
									"Object Group", "null"));
		if (index == null) {
			if (groups != null && groups.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Object Group"));
			}
			logger.debug(Messages.getString("KMIPAttributeContainerResponse.5"));
			index = 0;
		}
		if (groups == null)
			groups = new HashMap<Integer, String>();
		groups.put(index, group);

	}

	/**
	 * Adds a Link for a particular index. Links provide one way directional
	 * association between managed object.
	 * 
	 * @param index
	 *            Index of the link, or null for index 0.
	 * @param link
	 *            The link to be added to this container.
	 * @throws KMIPException
	 *             if the link is null, or the index is null and index 0 is
	 *             already defined.
	 */
	public void addLink(Integer index, Link link) throws KMIPException {
		if (link == null)
			throw new KMIPException(
					7,
					MessageFormat
							.format(Messages.getString("KMIPInvalidValue.1"),
									"Link", "null"));
		// Same index rule as addName: a null index needs slot 0 free, and an explicit index
		// overwrites.
		if (index == null) {
			if (links != null && links.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Link"));
			}
			logger.debug(Messages.getString("KMIPAttributeContainerResponse.8"));
			index = 0;
		}
		if (links == null)
			links = new HashMap<Integer, Link>();
		links.put(index, link);

	}

	/**
	 * Adds an Application Specific ID at the given index. A null index
	 * defaults to 0.
	 * 
	 * @param index
	 *            Index of the ID, or null for index 0.
	 * @param id
	 *            External supplied ID for the managed object
	 * @throws KMIPException
	 *             if the id is null, or the index is null and index 0 is
	 *             already defined.
	 */
	public void addApplicationSpecificID(Integer index, ApplicationSpecificID id)
			throws KMIPException {
		if (id == null)
			throw new KMIPException(
					7,
					MessageFormat.format(Messages.getString("KMIPInvalidValue.1"),
							"Application Specific Identification", "null"));
		// Same index rule as addName: a null index needs slot 0 free, and an explicit index
		// overwrites.
		if (index == null) {
			if (applicationSpecificIDs != null
					&& applicationSpecificIDs.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Application Specific Identification"));
			}
			logger.debug(Messages.getString("KMIPAttributeContainerResponse.11"));
			index = 0;
		}
		if (applicationSpecificIDs == null)
			applicationSpecificIDs = new HashMap<Integer, ApplicationSpecificID>();

		applicationSpecificIDs.put(index, id);

	}

	/**
	 * Adds a Digest at the given index. A null index defaults to 0.
	 * 
	 * @param index
	 *            Index of the digest, or null for index 0.
	 * @param digest
	 *            Digest to be added to this container.
	 * @throws KMIPException
	 *             if the digest is null, or the index is null and index 0 is
	 *             already defined.
	 */
	public void addDigest(Integer index, Digest digest) throws KMIPException {
		if (digest == null)
			throw new KMIPException(
					7,
					MessageFormat
							.format(Messages.getString("KMIPInvalidValue.1"),
									"Digest", "null"));
		// Same index rule as addName: a null index needs slot 0 free, and an explicit index
		// overwrites.
		if (index == null) {
			if (digests != null && digests.get(0) != null) {
				throw new KMIPException(
						7,
						MessageFormat
								.format(Messages
										.getString("KMIPAttributeContainerResponse.1"),
										"Digest"));
			}
			logger.debug(Messages.getString("KMIPAttributeContainerResponse.14"));
			index = 0;
		}
		if (digests == null)
			digests = new HashMap<Integer, Digest>();
		digests.put(index, digest);

	}

	/**
	 * Adds a custom attribute; null is ignored.
	 * 
	 * @param customAttribute
	 *            The custom attribute to add.
	 */
	public void addCustomAttribute(KMIPAttribute customAttribute) {
		// Null is dropped here, so this method never puts a null into the custom list.
		if (customAttribute != null) {
			if (customAttributes == null)
				customAttributes = new ArrayList<KMIPAttribute>();
			customAttributes.add(customAttribute);
		}
	}

	/**
	 * Not implemented; always returns null.
	 * 
	 * @param attributeName
	 *            Name of the attribute.
	 * @return null
	 */
	public KMIPAttribute getAttribute(String attributeName) {
		return null;
	}

	/**
	 * Returns all attributes of this container as a list.
	 * 
	 * @return ArrayList<KMIPAttribute>, or null if there are none
	 * @throws KMIPException
	 */
	@Override
	public ArrayList<KMIPAttribute> getAttributes() throws KMIPException {
		// Output order is base container attributes first, then names, cryptographic parameters,
		// groups, application specific IDs, digests, links, and custom attributes last.
		ArrayList<KMIPAttribute> attributes = super.getAttributes();
		if (attributes == null)
			attributes = new ArrayList<KMIPAttribute>();
		// Keys are read in ascending order. With names at indexes 0 and 2, both are emitted in index
		// order, each tagged with its index.
		if (names != null && names.size() > 0) {
			for (int i : new TreeSet<Integer>(names.keySet())) {
				Name name = names.get(i);
				if (name != null)
					attributes.add(new KMIPAttribute(
							"Name", i, name));
			}
		}
		if (cryptographicParameters != null
				&& cryptographicParameters.size() > 0) {
			for (int i : new TreeSet<Integer>(cryptographicParameters.keySet())) {
				CryptographicParameters cp = cryptographicParameters.get(i);
				if (cp != null)
					attributes.add(new KMIPAttribute(
							"Cryptographic Parameters",
							i, cp));
			}
		}
		if (groups != null && groups.size() > 0) {
			for (int i : new TreeSet<Integer>(groups.keySet())) {
				String groupName = groups.get(i);
				if (groupName != null)
					attributes.add(new KMIPAttribute(
							"Object Group", i,
							new KMIPDataTextString(
									4325387,
									groupName)));
			}
		}
		if (applicationSpecificIDs != null && applicationSpecificIDs.size() > 0) {
			for (int i : new TreeSet<Integer>(applicationSpecificIDs.keySet())) {
				ApplicationSpecificID id = applicationSpecificIDs.get(i);
				if (id != null)
					attributes.add(new KMIPAttribute(
							"Application Specific Information",
							i, id));
			}
		}
		if (digests != null && digests.size() > 0) {
			for (int i : new TreeSet<Integer>(digests.keySet())) {
				Digest digest = digests.get(i);
				if (digest != null)
					attributes.add(new KMIPAttribute(
							"Digest", i,
									digest));
			}
		}
		if (links != null && links.size() > 0) {
			for (int i : new TreeSet<Integer>(links.keySet())) {
				Link link = links.get(i);
				if (link != null)
					attributes.add(new KMIPAttribute(
							"Link", i, link));
			}
		}
		// Custom attributes are passed through as they were added, keeping their own name and
		// index.
		if (customAttributes != null && customAttributes.size() > 0) {
			for (int i = 0; i < customAttributes.size(); i++) {
				KMIPAttribute cA = customAttributes.get(i);
				if (cA != null)
					attributes.add(cA);
			}
		}
		// Callers get null rather than an empty list when nothing is stored anywhere, the base
		// container included.
		if (attributes.size() == 0)
			return null;
		return attributes;

	}

	/**
	 * Returns the Name attribute value for the given index or null if the
	 * Attribute is not defined.
	 * 
	 * @param index
	 * @return Name
	 */
	public Name getName(int index) {
		if (names == null)
			return null;
		return names.get(index);
	}

	/**
	 * Copies the given index set into an int array.
	 * 
	 * @param indexes
	 *            The indexes to copy.
	 * @return the indexes as an int array
	 */
	private int[] getIndexes(Set<Integer> indexes) {
		// The array follows the set's iteration order. For a HashMap key set that order is not
		// sorted.
		int[] l = new int[indexes.size()];
		Iterator<Integer> it = indexes.iterator();
		int i = 0;
		while (it.hasNext()) {
			Integer k = it.next();
			l[i++] = k;
		}
		return l;
	}

	/**
	 * Returns the indices of all defined name values in the container.
	 * 
	 * @return null if there are no names in the container. Otherwise, return
	 *         the list of indices.
	 */
	public int[] getNamesIndexes() {
		if (names == null || names.size() == 0)
			return null;
		// Null is returned both when the map was never created and when it is empty.
		Set<Integer> name_indexes = names.keySet();
		return getIndexes(name_indexes);
	}

	/**
	 * @return the map of names by index
	 */
	public HashMap<Integer, Name> getNamesMap() {
		return names;
	}

	/**
	 * Returns the group name at the specific index or null if not defined.
	 * 
	 * @param index
	 * @return String
	 */
	public String getGroup(int index) {
		if (groups == null)
			return null;
		return groups.get(index);
	}

	/**
	 * Returns the indices of all defined groups values in the container.
	 * 
	 * @return Null if there are no groups in the container. Otherwise, return
	 *         the list of indices.
	 */
	public int[] getGroupIndexes() {
		if (groups == null || groups.size() == 0)
			return null;
		Set<Integer> group_indexes = groups.keySet();
		return getIndexes(group_indexes);
	}

	/**
	 * Returns indices of matching group name entries.
	 * 
	 * @param group
	 * @return Null if group is null or nothing matches, otherwise an ordered
	 *         list of matching indices.
	 */
	public int[] getGroup(String group) {
		// Matching uses String.equals. With {3:"a", 1:"a", 2:"b"} and "a", the result is [1, 3].
		if (group == null || groups == null)
			return null;
		return getValueIndexes(groups.entrySet(), group);
	}

	/**
	 * Returns indexes of matching groups.
	 * 
	 * @param entrySet
	 * @param value
	 * @return Null if nothing matches, otherwise an ordered list of indices.
	 */
	@SuppressWarnings("rawtypes")
	private int[] getValueIndexes(Set entrySet, Object value) {
		// The TreeSet sorts the matching keys, so the returned indexes are ascending whatever
		// order the map iterates in.
		TreeSet objects = new TreeSet();
		Iterator it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// The caller guarantees value is non-null, so calling equals on it cannot fail here.
			if (value.equals(entry.getValue()))
				objects.add(entry.getKey());
		}
		if (objects.size() == 0)
			return null;
		Object[] indices = objects.toArray();
		int[] ints = new int[indices.length];
		for (int i = 0; i < indices.length; i++)
			ints[i] = (Integer) indices[i];
		return ints;
	}

	public HashMap<Integer, String> getGroups() {
		return groups;
	}

	/**
	 * Returns the link attribute value for the given index or null if not
	 * defined.
	 * 
	 * @param index
	 * @return Link
	 */
	public Link getLink(int index) {
		if (links == null)
			return null;
		return links.get(index);
	}

	/**
	 * @return the map of links by index
	 */
	public HashMap<Integer, Link> getLinks() {
		return links;
	}

	/**
	 * Returns the Application Specific Id for this managed object.
	 * 
	 * @param index
	 * @return ApplicationSpecificID
	 */
	public ApplicationSpecificID getApplicationSpecificID(int index) {
		if (applicationSpecificIDs == null)
			return null;
		return applicationSpecificIDs.get(index);
	}

	/**
	 * @return the map of Application Specific IDs by index
	 */
	public HashMap<Integer, ApplicationSpecificID> getApplicationSpecificIDs() {
		return applicationSpecificIDs;
	}

	/**
	 * @param id
	 *            Index of the parameters.
	 * @return the Cryptographic Parameters at the index, or null
	 */
	public CryptographicParameters getCryptographicParameters(int id) {
		if (cryptographicParameters == null)
			return null;
		return cryptographicParameters.get(id);
	}

	/**
	 * @return the map of Cryptographic Parameters by index
	 */
	public HashMap<Integer, CryptographicParameters> getCryptographicParameters() {
		return cryptographicParameters;
	}

	/**
	 * @param digestId
	 *            Index of the digest.
	 * @return the Digest at the index, or null
	 */
	public Digest getDigest(int digestId) {
		if (digests == null)
			return null;
		return digests.get(digestId);
	}

	/**
	 * @return the map of digests by index
	 */
	public HashMap<Integer, Digest> getDigests() {
		return digests;
	}

	/**
	 * @param customAttributeName
	 *            Name of the custom attribute.
	 * @return the indices of custom attributes with that name, or null if none
	 */
	public int[] getCustomIndexes(String customAttributeName) {
		if (customAttributes == null || customAttributes.size() == 0)
			return null;
		ArrayList<Integer> inds = new ArrayList<Integer>();
		for (int i = 0; i < customAttributes.size(); i++) {
			KMIPAttribute A = customAttributes.get(i);
			// Entries without an index are left out. Matches are returned in the order they were
			// added, duplicates included.
			if (A != null && customAttributeName.equals(A.getName())) {
				Integer ind = A.getIndex();
				if (ind != null) {
					inds.add(ind);
				}
			}
		}
		if (inds.size() == 0)
			return null;
		int[] ints = new int[inds.size()];
		for (int i = 0; i < ints.length; i++)
			ints[i] = inds.get(i);
		return ints;
	}

	/**
	 * @param customName
	 *            Name of the custom attribute.
	 * @param customAttributeIndex
	 *            Index of the custom attribute.
	 * @return the value of the matching custom attribute, or null
	 */
	public KMIPAttributeValue getCustomAttribute(String customName,
			int customAttributeIndex) {
		if (customName == null || customAttributes == null)
			return null;
		// The first entry in insertion order with the same name and index wins.
		for (int j = 0; j < customAttributes.size(); j++) {
			KMIPAttribute kA = customAttributes.get(j);
			if (customName.equals(kA.getName())
					&& Integer.valueOf(customAttributeIndex).equals(kA.getIndex()))
				return kA.getValue();
		}
		return null;
	}

	/**
	 * @return the list of custom attributes
	 */
	public ArrayList<KMIPAttribute> getCustomAttributes() {
		return customAttributes;
	}

	/**
	 * Adds an array of KMIPAttribute attributes to this container.
	 * 
	 * @param attributes
	 */
	@Override
	public void addAttributes(KMIPAttribute... attributes) {
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				KMIPAttribute attribute = attributes[i];
				// Each attribute has its own try, so a cast failure or a rejected value only logs
				// and the loop moves on to the next one.
				try {
					if (attribute != null) {
						String name = attribute.getName();
						Integer index = attribute.getIndex();
						// Known names go to their typed maps. Names starting with "x-" or "y-" go
						// to the custom list, and the rest go to the base container. A null name
						// fails at startsWith and is logged like any other failure.
						if ("Name".equals(name)) {
							addName(index, (Name) attribute.getValue());
						} else if ("Object Group".equals(name)) {
							// Object Group is stored as a plain String, unwrapped from the
							// attribute's text-string value.
							addGroup(index, attribute.getValueDataTextString()
									.getValue());
						} else if ("Cryptographic Parameters".equals(name)) {
							addCryptographicParameters(index,
									(CryptographicParameters) attribute
											.getValue());
						} else if ("Link".equals(name)) {
							addLink(index, (Link) attribute.getValue());
						} else if ("Application Specific Information"
								.equals(name)) {
							addApplicationSpecificID(index,
									(ApplicationSpecificID) attribute
											.getValue());
						} else if ("Digest".equals(name)) {
							addDigest(index, (Digest) attribute
									.getValue());
						} else if (name.startsWith("x-")
								|| name.startsWith("y-")) {
							addCustomAttribute(attribute);
						} else
							// All other attributes are handled by the base
							// container.
							super.addAttributes(attribute);
					}
				} catch (Exception e) {
					// just log and continue the rest
					logger.error(MessageFormat.format(
							Messages.getString("KMIPAttributeContainerResponse.17"),
							attribute.toString()), e);
				}
			}
		}

	}

	@Override
	public String toString() {
		// The base container's text comes first. A section is appended only for a kind that has
		// entries.
		StringBuilder buf = new StringBuilder(super.toString());
		if (names != null && names.size() > 0) {
			buf.append(Messages.getString("KMIPAttributeContainerResponse.18"));
			for (int i : new TreeSet<Integer>(names.keySet())) {
				buf.append("\n");
				buf.append(names.get(i).toString());
			}
			buf.append("\n");
		}
		if (cryptographicParameters != null
				&& cryptographicParameters.size() > 0) {
			buf.append(Messages
					.getString("KMIPAttributeContainerResponse.25"));
			for (int i : new TreeSet<Integer>(cryptographicParameters.keySet())) {
				buf.append("\n");
				buf.append(cryptographicParameters.get(i).toString());
			}
			buf.append("\n");
		}
		if (groups != null && groups.size() > 0) {
			buf.append(Messages.getString("KMIPAttributeContainerResponse.21"));
			for (int i : new TreeSet<Integer>(groups.keySet())) {
				buf.append("\n");
				buf.append(groups.get(i));
			}
			buf.append("\n");
		}
		if (applicationSpecificIDs != null && applicationSpecificIDs.size() > 0) {
			buf.append(Messages
					.getString("KMIPAttributeContainerResponse.24"));
			for (int i : new TreeSet<Integer>(applicationSpecificIDs.keySet())) {
				buf.append("\n");
				buf.append(applicationSpecificIDs.get(i).toString());
			}
			buf.append("\n");
		}
		if (digests != null && digests.size() > 0) {
			buf.append(Messages
					.getString("KMIPAttributeContainerResponse.27"));
			for (int i : new TreeSet<Integer>(digests.keySet())) {
				buf.append("\n");
				buf.append(digests.get(i).toString());
			}
			buf.append("\n");
		}
		if (customAttributes != null && customAttributes.size() > 0) {
			buf.append(Messages
					.getString("KMIPAttributeContainerResponse.30"));
			for (int i = 0; i < customAttributes.size(); i++) {
				buf.append("\n");
				buf.append(customAttributes.get(i).toString());
			}
		}
		return buf.toString();
	}

}
