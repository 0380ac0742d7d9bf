package ibase.ai.entityid;

import org.json.JSONObject;

/**
 * Builds the JSON of one trail step. Callers pass "" where a step has no error.
 */
public class DocumentProcessTrail {

	// One step of a document's processing trail
	public JSONObject setProcTrailJSON(String procApiName, String data, String requestParam, String error) {
		return new JSONObject().put("PROC_API_NAME", procApiName).put("DATA", data).put("REQUEST_PARAM", requestParam).put("ERROR", error);
	}
}
