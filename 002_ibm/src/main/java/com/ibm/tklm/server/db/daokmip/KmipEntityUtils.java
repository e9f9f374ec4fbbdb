/*
 * Carries KMIPObject attributes to and from the database in both directions. The two
 * appendSinglevaluedAttributes overloads write single valued attributes as named parameters of the
 * object's own row and read them back from a result set, renaming columns per table through
 * ColumnMapper with the type from getObjectType. The multi valued methods hand each attribute to
 * its entity singleton, always by the object's UUID: create stores what the object carries, delete
 * removes it, update does both in that order, and appendMultivaluedAttributes loads everything
 * back. All methods are static and share no state.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMManagedCryptoObjectBase;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RevocationReason;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Archive;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Destroy;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.CompromiseOccurrence;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.kmip.StateHelper;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Moves the KMIP attributes of a managed object to and from the database. Single valued
 * attributes are columns of the object's own table, named through KmipEntityInterface.ColumnMapper;
 * multi valued attributes live in the KMT_KMIP_ATTR_* tables keyed by the object's UUID.
 */
public class KmipEntityUtils {

	/**
	 * Only static helpers; no instances are made.
	 */
	private KmipEntityUtils() {
	}

	/**
	 * The object type whose table holds the object, used to name its columns.
	 */
	static ObjectType.ObjectTypes getObjectType(KMIPObject obj) {
		// Checks run in this order and the first match wins; every KLMKey maps to SYMMETRIC_KEY,
		// which ColumnMapper renames exactly like public and private keys, so one value covers all
		// key kinds.
		if (obj instanceof KLMCertificate) {
			return ObjectType.ObjectTypes.CERTIFICATE;
		}
		if (obj instanceof KLMKey) {
			return ObjectType.ObjectTypes.SYMMETRIC_KEY;
		}
		if (obj instanceof SecretData) {
			return ObjectType.ObjectTypes.SECRET_DATA;
		}
		if (obj instanceof OpaqueObject) {
			return ObjectType.ObjectTypes.OPAQUE_OBJECT;
		}
		if (obj instanceof KMIPTemplate) {
			return ObjectType.ObjectTypes.TEMPLATE;
		}
		// With null, ColumnMapper leaves every column name in its generic form.
		return null;
	}

	/****************************************************************************/
	/* SINGLE VALUED */
	/****************************************************************************/

