package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ITMDBAccessEJB {

	/**
	 * Returns the message text of msgNo from the MESSAGES table of the application database as
	 * the error string, or msgNo itself where no message row is there.
	 */
	public String getErrorString(String fieldName, String msgNo, String userId) throws ITMException {
		ArrayList<LinkedHashMap<String, String>> rows = new ConnDriver().queryRows("Driver", "SELECT MSG_STR FROM MESSAGES WHERE MSG_NO = ?", msgNo);
		// Logged at level 2, so it shows only when LOG_LEVEL is 2 or more.
		BaseLogger.log("2", null, null, "getErrorString msgNo[" + msgNo + "] userId[" + userId + "]");
		// Falls back to msgNo when there is no row. A row whose MSG_STR is NULL gives null.
		return rows.isEmpty() ? msgNo : rows.get(0).get("MSG_STR");
	}
}
