package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DBAccessEJB {

	// The access where-clause stored for the object and profile in the user's trans DB, or ""
	public String getAccFilt(String objName, String profileId, UserInfoBean userInfo) throws ITMException {
		// Only the first row counts. No row, or a null or "null" WHERE_CLAUSE, gives "".
		ArrayList<LinkedHashMap<String, String>> rows = new ConnDriver().queryRows(userInfo.getTransDB(),
				"SELECT WHERE_CLAUSE FROM ACC_FILT WHERE OBJ_NAME = ? AND PROFILE_ID = ?", objName, profileId);
		return rows.isEmpty() ? "" : E12GenericUtility.checkNull(rows.get(0).get("WHERE_CLAUSE"));
	}
}
