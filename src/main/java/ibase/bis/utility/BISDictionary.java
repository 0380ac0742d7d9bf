package ibase.bis.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class BISDictionary {

	/**
	 * Returns the product identification aliases of the user's trans DB: upper-case phrase (or
	 * PHRASE_BRAND) to alias.
	 */
	public JSONObject getProductIdentificationAlias(UserInfoBean userInfo) throws ITMException {
		JSONObject aliasObj = new JSONObject();
		for (LinkedHashMap<String, String> row : new ConnDriver().queryRows(userInfo.getTransDB(), "SELECT PHRASE, ALIAS FROM PROD_ALIAS")) {
			// Keys are upper-cased, so lookups must use upper case. Phrases that differ only in
			// case keep the last row read.
			aliasObj.put(row.get("PHRASE").toUpperCase(), row.get("ALIAS"));
		}
		return aliasObj;
	}
}
