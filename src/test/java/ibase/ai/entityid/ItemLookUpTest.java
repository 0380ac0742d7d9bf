package ibase.ai.entityid;

import static org.junit.Assert.assertEquals;

import ibase.TestDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemLookUpTest {
	private static final String[] OCR_AI_IL_UC = { "OCR", "AI", "IL", "UC" };
	private final ItemLookUp itemLookUp = new ItemLookUp();

	@BeforeClass
	public static void items() throws Exception {
		TestDB.exec("INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE, UNIT, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_3, PHY_ATTRIB_4) VALUES ('IL-1', 'Acme bolt M8', 'FAST', 'NOS', 'ACME', 'BOLT', 'M8', 'BOX')",
				"INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE, UNIT, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_3, PHY_ATTRIB_4) VALUES ('IL-2', 'Acme bolt M10', 'FAST', 'NOS', 'ACME', 'BOLT', 'M10', 'CASE')",
				"INSERT INTO ITEM_TYPE VALUES ('FAST', 'Brand', 'Kind', 'Size', 'Pack')",
				"INSERT INTO UOM_CONV VALUES ('IL-1', 'BOX', 10)",
				"INSERT INTO PROD_ALIAS VALUES ('PKT', 'CASE')", "INSERT INTO PROD_ALIAS VALUES ('PKT_ACME', 'BOX')");
	}

	private static JSONObject line(String descr, String a1, String a2, String a3, String packing, String quantity) {
		return new JSONObject().put("extract_descr", descr).put("extract_phy_attrib_1", a1).put("extract_phy_attrib_2", a2)
				.put("extract_phy_attrib_3", a3).put("extract_phy_attrib_4", "").put("packing", packing).put("quantity", quantity);
	}

	private JSONArray lookUp(String[] procMethods, JSONObject... lines) throws Exception {
		return itemLookUp.itemCodeLookUp(new JSONObject().put("lines", new JSONArray(lines)), procMethods, TestDB.USER).getJSONArray("lines");
	}

	@Test
	public void matchesLinesToItems() throws Exception {
		JSONArray lines = lookUp(OCR_AI_IL_UC, line("bolts", "acme", "bolt", "m8", "box", "3"), line("Mystery", "zeta", "nut", "", "", "7"));
		assertEquals("{\"item_code\":\"IL-1\",\"descr\":\"Acme bolt M8\",\"phy_attrib_1\":\"ACME\",\"phy_attrib_2\":\"BOLT\",\"phy_attrib_3\":\"M8\",\"phy_attrib_4\":\"BOX\","
				+ "\"unit\":\"NOS\",\"stan_qty\":30,\"phy_attr_lbl_1\":\"Brand\",\"phy_attr_lbl_2\":\"Kind\",\"phy_attr_lbl_3\":\"Size\",\"phy_attr_lbl_4\":\"Pack\"}",
				pick(lines.getJSONObject(0)));
		JSONObject none = lines.getJSONObject(1);
		assertEquals("", none.getString("item_code"));
		assertEquals("Mystery", none.getString("descr"));
		assertEquals("7", none.getString("stan_qty"));
	}

	private static String pick(JSONObject line) {
		StringBuilder s = new StringBuilder("{");
		for (String key : new String[] { "item_code", "descr", "phy_attrib_1", "phy_attrib_2", "phy_attrib_3", "phy_attrib_4", "unit", "stan_qty",
				"phy_attr_lbl_1", "phy_attr_lbl_2", "phy_attr_lbl_3", "phy_attr_lbl_4" }) {
			s.append(s.length() > 1 ? "," : "").append(JSONObject.quote(key)).append(':').append(JSONObject.valueToString(line.get(key)));
		}
		return s.append('}').toString();
	}

	@Test
	public void passAliasAndConversionRules() throws Exception {
		JSONArray lines = lookUp(OCR_AI_IL_UC, line("less specific", "acme", "bolt", "m9", "box", "2"), line("brand alias", "acme", "bolt", "", "pkt", "3"),
				line("no factor", "acme", "bolt", "m10", "case", "4"));
		assertEquals("IL-1", lines.getJSONObject(0).getString("item_code"));
		assertEquals(20, lines.getJSONObject(0).get("stan_qty"));
		assertEquals("IL-1", lines.getJSONObject(1).getString("item_code"));
		assertEquals(30, lines.getJSONObject(1).get("stan_qty"));
		assertEquals("IL-2", lines.getJSONObject(2).getString("item_code"));
		assertEquals("4", lines.getJSONObject(2).getString("stan_qty"));

		JSONArray noUC = lookUp(new String[] { "OCR", "AI", "IL" }, line("bolts", "acme", "bolt", "m8", "box", "3"));
		assertEquals("3", noUC.getJSONObject(0).getString("stan_qty"));
	}

	@Test
	public void insertsNewItemsFoundByLaterLookUp() throws Exception {
		JSONObject items = new JSONObject().put("1", "{item_code:'NEW-1',descr:'Nova gear',packing:'FAST',phy_attrib_1:'NOVA',phy_attrib_2:'GEAR',phy_attrib_3:'G1',phy_attrib_4:'BAG'}");
		assertEquals(1, itemLookUp.updateItemCode(TestDB.USER, items));
		assertEquals(0, itemLookUp.updateItemCode(TestDB.USER, items));
		JSONArray lines = lookUp(OCR_AI_IL_UC, line("gear", "nova", "gear", "g1", "bag", "5"));
		assertEquals("NEW-1", lines.getJSONObject(0).getString("item_code"));
		assertEquals("Nova gear", lines.getJSONObject(0).getString("descr"));
	}
}
