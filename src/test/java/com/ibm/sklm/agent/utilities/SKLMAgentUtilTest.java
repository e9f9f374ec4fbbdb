/*
 * Builds a Connection proxy whose commit always throws and whose close sets a flag, then checks
 * that closeConnection still closes it. Any other Connection method would throw
 * UnsupportedOperationException, so only getAutoCommit, isClosed, commit and close are answered.
 */
package com.ibm.sklm.agent.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * SKLMAgentUtil.closeConnection on a connection in auto-commit mode, where the driver refuses the
 * commit, as PostgreSQL's does.
 */
class SKLMAgentUtilTest {

	@Test
	void closeConnectionClosesAnAutoCommitConnection() {
		// A one-element array, because the lambda can capture only effectively final locals but
		// may change an array's contents.
		boolean[] closed = { false };
		Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAutoCommit":
						return true;
					case "isClosed":
						return closed[0];
					case "commit":
						throw new SQLException("Cannot commit when autoCommit is enabled.");
					case "close":
						closed[0] = true;
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});

		SKLMAgentUtil.closeConnection(conn);

		assertTrue(closed[0]);
	}
}
