package ibase.webitm.ejb;

import static ibase.utility.E12GenericUtility.escapeXml;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the pop-help queries of the POPHELP table: one query per object and field, whose
 * parameters take the key values in order.
 */
public class PopUpEJB {
	/**
	 * Keyed "OBJ_NAME.FIELD_NAME". Rows with the same key keep the last SQL read.
	 */
	private final HashMap<String, String> popUpList = new HashMap<String, String>();
	private String transDB;

	// Loads the pop-help definitions of the trans DB
	public void createPopUpList(String transDB) throws ITMException {
		// Kept so getPopUpRows queries the same DB the definitions came from. Call this first.
		this.transDB = transDB;
		popUpList.clear();
		for (LinkedHashMap<String, String> row : new ConnDriver().queryRows(transDB, "SELECT OBJ_NAME, FIELD_NAME, SQL_INPUT FROM POPHELP")) {
			popUpList.put(row.get("OBJ_NAME") + "." + row.get("FIELD_NAME"), row.get("SQL_INPUT"));
		}
	}

	// The rows of the pop-help query of the object's field; no definition is an ITMException
	public ArrayList<LinkedHashMap<String, String>> getPopUpRows(String objName, String fieldName, String[] keyValues) throws ITMException {
		// The key must be built exactly as createPopUpList builds it, with a dot.
		String sql = popUpList.get(objName + "." + fieldName);
		if (sql == null) {
			throw new ITMException(new Exception("No pop-help defined for [" + objName + "." + fieldName + "]"));
		}
		// Key values bind to the query's parameters in order, and values beyond the parameter
		// count are dropped.
		return new ConnDriver().queryRows(transDB, sql, keyValues);
	}

	// The pop-up list of an argument field of the module, as XML
	public String getFieldPopUpString(String fieldName, String modName, int pageContext) throws ITMException {
		BaseLogger.log("3", null, null, "getFieldPopUpString fieldName[" + fieldName + "] modName[" + modName + "] pageContext[" + pageContext + "]");
		// No key values are passed, so a query with parameters fails for lack of bound values.
		return toXML(getPopUpRows(modName, fieldName, new String[0]));
	}

	// <Root><Detail><COLUMN>value</COLUMN>..</Detail>..</Root>, one Detail per row
	public static String toXML(ArrayList<LinkedHashMap<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<Root>");
		for (LinkedHashMap<String, String> row : rows) {
			xml.append("<Detail>");
			for (Map.Entry<String, String> col : row.entrySet()) {
				// Column labels become element names without escaping, so they must be valid XML
				// names. Values are escaped.
				xml.append('<').append(col.getKey()).append('>').append(escapeXml(col.getValue())).append("</").append(col.getKey()).append('>');
			}
			xml.append("</Detail>");
		}
		return xml.append("</Root>").toString();
	}
}
