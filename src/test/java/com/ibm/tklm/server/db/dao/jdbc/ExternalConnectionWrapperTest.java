package com.ibm.tklm.server.db.dao.jdbc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * Closing the wrapper handed out by the external provider leaves its one connection open.
 */
class ExternalConnectionWrapperTest {

	@Test
	void closeKeepsTheWrappedConnectionOpen() throws Exception {
		AtomicBoolean closed = new AtomicBoolean(false);
		Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("close")) {
						closed.set(true);
						return null;
					}
					if (method.getName().equals("isClosed")) {
						return closed.get();
					}
					if (method.getName().equals("getAutoCommit")) {
						return Boolean.TRUE;
					}
					return null;
				});
		ExternalConnectionWrapper wrapper = new ExternalConnectionWrapper(connection);
		assertTrue(wrapper.getAutoCommit());
		wrapper.close();
		assertTrue(wrapper.isClosed());
		assertFalse(connection.isClosed());
		assertSame(connection, wrapper.getWrappedConnection());
	}
}