	/**
	 * Adds a parameter for every single valued attribute the object carries. A date equal to
	 * KMIPObject.DELETE_DATE, or a text equal to KMIPObject.DELETE_STRING, clears the column.
	 */
	public static void appendSinglevaluedAttributes(NamedParameters np, KMIPObject obj) {
		// An attribute missing from the object adds no parameter at all, which is not the same as
		// clearing it; clearing needs DELETE_DATE or DELETE_STRING, handled in addDate and
		// addText.
		if (np == null || obj == null) {
			return;
		}
		ObjectType.ObjectTypes type = getObjectType(obj);

		// The same generic names are read back by the ResultSet overload, so a name changed here
		// must be changed there too.
		addDate(np, column("ACTIVATIONDATE", type), obj.getActivation());
		addDate(np, column("DEACTIVATION_DATE", type), obj.getDeactivation());
		addDate(np, column("DESTROYDATE", type), obj.getDestroy());
		addDate(np, column("COMPROMISEDATE", type), obj.getCompromise());
		addDate(np, column("COMPROMISE_OCCURRENCE_DATE", type), obj.getCompromiseOccurrence());
		addDate(np, column("INITIAL_DATE", type), obj.getInitial());
		addDate(np, column("ARCHIVE_DATE", type), obj.getArchive());
		addDate(np, column("LAST_CHANGED_DATE", type), obj.getLastChanged());
		addDate(np, column("PROCESS_START_DATE", type), obj.getProcessStart());
		addDate(np, column("PROTECT_STOP_DATE", type), obj.getProtectStop());
		addDate(np, column("ORIGINAL_CREATION_DATE", type), obj.getOriginalCreation());

		ContactInformation ci = obj.getContactInformation();
		if (ci != null && ci.getValue() != null) {
			// A present attribute with a null info string clears the column, because addText turns
			// null into a null parameter.
			addText(np, column("CONTACT_INFO", type), ((ContactInformation.ContactInformationValue) ci.getValue()).getInfo());
		}
		OperationPolicyName opn = obj.getOperationPolicyName();
		if (opn != null && opn.getValue() != null) {
			addText(np, column("OPERATIONAL_POLICY", type), ((OperationPolicyName.OperationPolicyNameValue) opn.getValue()).getValue());
		}
		LeaseTime lease = obj.getLeaseTime();
		if (lease != null && lease.getValue() != null) {
			// Lease time, reason code, usage figures and the mask are numbers and go in as given,
			// with no delete marker check.
			np.addParam(column("LEASE_TIME", type), ((LeaseTime.LeaseTimeValue) lease.getValue()).getValue());
		}
		RevocationReason reason = obj.getRevokeReason();
		if (reason != null && reason.getValue() != null) {
			RevocationReason.RevocationReasonValue rv = (RevocationReason.RevocationReasonValue) reason.getValue();
			// Code and message are written together; a null message clears the message column
			// while the code is still set.
			np.addParam(column("REVOKE_REASON_CODE", type), rv.getReasonCode());
			addText(np, column("REVOKE_REASON_MESSAGE", type), rv.getRevocationMessage());
		}
		UsageLimits limits = obj.getUsageLimits();
		if (limits != null && limits.getValue() != null) {
			UsageLimits.UsageLimitsValue lv = (UsageLimits.UsageLimitsValue) limits.getValue();
			// Each limit part is written only if set, so a partial UsageLimits adds no parameter
			// for the missing parts.
			if (lv.getTotal() != null) {
				np.addParam(column("USAGE_TOTAL", type), lv.getTotal().longValue());
			}
			if (lv.getCurrent() != null) {
				np.addParam(column("USAGE_VALUE", type), lv.getCurrent().longValue());
			}
			if (lv.getType() != null) {
				// The limit type is stored as its enum ordinal and read back through
				// UsageLimits.Type.values(), so the constant order of that enum must stay fixed.
				np.addParam(column("USAGE_LIMIT_TYPE", type), lv.getType().ordinal());
			}
		}
		UsageMask mask = obj.getUsageMask();
		if (mask != null && mask.getValue() != null) {
			np.addParam(column("CRYPTO_USAGE", type), ((UsageMask.UsageMaskValue) mask.getValue()).getIntValue());
		}
		if (obj.getOwner() != null) {
			// The owner is only passed when non-null, so a null owner never clears the column;
			// DELETE_STRING does.
			addText(np, column("OWNER", type), obj.getOwner());
		}
		// -1 means the object carries no state
		if (obj instanceof KLMManagedCryptoObjectBase && ((KLMManagedCryptoObjectBase) obj).getState() != -1) {
			np.addParam(column("STATE", type), ((KLMManagedCryptoObjectBase) obj).getState());
		}
		if (obj instanceof KLMKey) {
			KLMKey key = (KLMKey) obj;
			if (key.getAlgorithm() != null) {
				np.addParam(column("ALGORITHM", type), key.getAlgorithm());
			}
			// -1 marks an unset length and is not written.
			if (key.getLength() != -1) {
				np.addParam(column("LENGTH", type), key.getLength());
			}
		}
	}

