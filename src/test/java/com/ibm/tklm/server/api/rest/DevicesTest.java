/*
 * Drives the device, device group, device type, served-data, pending-device and machine endpoints
 * of a running server over REST, and checks the results through later REST reads and straight from
 * its database. One admin session and one JDBC connection are opened in start and shared by every
 * test. Rows the key server would write itself are put in by the sql helper: drives, pending
 * devices, audit rows and pending machine ties. The query helper reads a single value back. Every
 * name and serial carries TAG, and the tests delete what they created when they finish.
 */
package com.ibm.tklm.server.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer.Answer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Devices, device groups and types, machine affinity and pending devices through the running
 * server. The instance row that the first start writes (it stops before, on the obfuscated
 * passwords) is written here, as a former start would have, so that new objects get their ids.
 * Pending devices and DS5000 drives come by SQL, as the key server writes them.
 */
@Tag("server")
class DevicesTest {

	/**
	 * A random long made non-negative, cut below 1,000,000,000 and written in upper-case base 36,
	 * so it has at most six characters; 123456789, for example, gives "21I3V9".
	 */
	private static final String TAG = Long.toString(Math.abs(new Random().nextLong()) % 1_000_000_000L, 36).toUpperCase();
	/**
	 * Session id from the admin login, sent with every call through the call helper.
	 */
	private static String authId;
	private static Connection db;
	/**
	 * Whether start wrote the instance row, handed to removeInstanceRow so the cleanup knows if
	 * this class added it.
	 */
	private static boolean instanceAdded;

	@BeforeAll
	static void start() throws Exception {
		authId = RunningServer.loginAdmin();
		db = RunningServer.database();
		instanceAdded = RunningServer.addInstanceRow(db);
	}

	@AfterAll
	static void stop() throws Exception {
		RunningServer.removeInstanceRow(db, instanceAdded);
		db.close();
	}

	@Test
	void deviceIsAddedListedUpdatedAndDeleted() throws Exception {
		// The ten zeros pad any TAG past 12 characters before the cut, so the serial is always 12
		// long: TAG "21I3V9" gives "DV21I3V90000".
		String serial = ("DV" + TAG + "0000000000").substring(0, 12);
		assertEquals(200, call("POST", "v1/devices", "{\"serialNumber\":\"" + serial
				+ "\",\"type\":\"DS8000\",\"attributes\":\"description first_" + TAG + "\"}").status);
		// The POST answer is not read for the new id; the uuid comes from the row with this
		// serial, or null if the server wrote none.
		String uuid = query("SELECT UUID FROM KMT_DEVICE WHERE SERIALNO = ?", serial);
		Answer list = call("GET", "v1/devices?type=DS8000", null);
		// The type filter must return the new device with its first description.
		assertTrue(list.body.contains(uuid) && list.body.contains("first_" + TAG), list.toString());

		// The update names the device by uuid and replaces its description, which the next lookup
		// must show.
		assertEquals(200, call("PUT", "v1/devices", "{\"uuid\":\"" + uuid + "\",\"attributes\":\"description second_" + TAG + "\"}").status);
		assertTrue(call("GET", "v1/devices?uuid=" + uuid, null).body.contains("second_" + TAG));

		Answer delete = call("DELETE", "v1/devices/" + uuid, null);
		assertEquals(200, delete.status, delete.body);
		// Answer.toString puts status and body together, so a deleted uuid must give status 200
		// with an empty JSON array.
		assertEquals("200 []", call("GET", "v1/devices?uuid=" + uuid, null).toString());
	}

