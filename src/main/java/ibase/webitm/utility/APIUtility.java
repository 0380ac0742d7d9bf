/*
 * Reads API keys and writes API call log rows in the user's trans DB through ConnDriver
 * connections.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class APIUtility {

	/**
	 * Returns [API key, scope] configured for a processing method in the user's trans DB, or an
	 * empty list.
	 */
	public ArrayList<String> getAPIKey(UserInfoBean userInfo, String procMtd) throws ITMException {
		ArrayList<String> keyParams = new ArrayList<String>();
		// Each row adds two entries, so two rows give key, scope, key, scope, and no row gives an
		// empty list.
		for (LinkedHashMap<String, String> row : new ConnDriver().queryRows(userInfo.getTransDB(), "SELECT API_KEY, API_SCOPE FROM API_KEYS WHERE PROC_MTD = ?", procMtd)) {
			keyParams.add(row.get("API_KEY"));
			keyParams.add(row.get("API_SCOPE"));
		}
		return keyParams;
	}

	// Writes one API call to API_CALL_LOG of the user's trans DB
	public void writeApiCallLog(UserInfoBean userInfo, String response, String status, String errorMsg, String refId, String request,
			String apiName, String apiUrl, String apiScope, String callType, String refSer, String remarks) throws ITMException {
		String sql = "INSERT INTO API_CALL_LOG (CALL_DATE, USER_ID, RESPONSE, STATUS, ERROR_MSG, REF_ID, REQUEST, API_NAME, API_URL, API_SCOPE, CALL_TYPE, REF_SER, REMARKS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			// Parameter 1 is the timestamp, so these go to parameters 2 through 13 in the column
			// list's order, with the login code filling USER_ID.
			String[] values = { userInfo.getLoginCode(), response, status, errorMsg, refId, request, apiName, apiUrl, apiScope, callType, refSer, remarks };
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(i + 2, values[i]);
			}
			pstmt.executeUpdate();
			// ConnDriver turns auto-commit off, so the insert is committed here.
			conn.commit();
		} catch (ITMException e) {
			throw e;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}
}
