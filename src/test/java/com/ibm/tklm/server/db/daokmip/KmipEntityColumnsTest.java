package com.ibm.tklm.server.db.daokmip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * KMIP date attributes land in the columns of the table holding the object type.
 */
class KmipEntityColumnsTest {

	@Test
	void columnNamesDependOnTheObjectType() {
		assertEquals("EXPIRATIONDATE", KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", ObjectTypes.SYMMETRIC_KEY));
		assertEquals("CREATIONDATE", KmipEntityInterface.ColumnMapper.getColumnName("INITIAL_DATE", ObjectTypes.CERTIFICATE));
		assertEquals("DEACTIVATION_DATE", KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", ObjectTypes.SECRET_DATA));
		assertEquals("COMPROMISE_DATE", KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", ObjectTypes.OPAQUE_OBJECT));
		assertEquals("COMPROMISEDATE", KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", ObjectTypes.SYMMETRIC_KEY));
	}

	@Test
	void singleValuedDatesAreWrittenToTheMappedColumns() {
		KLMKey key = new KLMKey();
		key.setDeactivation(new Deactivation(new Date(5000L)));
		NamedParameters np = new NamedParameters();
		KmipEntityUtils.appendSinglevaluedAttributes(np, key);
		assertTrue(np.contains("EXPIRATIONDATE"));
		assertFalse(np.contains("DEACTIVATION_DATE"));

		OpaqueObject opaque = new OpaqueObject();
		opaque.setCompromise(new Compromise(new Date(5000L)));
		np = new NamedParameters();
		KmipEntityUtils.appendSinglevaluedAttributes(np, opaque);
		assertTrue(np.contains("COMPROMISE_DATE"));
	}
}
