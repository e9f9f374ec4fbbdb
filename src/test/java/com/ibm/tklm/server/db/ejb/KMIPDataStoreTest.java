/*
 * Deploys the data store bean in the container as a stateless local home and calls it through the
 * local interface, checking that a call reaches the bean and that a failure inside the bean
 * reaches the caller as EJBException. Each test calls deploy itself, so it gets its own local
 * object.
 */
package com.ibm.tklm.server.db.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import javax.ejb.EJBException;

import org.junit.jupiter.api.Test;

class KMIPDataStoreTest {

	private static KMIPDataStoreLocal deploy() throws Exception {
		return EJSContainer.getDefaultContainer().deployStatelessHome(KMIPDataStoreLocalHome.class,
				EJSLocalStatelessKMIPDataStore_804b3a8b.class, KMIPDataStoreBean.class).create();
	}

	@Test
	void callRunsOnTheBeanThroughTheGeneratedWrapper() throws Exception {
		assertEquals("ping", deploy().test("ping"));
	}

	@Test
	void objectTypeWithoutStoreReachesCallerAsEJBException() throws Exception {
		KMIPDataStoreLocal store = deploy();
		// EXTENDED objects have no store behind them, so the bean fails, and the container hands
		// that failure to the caller as EJBException.
		assertThrows(EJBException.class,
				() -> store.getAttributeList(ObjectType.ObjectTypes.EXTENDED, "EXT-1"));
	}
}