	/**
	 * Sets on the object every single valued attribute whose column is in colNameSet and not
	 * null in the current row.
	 */
	public static void appendSinglevaluedAttributes(ResultSet rs, KMIPObject obj, Set<String> colNameSet)
			throws SQLException {
		// colNameSet names the columns present in the result set, so each column is read only when
		// it was selected, and selecting a subset restores only those attributes.
		if (rs == null || obj == null || colNameSet == null) {
			return;
		}
		ObjectType.ObjectTypes type = getObjectType(obj);
		String col;
		Date d;

		if (colNameSet.contains("UUID") && rs.getString("UUID") != null) {
			obj.setUUID(rs.getString("UUID"));
		}
		// Dates are set before the state block below, because objects without a state column get a
		// state computed by StateHelper from the object, which by then holds these dates.
		if ((d = getDate(rs, colNameSet, column("ACTIVATIONDATE", type))) != null) obj.setActivation(new Activation(d));
		if ((d = getDate(rs, colNameSet, column("DEACTIVATION_DATE", type))) != null) obj.setDeactivation(new Deactivation(d));
		if ((d = getDate(rs, colNameSet, column("DESTROYDATE", type))) != null) obj.setDestroy(new Destroy(d));
		if ((d = getDate(rs, colNameSet, column("COMPROMISEDATE", type))) != null) obj.setCompromise(new Compromise(d));
		if ((d = getDate(rs, colNameSet, column("COMPROMISE_OCCURRENCE_DATE", type))) != null) obj.setCompromiseOccurrence(new CompromiseOccurrence(d));
		if ((d = getDate(rs, colNameSet, column("INITIAL_DATE", type))) != null) obj.setInitial(new Initial(d));
		if ((d = getDate(rs, colNameSet, column("ARCHIVE_DATE", type))) != null) obj.setArchive(new Archive(d));
		if ((d = getDate(rs, colNameSet, column("LAST_CHANGED_DATE", type))) != null) obj.setLastChanged(new LastChanged(d));
		if ((d = getDate(rs, colNameSet, column("PROCESS_START_DATE", type))) != null) obj.setProcessStart(new ProcessStart(d));
		if ((d = getDate(rs, colNameSet, column("PROTECT_STOP_DATE", type))) != null) obj.setProtectStop(new ProtectStop(d));
		if ((d = getDate(rs, colNameSet, column("ORIGINAL_CREATION_DATE", type))) != null) obj.setOriginalCreation(new OriginalCreation(d));

		col = column("CONTACT_INFO", type);
		if (colNameSet.contains(col) && rs.getString(col) != null) {
			obj.setContactInformation(new ContactInformation(rs.getString(col)));
		}
		col = column("OPERATIONAL_POLICY", type);
		if (colNameSet.contains(col) && rs.getString(col) != null) {
			obj.setOperationPolicyName(new OperationPolicyName(rs.getString(col)));
		}
		col = column("LEASE_TIME", type);
		// getObject detects SQL NULL, since getInt returns 0 for it and 0 would be taken as a real
		// value.
		if (colNameSet.contains(col) && rs.getObject(col) != null) {
			obj.setLeaseTime(new LeaseTime(rs.getInt(col)));
		}
		col = column("REVOKE_REASON_CODE", type);
		if (colNameSet.contains(col) && rs.getObject(col) != null) {
			String msgCol = column("REVOKE_REASON_MESSAGE", type);
			// The message is optional; without its column the reason is built with a null message.
			String msg = colNameSet.contains(msgCol) ? rs.getString(msgCol) : null;
			obj.setRevokeReason(new RevocationReason(rs.getInt(col), msg));
		}
		col = column("USAGE_TOTAL", type);
		// The total is the trigger: without it no UsageLimits is restored, even if the current
		// value or type columns hold data.
		if (colNameSet.contains(col) && rs.getObject(col) != null) {
			String valueCol = column("USAGE_VALUE", type);
			String typeCol = column("USAGE_LIMIT_TYPE", type);
			Long current = (colNameSet.contains(valueCol) && rs.getObject(valueCol) != null) ? Long.valueOf(rs.getLong(valueCol)) : null;
			UsageLimits.Type limitType = (colNameSet.contains(typeCol) && rs.getObject(typeCol) != null)
					? UsageLimits.Type.values()[rs.getInt(typeCol)] : null;
			obj.setUsageLimits(new UsageLimits(limitType, Long.valueOf(rs.getLong(col)), current));
		}
		col = column("CRYPTO_USAGE", type);
		if (colNameSet.contains(col) && rs.getObject(col) != null) {
			obj.setUsageMask(new UsageMask(new UsageMask.UsageMaskValue(rs.getInt(col))));
		}
		col = column("OWNER", type);
		if (colNameSet.contains(col) && rs.getString(col) != null) {
			obj.setOwner(rs.getString(col));
		}
		col = column("STATE", type);
		// Crypto objects take the stored state only when the column is selected and non-null, and
		// otherwise keep the one they have; all other objects always get a state from
		// StateHelper.getState for the current time, so the same row can read back in a different
		// state later.
		if (obj instanceof KLMManagedCryptoObjectBase && colNameSet.contains(col) && rs.getObject(col) != null) {
			((KLMManagedCryptoObjectBase) obj).setState(rs.getInt(col));
		} else if (!(obj instanceof KLMManagedCryptoObjectBase)) {
			// secret data and the other tables without a state column: the state their dates give
			obj.setState(new State(new State.StateValue(StateHelper.getState(obj, new Date()))));
		}
		if (obj instanceof KLMKey) {
			KLMKey key = (KLMKey) obj;
			col = column("ALGORITHM", type);
			if (colNameSet.contains(col) && rs.getString(col) != null) {
				key.setAlgorithm(rs.getString(col));
			}
			col = column("LENGTH", type);
			if (colNameSet.contains(col) && rs.getObject(col) != null) {
				key.setLength(rs.getInt(col));
			}
		}
	}