	@Test
	void deviceGroupIsCreatedListedByFamilyAndDeleted() throws Exception {
		String group = "DG_" + TAG;
		assertEquals(200, call("POST", "v1/deviceGroups", "{\"name\":\"" + group
				+ "\",\"deviceFamily\":\"LTO\",\"attributes\":\"shortName s_" + TAG + "\"}").status);
		assertTrue(call("GET", "v1/deviceGroups?name=" + group, null).body.contains("s_" + TAG));
		// The family filter must return the group for LTO and leave it out for DS5000.
		assertTrue(call("GET", "v1/deviceGroups?deviceFamily=LTO", null).body.contains(group));
		assertFalse(call("GET", "v1/deviceGroups?deviceFamily=DS5000", null).body.contains(group));

		assertEquals(200, call("PUT", "v1/deviceGroupAttributes", "{\"name\":\"" + group + "\",\"attributes\":\"longName l_" + TAG + "\"}").status);
		assertTrue(call("GET", "v1/deviceGroupAttributes?name=" + group, null).body.contains("l_" + TAG));
		// %7B and %7D are URL-encoded braces, so the attribute parameter reads {longName}.
		assertEquals(200, call("DELETE", "v1/deviceGroupAttributes/" + group + "?attribute=%7BlongName%7D", null).status);
		assertFalse(call("GET", "v1/deviceGroupAttributes?name=" + group, null).body.contains("l_" + TAG));

		assertEquals(200, call("DELETE", "v1/deviceGroups/" + group, null).status);
		// A group looked up by a name that no longer exists answers 400, not an empty list.
		assertEquals(400, call("GET", "v1/deviceGroups?name=" + group, null).status);
		// made again, it may get the same id, and shows none of the deleted group's attributes
		assertEquals(200, call("POST", "v1/deviceGroups", "{\"name\":\"" + group + "\",\"deviceFamily\":\"LTO\"}").status);
		assertFalse(call("GET", "v1/deviceGroups?name=" + group, null).body.contains("s_" + TAG));
		assertEquals(200, call("DELETE", "v1/deviceGroups/" + group, null).status);
	}

	@Test
	void deviceGroupAttributesAreDeletedAllOrNone() throws Exception {
		String group = "DA_" + TAG;
		assertEquals(200, call("POST", "v1/deviceGroups", "{\"name\":\"" + group
				+ "\",\"deviceFamily\":\"LTO\",\"attributes\":\"shortName s_" + TAG + "\"}").status);
		// The finally block deletes the group even when an assertion fails, so no group is left
		// behind for the next run.
		try {
			// an LTO group has no device.tightenDS5KKeyAccess, so the request fails and shortName stays
			assertEquals(500, call("DELETE", "v1/deviceGroupAttributes/" + group
					+ "?attribute=%7BshortName%7D%7Bdevice.tightenDS5KKeyAccess%7D", null).status);
			// shortName is still there after the failed delete, so the request removed no
			// attribute.
			assertTrue(call("GET", "v1/deviceGroupAttributes?name=" + group, null).body.contains("s_" + TAG));
		} finally {
			call("DELETE", "v1/deviceGroups/" + group, null);
		}
	}

	@Test
	void deviceTypesOfAFamily() throws Exception {
		Answer lto = call("GET", "v1/deviceTypes?deviceFamily=LTO", null);
		// Only the LTO family's types may be listed for LTO, so DS8000 must not appear.
		assertTrue(lto.body.contains("\"LTO\"") && !lto.body.contains("\"DS8000\""), lto.toString());
		Answer p2p = call("GET", "v1/deviceTypes?deviceFamily=PEER_TO_PEER", null);
		assertTrue(p2p.body.contains("\"PEER_TO_PEER\"") && !p2p.body.contains("SYSLOG"), p2p.toString());
	}

	/** The key server's served-data rows of one volume, a page at a time, in time order. */
	@Test
	void servedDataIsListedAPageAtATime() throws Exception {
		// Three audit rows for one volume, one minute apart: row i has serial SD<TAG>i and time
		// now plus i minutes, so time order is 1, 2, 3.
		for (int i = 1; i <= 3; i++) {
			sql("INSERT INTO KMT_DEVAUDIT (UUID, SERIALNO, VOLSERIALNO, DEVICE_TYPE_NAME, TIME_STAMP) VALUES (?, ?, ?, 'LTO', now() + ? * interval '1 minute')",
					"AUDIT-" + TAG + i, "SD" + TAG + i, "VOL" + TAG, i);
		}
		try {
			// The volume is asked for in lower case while it is stored in upper case, so the
			// lookup must ignore case. With offset=2 and count=1 the page holds only the second
			// row in time order.
			Answer page = call("GET", "v1/servedData?volser=vol" + TAG.toLowerCase() + "&offset=2&count=1", null);
			assertTrue(page.body.contains("SD" + TAG + "2") && !page.body.contains("SD" + TAG + "1")
					&& !page.body.contains("SD" + TAG + "3"), page.toString());
			assertFalse(page.body.contains("CTGKM"), page.body); // its fields are named, not coded
		} finally {
			// Cleanup goes by the UUID prefix, so all three rows are removed even if an assertion
			// failed.
			sql("DELETE FROM KMT_DEVAUDIT WHERE UUID LIKE ?", "AUDIT-" + TAG + "%");
		}
	}

