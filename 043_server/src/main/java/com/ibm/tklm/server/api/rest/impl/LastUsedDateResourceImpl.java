/*
 * Finds a last-used timestamp either for a whole key group, as the latest date among its keys, or
 * for one key alias and certificate serial, using the data store returned by APIUtil. When the
 * group and the serial are both null, the caller's lastUsedDate is returned unchanged.
 */
package com.ibm.tklm.server.api.rest.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastUsedDateResourceImpl {
	public Timestamp getLastUsedDateForKeyOrCertificate(String certificateGroup,
			String keyAlias, String certificateSerial, Timestamp lastUsedDate) throws TklmDataStoreException, KLMException {
		List <KLMKey> keys = new ArrayList<KLMKey>();
		List<Timestamp> lastUsedDates = new ArrayList<Timestamp>();
		DataStoreLocal dbDAO = APIUtil.getDataStore();

		if(certificateGroup != null) {
			// A null search result counts as an error, while an empty group gives an empty date
			// list and so a null result.
			keys = dbDAO.searchKeysInGroup(certificateGroup, null, -1);
			if(keys == null) {
				throw new KLMException("CTGKM0420E");
			}

			for(KLMKey key: keys) {
				lastUsedDates.add(dbDAO.getLastUsedDate(key.getAlias(), null));
			}

			lastUsedDate = getMaxDate(lastUsedDates);

		}else if(certificateSerial != null) {
			lastUsedDate = dbDAO.getLastUsedDate(keyAlias, certificateSerial);
		}

		return lastUsedDate;

	}
	
	/**
	 * The first entry becomes the starting maximum even if it is null, and later nulls are
	 * skipped. Example: for [null, t1, t2] with t2 after t1, the maximum moves from null to t1 to
	 * t2.
	 */
	private Timestamp getMaxDate(List<Timestamp> lastUsedDates) {
		Iterator nextDate = lastUsedDates.iterator();
		Timestamp nextDateInList = null;
		Timestamp maxDate = null;
		if (nextDate.hasNext()) {
			maxDate = (Timestamp) nextDate.next();
		}
		while (nextDate.hasNext()) {
			nextDateInList = (Timestamp) nextDate.next();
			if (nextDateInList != null) {
				if (maxDate == null) {
					maxDate = nextDateInList;
				} else {
					if (nextDateInList.after(maxDate)) {
						maxDate = nextDateInList;
					}
				}
			}
		}
		return maxDate;
	}

}
