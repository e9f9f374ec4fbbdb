// Stand-in for the application server's connection manager: within a unit of work (a web request,
// an MBean operation) a closed connection handle goes back to the unit, the next getConnection
// reuses it, and the unit's end closes every connection it opened, the ones left open included.
// Outside a unit of work each getConnection opens a connection of its own.
package com.ibm.ws.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

public final class ConnectionManager {

	private static final class Unit {
		int depth;
		// handles may be closed on other threads than the unit's
		final List<Connection> opened = new CopyOnWriteArrayList<>();
		final Deque<Connection> free = new ConcurrentLinkedDeque<>();
	}

	private static final ThreadLocal<Unit> UNIT = new ThreadLocal<>();

	private ConnectionManager() {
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
		// Unlike the application server's connection pool, no physical connection outlives its
		// unit: all that the unit opened are closed here, and the next unit opens new ones.
		for (Connection c : u.opened) {
			try {
				c.close();
			} catch (SQLException e) {
				// already gone
			}
		}
	}

	/** The data source the application sees. */
	public static DataSource of(DataSource ds) {
		return (DataSource) Proxy.newProxyInstance(ConnectionManager.class.getClassLoader(), new Class<?>[] { DataSource.class },
				(p, m, a) -> {
					Unit u = UNIT.get();
					if (!m.getName().equals("getConnection") || u == null) {
						// Outside a unit the physical connection itself is returned, so closing it
						// closes it for good.
						return call(m, ds, a);
					}
					Connection c = u.free.poll();
					if (c == null || c.isClosed()) {
						c = (Connection) call(m, ds, a);
						u.opened.add(c);
					}
					return handle(u, c);
				});
	}

	private static Connection handle(Unit u, Connection physical) {
		boolean[] closed = { false };
		return (Connection) Proxy.newProxyInstance(ConnectionManager.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "close":
						if (!closed[0]) {
							closed[0] = true;
							// work left uncommitted is rolled back before the connection is reused
							if (!physical.isClosed() && !physical.getAutoCommit()) {
								physical.rollback();
								physical.setAutoCommit(true);
							}
							u.free.push(physical);
						}
						return null;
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

	private static Object call(Method m, Object target, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