	/**
	 * Single place that applies the per table renaming, shared by both directions.
	 */
	private static String column(String name, ObjectType.ObjectTypes type) {
		return KmipEntityInterface.ColumnMapper.getColumnName(name, type);
	}

	/**
	 * A missing attribute or value adds nothing; a null date inside the value clears the column.
	 */
	private static void addDate(NamedParameters np, String col, AttributeDate date) {
		if (date == null || date.getValue() == null) {
			return;
		}
		Date d = ((AttributeDate.AttributeDateValue) date.getValue()).getDate();
		// Example: a deactivation equal to KMIPObject.DELETE_DATE yields a null parameter for the
		// deactivation column, which clears it on write.
		if (d == null || KMIPObject.DELETE_DATE.equals(d)) {
			np.addNullParam(col);
		} else {
			// The Timestamp keeps the millisecond time of the Date.
			np.addParam(col, new Timestamp(d.getTime()));
		}
	}

	private static void addText(NamedParameters np, String col, String value) {
		// Callers reach this with a present attribute, so null here means an empty value inside it
		// and clears the column just like DELETE_STRING.
		if (value == null || KMIPObject.DELETE_STRING.equals(value)) {
			np.addNullParam(col);
		} else {
			np.addParam(col, value);
		}
	}

	private static Date getDate(ResultSet rs, Set<String> colNameSet, String col) throws SQLException {
		// Returns null for columns that were not selected, so callers need not check colNameSet
		// themselves; a selected column holding SQL NULL also gives null.
		if (!colNameSet.contains(col)) {
			return null;
		}
		Timestamp ts = rs.getTimestamp(col);
		return ts == null ? null : new Date(ts.getTime());
	}

	/****************************************************************************/
	/* MULTI VALUED */
	/****************************************************************************/

	/**
	 * Stores every multi valued attribute the object carries, under the object's UUID.
	 */
	public static void createMultivaluedAttributes(KMIPObject obj) throws TklmDataStoreException {
		// Rows are keyed by UUID, so an object without one stores nothing.
		if (obj == null || obj.getUUID() == null) {
			return;
		}
		String uuid = obj.getUUID();
		// Each attribute table is written only when the object carries that attribute.
		if (obj.getNames() != null) {
			ObjectNameEntity.getInstance().create(uuid, obj.getNames());
		}
		if (obj.getObjectGroups() != null) {
			ObjectGroupEntity.getInstance().create(uuid, obj.getObjectGroups());
		}
		if (obj.getAlternativeNames() != null) {
			AlternativeNameEntity.getInstance().create(uuid, obj.getAlternativeNames());
		}
		if (obj.getApplicationSpecificInformation() != null) {
			ApplicationSpecificInformationEntity.getInstance().create(uuid, obj.getApplicationSpecificInformation());
		}
		HashMap<String, Custom> customs = obj.getCustoms();
		if (customs != null) {
			// Custom attributes take one create call per entry of the map, that is one per
			// attribute name.
			for (Custom custom : customs.values()) {
				CustomAttributeEntity.getInstance().create(uuid, custom);
			}
		}
		if (obj.getDigest() != null) {
			DigestEntity.getInstance().create(uuid, obj.getDigest());
		}
		if (obj.getLink() != null) {
			LinkEntity.getInstance().create(uuid, obj.getLink());
		}
		if (obj.getParameters() != null) {
			CryptoParametersEntity.getInstance().create(uuid, obj.getParameters());
		}
	}

