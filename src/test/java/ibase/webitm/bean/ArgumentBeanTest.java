package ibase.webitm.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ibase.TestDB;
import ibase.webitm.utility.ITMException;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArgumentBeanTest {
	private final ArgumentBean bean = new ArgumentBean();

	@BeforeClass
	public static void reportData() throws Exception {
		TestDB.exec("INSERT INTO OBJ_ARGS VALUES ('RPT1', 1, 'SITE_CODE', 'Site', 'string', 'S1')",
				"INSERT INTO OBJ_ARGS VALUES ('RPT1', 2, 'AS_ON', 'As on', 'date', NULL)",
				"INSERT INTO OBJ_COLUMNS VALUES ('RPT1', 1, 'ITEM_CODE', 'Item', 'string')",
				"INSERT INTO OBJ_COLUMNS VALUES ('RPT1', 2, 'QTY', 'Quantity', 'number')",
				"INSERT INTO OBJ_WINDOW VALUES ('RPT1', 'w_rpt1')",
				"INSERT INTO ACC_FILT VALUES ('RPT1', 'ADMIN', 'SITE_CODE = ''S1''')",
				"INSERT INTO PERIOD VALUES ('P2000', DATE '2000-01-01', DATE '2000-12-31')",
				"INSERT INTO PERIOD VALUES ('PNOW', CURRENT_DATE - 1, CURRENT_DATE + 1)",
				"INSERT INTO POPHELP VALUES ('RPT1', 'PERIOD_CODE', 'SELECT CODE, TO_CHAR(FR_DATE, ''YYYY'') AS FR_YEAR FROM PERIOD WHERE CODE = ''P2000''')");
	}

	@Test
	public void argumentsOfTheObject() throws Exception {
		bean.setObjName("RPT1");
		String xml = bean.getArguments();
		assertEquals(xml, bean.getArguments(TestDB.USER));
		bean.createXmlVals(xml);
		assertEquals(Arrays.asList("SITE_CODE", "AS_ON"), bean.getArgFieldNameList());
		assertEquals(Arrays.asList("Site", "As on"), bean.getArgDisplayNameList());
		assertEquals(Arrays.asList("string", "date"), bean.getArgTypeList());
		assertEquals(Arrays.asList("S1", ""), bean.getValueList());
		assertEquals("dd/MM/yyyy", bean.getDispDateFormat());

		bean.setObjName("NO_SUCH_RPT");
		bean.createXmlVals(bean.getArguments());
		assertEquals(0, bean.getArgFieldNameList().size());
	}

	@Test
	public void periodsInTheDisplayFormat() throws Exception {
		bean.setUserInfo("loginCode=U1;transDB=TRANS");
		List<?> periods = bean.getPerioInfoList();
		assertEquals(Arrays.asList("P2000", "PNOW"), periods.get(0));
		assertEquals("01/01/2000", ((List<?>) periods.get(1)).get(0));
		assertEquals("31/12/2000", ((List<?>) periods.get(2)).get(0));
		bean.setObjName("RPT1");
		assertEquals("PNOW", bean.getPrdCode());
	}

	@Test
	public void columnsFilterWindowAndPopUp() throws Exception {
		bean.setObjName("RPT1");
		bean.setColumnsInfo();
		assertEquals(Arrays.asList("ITEM_CODE", "QTY"), bean.getPhysicalNameList());
		assertEquals(Arrays.asList("Item", "Quantity"), bean.getDisplayNameList());
		assertEquals(Arrays.asList("string", "number"), bean.getUserFilterTypeList());
		assertEquals("SITE_CODE = 'S1'", bean.getAccFilt("RPT1", "ADMIN", TestDB.USER));
		assertEquals("", bean.getAccFilt("RPT1", "CLERK", TestDB.USER));
		assertEquals("w_rpt1", bean.getWinName(TestDB.USER));
		assertEquals("<Root><Detail><CODE>P2000</CODE><FR_YEAR>2000</FR_YEAR></Detail></Root>", bean.getFieldPopUpXML("PERIOD_CODE", "RPT1", "1", "TRANS"));
		try {
			bean.getFieldPopUpXML("PERIOD_CODE", "RPT1", "one", "TRANS");
			fail();
		} catch (ITMException e) {
			assertEquals("For input string: \"one\"", e.getMessage());
		}
	}
}
