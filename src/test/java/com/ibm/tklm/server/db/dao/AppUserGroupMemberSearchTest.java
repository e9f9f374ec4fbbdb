package com.ibm.tklm.server.db.dao;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.server.api.rest.RunningServer;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Membership rows of the running server's database, written by SQL as the server writes them. */
@Tag("server")
class AppUserGroupMemberSearchTest {

	@Test
	void aDefaultMembershipAfterAnOrdinaryOneIsFound() throws Exception {
		String user = "member_" + Long.toString(System.nanoTime(), 36);
		try (Connection db = RunningServer.database()) {
			try {
				// an ordinary membership first, then a default one (fixed UUID starting with "0000")
				for (String uuid : new String[] { "5f1c2a9e-" + user, "0000dddd-" + user }) {
					try (PreparedStatement st = db.prepareStatement(
							"INSERT INTO KMT_APP_USERGROUP_MEMBERS (UUID, USER_ID, GROUP_UUID) VALUES (?, ?, 'G')")) {
						st.setString(1, uuid);
						st.setString(2, user);
						st.executeUpdate();
					}
				}
				assertTrue(AppUserGroupMemberSearch.getInstance().isDefaultUserGroup(user, null));
			} finally {
				try (PreparedStatement st = db.prepareStatement("DELETE FROM KMT_APP_USERGROUP_MEMBERS WHERE USER_ID = ?")) {
					st.setString(1, user);
					st.executeUpdate();
				}
			}
		}
	}
}