	/**
	 * Replaces the stored values of each multi valued attribute the object carries; attributes
	 * the object does not carry are left as stored.
	 */
	public static void updateMultivaluedAttributes(KMIPObject obj) throws TklmDataStoreException {
		if (obj == null || obj.getUUID() == null) {
			return;
		}
		// Delete runs first so the re-created rows replace the old ones; both steps test the same
		// getters, so each attribute is either fully rewritten or left untouched.
		deleteMultivaluedAttributes(obj);
		createMultivaluedAttributes(obj);
	}

	/**
	 * Removes the stored values of each multi valued attribute the object carries.
	 */
	public static void deleteMultivaluedAttributes(KMIPObject obj) throws TklmDataStoreException {
		if (obj == null || obj.getUUID() == null) {
			return;
		}
		String uuid = obj.getUUID();
		if (obj.getNames() != null) {
			ObjectNameEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getObjectGroups() != null) {
			ObjectGroupEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getAlternativeNames() != null) {
			AlternativeNameEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getApplicationSpecificInformation() != null) {
			ApplicationSpecificInformationEntity.getInstance().deleteByUuid(uuid);
		}
		// deleteByUuid is keyed by the UUID alone, not by attribute name, so any custom attribute
		// on the object removes every stored custom row of this UUID, and an update then writes
		// back only the object's own map.
		if (obj.getCustoms() != null) {
			CustomAttributeEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getDigest() != null) {
			DigestEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getLink() != null) {
			LinkEntity.getInstance().deleteByUuid(uuid);
		}
		if (obj.getParameters() != null) {
			CryptoParametersEntity.getInstance().deleteByUuid(uuid);
		}
	}

	/**
	 * Reads all multi valued attributes stored under the object's UUID into the object.
	 */
	public static void appendMultivaluedAttributes(KMIPObject obj) throws TklmDataStoreException {
		if (obj == null || obj.getUUID() == null) {
			return;
		}
		String uuid = obj.getUUID();
		// Every attribute table is queried, whatever the object holds already, and values found
		// are added through the add methods rather than set.
		Name names = ObjectNameEntity.getInstance().lookup(uuid);
		if (names != null) {
			obj.addName(names);
		}
		ObjectGroup groups = ObjectGroupEntity.getInstance().lookup(uuid);
		if (groups != null) {
			obj.addObjectGroup(groups);
		}
		AlternativeName altNames = AlternativeNameEntity.getInstance().lookup(uuid);
		if (altNames != null) {
			obj.addAlternativeName(altNames);
		}
		ApplicationSpecificInformation asi = ApplicationSpecificInformationEntity.getInstance().lookup(uuid);
		// Application specific information and crypto parameters must also be non-empty to be
		// added; the other lookups are added whenever they are non-null.
		if (asi != null && asi.size() > 0) {
			obj.addApplicationSpecificInformation(asi);
		}
		// A null collection is tolerated; each Custom found is added on its own.
		Collection<Custom> customs = CustomAttributeEntity.getInstance().lookupAllBy(uuid);
		if (customs != null) {
			for (Custom custom : customs) {
				obj.addCustom(custom);
			}
		}
		Digest digest = DigestEntity.getInstance().lookup(uuid);
		if (digest != null) {
			obj.addDigest(digest);
		}
		Link link = LinkEntity.getInstance().lookup(uuid);
		if (link != null) {
			obj.addLink(link);
		}
		Parameters params = CryptoParametersEntity.getInstance().lookup(uuid);
		if (params != null && params.size() > 0) {
			obj.addParameters(params);
		}
	}
}
