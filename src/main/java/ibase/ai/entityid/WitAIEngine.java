/*
 * Builds the service URL from the settings, POSTs the extracted data as JSON and returns the raw
 * answer. Each call, whether it succeeds or fails, replaces the single trail entry that
 * getProcTrailObj hands out afterwards.
 */
package ibase.ai.entityid;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.Map;

import org.json.JSONObject;

import com.mashape.unirest.http.Unirest;

/**
 * Asks the item-code service named WIT_AI in CommonConstants.EXTRACTION_PYTHON_SERVICES for the
 * item codes of the extracted data, and keeps the step's trail.
 */
public class WitAIEngine {
	private final String serviceName;
	/**
	 * Empty until the first call, then holds only the latest call's trail.
	 */
	private JSONObject procTrailObj = new JSONObject();

	public WitAIEngine() {
		this("WIT_AI");
	}

	protected WitAIEngine(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getItemCodeList(String dataJson, UserInfoBean userInfo) throws ITMException {
		Map<String, String> service = CommonConstants.EXTRACTION_PYTHON_SERVICES.get(serviceName);
		String url = String.format("%s://%s%s/%s", service.get("PROTOCOL"), service.get("HOST"), E12GenericUtility.checkNull(service.get("PORT")), service.get("ENDPOINT"));
		try {
			String result = Unirest.post(url).header("Content-Type", "application/json").body(dataJson).asString().getBody();
			BaseLogger.log("3", userInfo, null, serviceName + " result[" + result + "]");
			procTrailObj = new DocumentProcessTrail().setProcTrailJSON(serviceName, result, dataJson, "");
			return result;
		} catch (Exception e) {
			// The failure is recorded with empty data and the stack trace before the wrapped
			// exception is thrown.
			procTrailObj = new DocumentProcessTrail().setProcTrailJSON(serviceName, "", dataJson, E12GenericUtility.getStackTrace(e));
			throw new ITMException(e);
		}
	}

	public JSONObject getProcTrailObj() {
		return procTrailObj;
	}
}
