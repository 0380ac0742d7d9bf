package ibase.utility;

import java.util.HashMap;

/**
 * The signed-in user. A page keeps it as a string of name=value pairs separated by ';', for
 * example "loginCode=U1;transDB=TRANS;remoteHost=pc1;remoteAddress=127.0.0.1".
 */
public class UserInfoBean implements java.io.Serializable {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public UserInfoBean(String userInfoStr) {
		// Null or "null" input gives no values, and every getter then returns null.
		for (String pair : E12GenericUtility.checkNull(userInfoStr).split(";")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or no name are skipped. Only the first '=' splits, so "a=b=c" maps
			// a to "b=c". A repeated name keeps its last value.
			if (eq > 0) {
				values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public String getLoginCode() {
		return values.get("loginCode");
	}

	public String getTransDB() {
		return values.get("transDB");
	}

	public String getRemoteHost() {
		return values.get("remoteHost");
	}

	public String getRemoteHostName() {
		return values.get("remoteHostName");
	}

	public String getRemoteAddress() {
		return values.get("remoteAddress");
	}
}
