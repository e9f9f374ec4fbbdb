// Stand-in for the application server's connection manager: within a unit of work (a web request,
// an MBean operation) every getConnection on the data source hands out a handle on one shared
// physical connection; closing a handle leaves the connection open, and the unit's end closes it.
// Outside a unit of work each getConnection opens a connection of its own.
package com.ibm.ws.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public final class SharedConnections {

	private static final class Unit {
		int depth;
		Connection physical;
	}

	private static final ThreadLocal<Unit> UNIT = new ThreadLocal<>();

	private SharedConnections() {
	}

	public static void begin() {
		Unit u = UNIT.get();
		if (u == null) {
			UNIT.set(u = new Unit());
		}
		u.depth++;
	}

	public static void end() {
		Unit u = UNIT.get();
		if (u == null || --u.depth > 0) {
			return;
		}
		UNIT.remove();
		if (u.physical != null) {
			try {
				if (!u.physical.getAutoCommit()) {
					u.physical.rollback();
				}
				u.physical.close();
			} catch (SQLException e) {
				// already gone
			}
		}
	}

	/** The data source the application sees. */
	public static DataSource of(DataSource ds) {
		return (DataSource) Proxy.newProxyInstance(SharedConnections.class.getClassLoader(), new Class<?>[] { DataSource.class },
				(p, m, a) -> {
					Unit u = UNIT.get();
					if (!m.getName().equals("getConnection") || u == null) {
						return call(m, ds, a);
					}
					if (u.physical == null || u.physical.isClosed()) {
						u.physical = (Connection) call(m, ds, a);
					}
					return handle(u.physical);
				});
	}

	private static Connection handle(Connection physical) {
		boolean[] closed = { false };
		boolean[] ownsTransaction = { false };
		return (Connection) Proxy.newProxyInstance(SharedConnections.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "close":
						// a transaction this handle began and left open is rolled back
						if (!closed[0] && ownsTransaction[0] && !physical.getAutoCommit()) {
							physical.rollback();
							physical.setAutoCommit(true);
						}
						closed[0] = true;
						return null;
					case "setAutoCommit":
						ownsTransaction[0] |= !closed[0] && Boolean.FALSE.equals(a[0]) && physical.getAutoCommit();
						return call(m, physical, a);
					case "isClosed":
						return closed[0] || physical.isClosed();
					case "equals":
						return p == a[0];
					case "hashCode":
						return System.identityHashCode(p);
					default:
						if (closed[0]) {
							throw new SQLException("This connection handle is closed");
						}
						return call(m, physical, a);
					}
				});
	}

	private static Object call(java.lang.reflect.Method m, Object target, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