	@Test
	void pendingDeviceIsListedAcceptedOrRejected() throws Exception {
		// Both drives have device type 2 and are pending; the listing filtered by usage LTO must
		// show both.
		String accepted = pendingDevice(2, "PA" + TAG), rejected = pendingDevice(2, "PR" + TAG);
		Answer pending = call("GET", "v1/pendingDevices?usage=LTO", null);
		assertTrue(pending.body.contains(accepted) && pending.body.contains(rejected), pending.toString());

		assertEquals(200, call("POST", "v1/pendingDevices/accept", "{\"deviceUUID\":\"" + accepted + "\"}").status);
		assertEquals(200, call("POST", "v1/pendingDevices/reject", "{\"deviceUUID\":\"" + rejected + "\"}").status);
		// Accepting takes the drive off the pending list and makes it a device, while rejecting
		// deletes its row outright.
		assertFalse(call("GET", "v1/pendingDevices", null).body.contains(accepted));
		assertTrue(call("GET", "v1/devices?uuid=" + accepted, null).body.contains(accepted));
		assertEquals(null, query("SELECT UUID FROM KMT_DEVICE WHERE UUID = ?", rejected));
		assertEquals(200, call("DELETE", "v1/devices/" + accepted, null).status);
	}

	@Test
	void acceptedDeviceTextMustBeUnique() throws Exception {
		// A pending drive and an accepted one of the same type, device type 4.
		String drive = pendingDevice(4, "PT" + TAG);
		String other = device(4, "DT" + TAG);
		// The accepted drive gets its device text by SQL, so that text is taken before the pending
		// drive is accepted.
		sql("UPDATE KMT_DEVICE SET DEVICETEXT = ? WHERE UUID = ?", "T1_" + TAG, other);
		// Asking for the taken text fails with message CTGKM1420E in the body. The retry with a
		// fresh text then succeeds and is stored.
		Answer taken = call("POST", "v1/pendingDevices/accept", "{\"deviceUUID\":\"" + drive + "\",\"deviceText\":\"T1_" + TAG + "\"}");
		assertTrue(taken.body.contains("CTGKM1420E"), taken.toString());
		assertEquals(200, call("POST", "v1/pendingDevices/accept", "{\"deviceUUID\":\"" + drive + "\",\"deviceText\":\"T2_" + TAG + "\"}").status);
		assertEquals("T2_" + TAG, query("SELECT DEVICETEXT FROM KMT_DEVICE WHERE UUID = ?", drive));
		// Cleanup calls do not check their status.
		call("DELETE", "v1/devices/" + drive, null);
		call("DELETE", "v1/devices/" + other, null);
	}

	@Test
	void machineIsAddedTiedToADriveAndRemoved() throws Exception {
		// The drive is written as an accepted, non-pending device, ready to be tied to the
		// machine.
		String machine = "M_" + TAG, drive = device(4, "MD" + TAG);
		assertEquals(200, call("POST", "v1/machines", "{\"machineID\":\"" + machine + "\",\"machineText\":\"one\"}").status);
		// The machine's uuid is read from the table, because the update names the machine by uuid
		// while other calls use its machine ID.
		String machineUuid = query("SELECT UUID FROM KMT_MACHINE WHERE MACHINEID = ?", machine);
		assertEquals(200, call("PUT", "v1/machines", "{\"machineUUID\":\"" + machineUuid + "\",\"machineText\":\"two_" + TAG + "\"}").status);
		assertTrue(call("GET", "v1/machines", null).body.contains("two_" + TAG));

		// The tie names the drive by uuid and the machine by machine ID. The tie is removed with
		// query parameters, while the machine itself is removed with a JSON body.
		assertEquals(200, call("POST", "v1/machineDevices", "{\"deviceUUID\":\"" + drive + "\",\"machineID\":\"" + machine + "\"}").status);
		assertTrue(call("GET", "v1/machineDevices?machineID=" + machine, null).body.contains(drive));
		assertEquals(200, call("DELETE", "v1/machineDevices?deviceUUID=" + drive + "&machineID=" + machine, null).status);
		assertEquals("200 []", call("GET", "v1/machineDevices?machineID=" + machine, null).toString());

		assertEquals(200, call("DELETE", "v1/machines", "{\"machineID\":\"" + machine + "\"}").status);
		assertEquals(null, query("SELECT UUID FROM KMT_MACHINE WHERE MACHINEID = ?", machine));
		call("DELETE", "v1/devices/" + drive, null);
	}

