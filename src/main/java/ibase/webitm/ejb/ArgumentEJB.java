package ibase.webitm.ejb;

import static ibase.utility.E12GenericUtility.escapeXml;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What a report's argument page shows: its arguments, columns and window name, and the periods.
 */
public class ArgumentEJB implements ArgumentRemote {
	private final ConnDriver connDriver = new ConnDriver();

	// The application database's arguments of the object
	public String getArguments(String objName) throws ITMException {
		// "Driver" is ConnDriver's name for the application database.
		return getArgumentsXML("Driver", objName);
	}

	// The arguments of the object in the user's trans DB
	public String getArguments(String objName, UserInfoBean userInfo) throws ITMException {
		return getArgumentsXML(userInfo.getTransDB(), objName);
	}

	// <Root><FORMALARG field_name="" name="" javatype=""><DEFAULT_VALUE>default</DEFAULT_VALUE></FORMALARG>..</Root>
	private String getArgumentsXML(String dataSourceName, String objName) throws ITMException {
		StringBuilder xml = new StringBuilder("<Root>");
		// Rows come in SEQ_NO order, so the FORMALARG elements follow it.
		for (LinkedHashMap<String, String> row : connDriver.queryRows(dataSourceName, "SELECT FIELD_NAME, NAME, JAVA_TYPE, DEF_VALUE FROM OBJ_ARGS WHERE OBJ_NAME = ? ORDER BY SEQ_NO", objName)) {
			// escapeXml turns null columns into "", so empty attributes are still written.
			xml.append("<FORMALARG field_name=\"").append(escapeXml(row.get("FIELD_NAME"))).append("\" name=\"").append(escapeXml(row.get("NAME")))
					.append("\" javatype=\"").append(escapeXml(row.get("JAVA_TYPE"))).append("\"><DEFAULT_VALUE>").append(escapeXml(row.get("DEF_VALUE")))
					.append("</DEFAULT_VALUE></FORMALARG>");
		}
		return xml.append("</Root>").toString();
	}

	/**
	 * The periods of the user's trans DB, dates in the application date format; DEFAULT_CODE is
	 * the period that holds today, left out where none does.
	 */
	public String getPeriodInfo(UserInfoBean userInfo) throws ITMException {
		E12GenericUtility genericUtility = new E12GenericUtility();
		// CURRENT_DATE is evaluated by the database, so "today" is the database's date.
		ArrayList<LinkedHashMap<String, String>> rows = connDriver.queryRows(userInfo.getTransDB(),
				"SELECT CODE, FR_DATE, TO_DATE, CASE WHEN CURRENT_DATE BETWEEN FR_DATE AND TO_DATE THEN 'Y' ELSE 'N' END AS CURRENT_PRD FROM PERIOD ORDER BY FR_DATE");
		StringBuilder periods = new StringBuilder();
		String defaultCode = "";
		for (LinkedHashMap<String, String> row : rows) {
			// If several periods hold today, the last in FR_DATE order wins.
			if ("Y".equals(row.get("CURRENT_PRD"))) {
				defaultCode = "<DEFAULT_CODE>" + escapeXml(row.get("CODE")) + "</DEFAULT_CODE>";
			}
			// The dates' text form must start with yyyy-MM-dd. A date that cannot be parsed fails
			// the whole call with an ITMException.
			periods.append("<PERIOD><CODE>").append(escapeXml(row.get("CODE"))).append("</CODE><FR_DATE>")
					.append(genericUtility.getValidDateString(row.get("FR_DATE"), "yyyy-MM-dd", genericUtility.getApplDateFormat())).append("</FR_DATE><TO_DATE>")
					.append(genericUtility.getValidDateString(row.get("TO_DATE"), "yyyy-MM-dd", genericUtility.getApplDateFormat())).append("</TO_DATE></PERIOD>");
		}
		// DEFAULT_CODE goes before all PERIOD elements, although it is found inside the loop.
		return "<Root>" + defaultCode + periods + "</Root>";
	}

	// One <COLINFO physicalName="" displayName="" type=""/> fragment per column of the object
	public String getColumnsInfo(String objName) throws ITMException {
		StringBuilder xml = new StringBuilder();
		// Always reads the application database, unlike getArguments with a user.
		for (LinkedHashMap<String, String> row : connDriver.queryRows("Driver", "SELECT PHYSICAL_NAME, DISPLAY_NAME, COL_TYPE FROM OBJ_COLUMNS WHERE OBJ_NAME = ? ORDER BY SEQ_NO", objName)) {
			xml.append("<COLINFO physicalName=\"").append(escapeXml(row.get("PHYSICAL_NAME"))).append("\" displayName=\"")
					.append(escapeXml(row.get("DISPLAY_NAME"))).append("\" type=\"").append(escapeXml(row.get("COL_TYPE"))).append("\"/>");
		}
		return xml.toString();
	}

	// The object's window name in the user's trans DB, "" where none is stored
	public String getWinName(String objName, UserInfoBean userInfo) throws ITMException {
		ArrayList<LinkedHashMap<String, String>> rows = connDriver.queryRows(userInfo.getTransDB(), "SELECT WIN_NAME FROM OBJ_WINDOW WHERE OBJ_NAME = ?", objName);
		// Only the first row counts. No row, or a null or "null" value, gives "".
		return rows.isEmpty() ? "" : E12GenericUtility.checkNull(rows.get(0).get("WIN_NAME"));
	}
}
