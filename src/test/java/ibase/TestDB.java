/*
 * Test helpers for the TRANS data source: USER points transDB at it, and exec runs the statements
 * in order on one connection, committing once after the last.
 */
package ibase;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.Statement;

// The in-memory test database of src/test/resources/ibase.properties
public class TestDB {
	public static final UserInfoBean USER = new UserInfoBean("loginCode=U1;transDB=TRANS;remoteHost=pc1;remoteAddress=127.0.0.1");

	public static void exec(String... sqls) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("TRANS"); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
			conn.commit();
		}
	}
}
