package ibase.webitm.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ibase.TestDB;
import ibase.system.config.ConnDriver;
import ibase.webitm.utility.ITMException;

import org.junit.Test;

public class UserEnterpriseEJBTest {
	private final UserEnterpriseEJB ejb = new UserEnterpriseEJB();

	private static int count(String sql) throws Exception {
		return new ConnDriver().queryRows("Driver", sql).size();
	}

	@Test
	public void givesConsecutiveCodesAndInsertsTheirRows() throws Exception {
		String first = ejb.getEnterpriseCode("U1", "ADMIN");
		String second = ejb.getEnterpriseCode("U1", "ADMIN");
		assertTrue(first, first.matches("V\\d{9}"));
		assertEquals(String.format("V%09d", Long.parseLong(first.substring(1)) + 1), second);
		assertEquals(1, count("SELECT * FROM ENTERPRISE WHERE ENTERPRISE = '" + second + "' AND ADD_USER = 'U1'"));
		assertEquals(1, count("SELECT * FROM ENTP_USERS_LICENCE WHERE ENTERPRISE = '" + second + "' AND LINE_NO = 1 AND USER_LIC_TYPE = 'ADMIN' AND LIC_USERS = 5"));
	}

	@Test
	public void unreadableSequenceGivesTheVTENTFAILMessage() throws Exception {
		int before = count("SELECT * FROM ENTERPRISE");
		TestDB.exec("ALTER SEQUENCE SCHEMAID_SEQ RESTART WITH 999 MAXVALUE 999", "SELECT SCHEMAID_SEQ.NEXTVAL FROM DUAL");
		try {
			assertEquals("Enterprise code could not be generated", ejb.getEnterpriseCode("U1", "ADMIN"));
		} finally {
			TestDB.exec("ALTER SEQUENCE SCHEMAID_SEQ RESTART WITH 1000 NO MAXVALUE");
		}
		assertEquals(before, count("SELECT * FROM ENTERPRISE"));
	}

	@Test
	public void generateNeedsAUserAndTheLicensingHost() throws Exception {
		try {
			ejb.generateEnterpriseCode(null, "ADMIN");
			fail();
		} catch (ITMException e) {
			assertEquals("User Id is null", e.getMessage());
		}
		try {
			ejb.generateEnterpriseCode("U2", "ADMIN");
			fail();
		} catch (ITMException e) {
			assertEquals(0, count("SELECT * FROM ENTERPRISE WHERE ADD_USER = 'U2'"));
		}
	}
}