	@Test
	void pendingMachineDeviceIsAcceptedOrRejected() throws Exception {
		// Two machines get pending ties to the same drive. The MACHINEID column of
		// KMT_MACHINE_DEVICE holds the machine's uuid, which is looked up right after each POST.
		String drive = device(4, "PM" + TAG);
		String[] machines = { "PMA_" + TAG, "PMR_" + TAG };
		for (String m : machines) {
			assertEquals(200, call("POST", "v1/machines", "{\"machineID\":\"" + m + "\"}").status);
			sql("INSERT INTO KMT_MACHINE_DEVICE (DEVICEID, MACHINEID, PENDING_DATE, PENDINGAUTO, VERSION) VALUES (?, ?, now(), 1, 0)",
					drive, query("SELECT UUID FROM KMT_MACHINE WHERE MACHINEID = ?", m));
		}
		Answer pending = call("GET", "v1/pendingMachineDevices", null);
		assertTrue(pending.body.contains(machines[0]) && pending.body.contains(machines[1]), pending.toString());

		// Accept names the machine by machine ID; reject names it by machine uuid.
		assertEquals(200, call("POST", "v1/pendingMachineDevices/accept", "{\"deviceUUID\":\"" + drive + "\",\"machineID\":\"" + machines[0] + "\"}").status);
		String rejected = query("SELECT UUID FROM KMT_MACHINE WHERE MACHINEID = ?", machines[1]);
		assertEquals(200, call("POST", "v1/pendingMachineDevices/reject", "{\"deviceUUID\":\"" + drive + "\",\"machineUUID\":\"" + rejected + "\"}").status);
		// Once the rejected tie is gone, the drive's only row is the accepted one, which is no
		// longer pending automatically.
		assertEquals("0", query("SELECT PENDINGAUTO FROM KMT_MACHINE_DEVICE WHERE DEVICEID = ?", drive));
		assertEquals("1", query("SELECT VERSION FROM KMT_MACHINE_DEVICE WHERE DEVICEID = ?", drive)); // the accept moved it on
		// The rejected tie has no row left.
		assertEquals(null, query("SELECT DEVICEID FROM KMT_MACHINE_DEVICE WHERE MACHINEID = ?", rejected));

		call("DELETE", "v1/devices/" + drive, null);
		for (String m : machines) {
			call("DELETE", "v1/machines", "{\"machineID\":\"" + m + "\"}");
		}
	}

	/**
	 * Sends the request with the shared admin session; a null body sends no body.
	 */
	private static Answer call(String method, String path, String body) throws Exception {
		return RunningServer.call(method, path, authId, body);
	}

	/** A drive row of the device type, as the key server writes it on first contact. */
	private static String device(int type, String serial) throws Exception {
		// The uuid is built from the serial, so callers know it without reading it back.
		// DEVICETYPE and ORIGDEVICETYPE both get the given type, with version 0 and not pending.
		String uuid = "DEVICE-test-" + serial;
		sql("INSERT INTO KMT_DEVICE (UUID, DEVICETYPE, SERIALNO, VERSION, DEVICEPENDING, ORIGDEVICETYPE) VALUES (?, ?, ?, 0, 0, ?)",
				uuid, type, serial, type);
		return uuid;
	}

	/**
	 * A drive row as device writes it, then marked pending with the current time as its pending
	 * date.
	 */
	private static String pendingDevice(int type, String serial) throws Exception {
		String uuid = device(type, serial);
		sql("UPDATE KMT_DEVICE SET DEVICEPENDING = 1, DEVICEPENDINGDATE = now() WHERE UUID = ?", uuid);
		return uuid;
	}

	/**
	 * Binds the parameters in order to the 1-based placeholders with setObject, runs the update
	 * and ignores the row count. The statement is closed even when the update throws.
	 */
	private static void sql(String sql, Object... params) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			st.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row as a string, so numbers come back as "0" or "1".
	 * It returns null when no row matches, which the tests use to prove a row is gone; a SQL NULL
	 * in the column also gives null.
	 */
	private static String query(String sql, Object param) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			st.setObject(1, param);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
