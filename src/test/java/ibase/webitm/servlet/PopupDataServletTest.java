package ibase.webitm.servlet;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ibase.TestDB;
import ibase.webitm.ejb.MasterStatefulRemote;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

public class PopupDataServletTest {
	private final HashMap<String, Object> session = new HashMap<String, Object>();

	@BeforeClass
	public static void popHelp() throws Exception {
		TestDB.exec("INSERT INTO ITEM (ITEM_CODE, PHY_ATTRIB_1, PHY_ATTRIB_2) VALUES ('PD-1', 'PDA', 'PDB')",
				"INSERT INTO ITEM (ITEM_CODE, PHY_ATTRIB_1, PHY_ATTRIB_2) VALUES ('PD-2', 'PDA', 'PDC')",
				"INSERT INTO POPHELP VALUES ('pd', 'one', 'SELECT ITEM_CODE FROM ITEM WHERE PHY_ATTRIB_1 = ? ORDER BY ITEM_CODE')",
				"INSERT INTO POPHELP VALUES ('pd', 'two', 'SELECT ITEM_CODE, PHY_ATTRIB_2 FROM ITEM WHERE PHY_ATTRIB_1 = ? AND PHY_ATTRIB_2 = ?')",
				"INSERT INTO POPHELP VALUES ('pd', 'all', 'SELECT COUNT(*) AS N FROM ITEM WHERE ITEM_CODE LIKE ''PD-%''')");
	}

	// Calls the servlet as the container does, with the request parameters given as name, value, ..
	private String call(String... params) throws Exception {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			paramMap.put(params[i], params[i + 1]);
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession httpSession = mock(HttpSession.class);
		when(request.getMethod()).thenReturn("GET");
		when(request.getParameter(anyString())).thenAnswer(a -> paramMap.get(a.getArgument(0)));
		when(request.getSession()).thenReturn(httpSession);
		when(httpSession.getAttribute(anyString())).thenAnswer(a -> session.get(a.getArgument(0)));
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		new PopupDataServlet().service(request, response);
		return out.toString().trim();
	}

	@Test
	public void answersJSON() throws Exception {
		assertEquals("", call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "one", "KEYSTRING", ":A", "A", "PDA"));
		session.put("USER_INFO", TestDB.USER);
		assertEquals("[{\"ITEM_CODE\":\"PD-1\"},{\"ITEM_CODE\":\"PD-2\"}]", call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "one", "KEYSTRING", ":A", "A", "PDA"));
	}

	@Test
	public void answersXML() throws Exception {
		session.put("USER_INFO", TestDB.USER);
		assertEquals("<Root><Detail><ITEM_CODE>PD-2</ITEM_CODE><PHY_ATTRIB_2>PDC</PHY_ATTRIB_2></Detail></Root>",
				call("OBJ_NAME", "pd", "FIELDNAME", "two", "KEYSTRING", ":1.A:1.B", "FORM_NO", "1", "A", "PDA", "B", "PDC"));
	}

	@Test
	public void keyStringRulesAndMissingDefinition() throws Exception {
		session.put("USER_INFO", TestDB.USER);
		assertEquals("[{\"ITEM_CODE\":\"PD-1\",\"PHY_ATTRIB_2\":\"PDB\"}]", call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "two", "KEYSTRING", ":2.A,x:B", "A", "PDA", "B", "PDB"));
		assertEquals("[{\"ITEM_CODE\":\"PD-1\",\"PHY_ATTRIB_2\":\"PDB\"}]",
				call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "two", "IS_BI_POPHELP", "true", "KEYSTRING", ":a,:b", "A", "PDA", "B", "PDB"));
		assertEquals("[{\"N\":\"2\"}]", call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "all"));
		assertEquals("<Root><Detail><N>2</N></Detail></Root>", call("OBJ_NAME", "pd", "FIELDNAME", "all", "KEYSTRING", ""));

		// A key of another form comes from the open editor's detail data
		MasterStatefulRemote editor = mock(MasterStatefulRemote.class);
		when(editor.getDetailDomData()).thenReturn("<Root><Detail2><b>PDB</b></Detail2></Root>");
		session.put("E1U1", editor);
		assertEquals("<Root><Detail><ITEM_CODE>PD-1</ITEM_CODE><PHY_ATTRIB_2>PDB</PHY_ATTRIB_2></Detail></Root>",
				call("OBJ_NAME", "pd", "FIELDNAME", "two", "KEYSTRING", ":1.A:2.B", "FORM_NO", "1", "CORE_MDL_ID", "E1", "A", "PDA", "B", "PDC"));

		assertEquals("No pop-help defined for [pd.none]", call("OUTPUT_FORMAT", "JSON", "OBJ_NAME", "pd", "FIELDNAME", "none"));
	}
}
