package ibase.webitm.bean;

import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * The pop-help list of a field of the object, from the user's trans DB, as XML or JSON.
 */
public class PopUpBean {
	private final UserInfoBean userInfo;
	/**
	 * Must be set before getPopUpXML or getPopUpJSON. Otherwise the key starts with "null." and
	 * the lookup fails with an ITMException.
	 */
	private String objName;

	public PopUpBean(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getPopUpXML(String fieldName, String[] keyValues, String isBiPophelp) throws ITMException {
		return PopUpEJB.toXML(getPopUpRows(fieldName, keyValues));
	}

	// A JSON array with one object per row
	public String getPopUpJSON(String fieldName, String[] keyValues, String isBiPophelp) throws ITMException {
		return new JSONArray(getPopUpRows(fieldName, keyValues)).toString();
	}

	private ArrayList<LinkedHashMap<String, String>> getPopUpRows(String fieldName, String[] keyValues) throws ITMException {
		PopUpEJB popUp = new PopUpEJB();
		// Each call builds a new PopUpEJB and reloads every POPHELP definition of the trans DB.
		popUp.createPopUpList(userInfo.getTransDB());
		return popUp.getPopUpRows(objName, fieldName, keyValues);
	}
}
