/*
 * Sends an invoice file to a configured data-extraction HTTP service and returns the extracted
 * fields as a JSON string, optionally adding item codes. readInvoice runs a pipeline chosen by the
 * dash-separated proc_mtd of the document-type settings: a first extraction call, an optional
 * second call once a template identifies the entity, CSV-to-JSON conversion, item lookup and an
 * item-code engine step. Each step's request and output go into a trail object that readInvoice
 * stores through setDocProcTrailData, and it sets procStatus, so callers read those getters after
 * the call. getDataExtractorServiceURL builds the service address from CommonConstants settings.
 */
package ibase.webitm.utility;

import ibase.ai.entityid.DocumentProcessTrail;
import ibase.ai.entityid.ItemLookUp;
import ibase.ai.entityid.RasaAIEngine;
import ibase.ai.entityid.WitAIEngine;
import ibase.hibernate.dao.DocTypeProcDAO;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceReader {

	String templatePath;
	File invoiceFile;
	/**
	 * JSON text of the per-step trail, written at the end of readInvoice; empty until then.
	 */
	String docProcTrailData="";
	
	public String getDocProcTrailData() {
		return docProcTrailData;
	}
	
	public void setDocProcTrailData(String docProcTrailData) {
		this.docProcTrailData = docProcTrailData;
	}
	
	/**
	 * Starts as "I"; readInvoice sets "C" on success and "E" when the service reports failure or
	 * an exception is caught.
	 */
	private String  procStatus = "I";
	
	
	public String getProcStatus() {
		return procStatus;
	}
	
	public void setProcStatus(String procStatus) {
		this.procStatus = procStatus;
	}
	
	
	/**
	 * templatePath is fixed here under the BI home deployment tree, using the platform separator
	 * so the path works on any OS.
	 */
	public InvoiceReader(File invoiceFile) {
		super();
		this.invoiceFile = invoiceFile;
		String fileSeperator = File.separator;
		this.templatePath = (CommonConstants.getBIHOME() + fileSeperator
				+ "server" + fileSeperator + "default" + fileSeperator
				+ "deploy" + fileSeperator + "ibase.ear" + fileSeperator
				+ "ibase.war" + fileSeperator + "webitm" + fileSeperator
				+ "InvoiceTemplate");
	}
	
	
	/**
	 * Same as the full overload with itemCodeRequired true and blank document type, entity and
	 * object name.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl) throws ITMException {
		return this.readInvoice(userInfo,extractTempl,true);
		
	}
	
	/**
	 * Blank docType, entType, entCode and objName are passed on to the document-type settings
	 * lookup unchanged.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl,boolean itemCodeRequired) throws ITMException {
		return this.readInvoice(userInfo,extractTempl,itemCodeRequired,"","","","");
		
	}



	/**
	 * Returns the extracted JSON as a string, or "" when the file is missing, the service reports
	 * failure or any exception occurs.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl,boolean itemCodeRequired,String docType,String entType,String entCode,String objName) throws ITMException {
		BaseLogger.log("3",null,null, "InvoiceReader readInvoice() extractTempl["+extractTempl+"],itemCodeRequired["+itemCodeRequired+"]");
		String extData = "";
		 String procApiKey = "";
		 String procApiScope = "";
		 String procApiName = "";
		 JSONObject docTypeProcObj = new JSONObject();
		 ArrayList<String> apiKeyParams = new ArrayList<String>();
		 JSONObject procTrailObj = new JSONObject();
		 String currentProcessMtd = "";
		  String currentReqParamTrail = "";
		  DocumentProcessTrail docProcTrail = new DocumentProcessTrail();
		  E12GenericUtility genericUtility = new E12GenericUtility();
		try {
			
			// This early return happens before procStatus or the trail are touched, so both keep
			// their previous values.
			if(!invoiceFile.exists()){
				BaseLogger.log("3",null,null, "InvoiceReader readInvoice() file not exist");
				return "";
			}

			String fileName = invoiceFile.getName();
			// Text after the last dot, e.g. "inv.pdf" gives "pdf"; with no dot lastIndexOf is -1,
			// so the whole name is used.
			String fileType = fileName.substring(fileName.lastIndexOf(".")+1);

			APIUtility apiUtility = new APIUtility();
			DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
			
			// Settings are looked up by document type, entity and upper-cased file type; proc_mtd
			// from them also selects the API key.
			docTypeProcObj =docTypeProcDAO.getDocTypeProcParams(userInfo, docType, entType, entCode, fileType.toUpperCase());
			apiKeyParams = apiUtility.getAPIKey(userInfo, docTypeProcObj.optString("proc_mtd"));
			docTypeProcObj.put("extract_templ", extractTempl);
			docTypeProcObj.put("objName", objName);
			docTypeProcObj.put("userId", userInfo.getLoginCode());
			// The first key parameter is the API key sent to the service, the second is the scope
			// used only in the call log.
			if(!apiKeyParams.isEmpty() && apiKeyParams.size() > 0) {
				 procApiKey = apiKeyParams.get(0);
				 docTypeProcObj.put("proc_api_key", procApiKey);
			}
			 docTypeProcObj.put("IS_OCR_EXIST", "false");
			 if(!apiKeyParams.isEmpty() && apiKeyParams.size() > 1) {
				 procApiScope = apiKeyParams.get(1);
			}
			 procApiName = docTypeProcObj.optString("proc_mtd");
			// proc_mtd is a dash-separated list of processing steps
			String[] procMethods = procApiName.split("-");
			docTypeProcObj.put("file_type", fileType.toUpperCase());		
			
		
			String dataExtractorService = getDataExtractorServiceURL();
			
			String apiUrl = dataExtractorService;
			
			String reqParamsStr = docTypeProcObj.toString();
			// The settings JSON travels in the query string, so it is URL-encoded as UTF-8.
			reqParamsStr = URLEncoder.encode(reqParamsStr, "UTF-8");
			// Parameters are only appended when extractTempl is longer than one character; apiUrl
			// keeps the bare URL for logging.
			if(extractTempl.length() > 1) {
				dataExtractorService += "?jsonData=" + reqParamsStr;
			}
			BaseLogger.log("3",null,null, "InvoiceReader readInvoice() final dataExtractorService::"+apiUrl);
			// For proc_mtd "X-AI-IL" procMethods is ["X","AI","IL"], and the first step is the one
			// a failure is charged to until a later step starts.
			currentProcessMtd = procMethods[0];
			currentReqParamTrail = "jsonData="+reqParamsStr;
			BaseLogger.log("3", null, null, "171 makeMultipartRequest START ["+System.currentTimeMillis()+"]");
			byte[] response = E12GenericUtility.makeMultipartRequest(dataExtractorService, invoiceFile);
			BaseLogger.log("3", null, null, "173 makeMultipartRequest END ["+System.currentTimeMillis()+"]");

			
			
			// The bytes are decoded with the platform default charset.
			String result = new String(response);
			JSONObject jsonObject = new JSONObject(result);
			BaseLogger.log("3",null,"InvoiceReader.readInvoice()", "jsonObject["+jsonObject+"]");
			// Status 1 means success; a missing status makes getInt throw, which ends in the catch
			// block with status "E".
			int status = jsonObject.getInt("status");
			
			// The call is logged whatever the status, with the bare URL and the encoded
			// parameters.
			apiUtility.writeApiCallLog(userInfo, result,status+"", "", "",reqParamsStr, procApiName, apiUrl, procApiScope, "A", "", "");

			if(status == 1) {
			JSONObject extractedData = jsonObject.optJSONObject("result");
			String ocrData="";
			
			if(extractedData.has("OCR_DATA")) {
			ocrData=extractedData.optString("OCR_DATA");
			}
			procTrailObj.put(procMethods[0], docProcTrail.setProcTrailJSON(procApiName, ocrData, currentReqParamTrail,""));
			
			String queryParamStr = "";
			// Layout conversion only runs when the second step is "AI"; otherwise the service
			// result is returned as it is.
			if(procMethods.length > 1 && "AI".equalsIgnoreCase(procMethods[1])) {
			String csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
			if(extractedData.has("EXTRACT_TEMPLATE_DATA")) {
			String templateData =  extractedData.optString("EXTRACT_TEMPLATE_DATA");
				// A template value of "false" or empty means no template matched, so the first CSV
				// layout is kept.
				if(!"false".equalsIgnoreCase(templateData) && !"".equalsIgnoreCase(templateData)) {
					JSONObject templateObj = new JSONObject(templateData);
					String isTempExtracted = templateObj.optString("isTemplateExtracted");
						// When a template identified the entity, its own settings are loaded and
						// the service is called again with the OCR text and IS_OCR_EXIST "true",
						// and its layout replaces the first one.
						if("true".equalsIgnoreCase(isTempExtracted)) {
							
							String exEntCode =templateObj.optString("ent_code");
							String exEntType = templateObj.optString("ent_type");
							String exEntName = templateObj.optString("ent_name");
							
							JSONObject exdocTypeProcObj = docTypeProcDAO.getDocTypeProcParams(userInfo, docType, exEntType, exEntCode, fileType.toUpperCase());
							docTypeProcObj.put("ent_type", exEntType);
							docTypeProcObj.put("ent_code", exEntCode);
							docTypeProcObj.put("ent_name", exEntName);
							docTypeProcObj.put("proc_mtd",  exdocTypeProcObj.optString("proc_mtd"));
							docTypeProcObj.put("proc_instr",exdocTypeProcObj.optString("proc_instr"));
							docTypeProcObj.put("IS_OCR_EXIST", "true");
							currentProcessMtd = "AI";
							// The trail parameters are captured before OCR_DATA is added, so the
							// trail holds the request without the OCR text.
							currentReqParamTrail = docTypeProcObj.toString();
							docTypeProcObj.put("OCR_DATA", ocrData);
							 queryParamStr = docTypeProcObj.toString();
							 queryParamStr = URLEncoder.encode(queryParamStr, "UTF-8");
							
							String dataExtractorServiceURL = getDataExtractorServiceURL()+"?jsonData="+queryParamStr;
							BaseLogger.log("3", null, null, "215 makeMultipartRequest START ["+System.currentTimeMillis()+"]");
							byte[] byteResp = E12GenericUtility.makeMultipartRequest(dataExtractorServiceURL, invoiceFile);
							BaseLogger.log("3", null, null, "217 makeMultipartRequest END ["+System.currentTimeMillis()+"]");
							String pyResponse = new String(byteResp);
							
							BaseLogger.log("3",null,null, "InvoiceReader.readInvoice() pyResponse ["+pyResponse+"]");
							JSONObject exJSONObject = new JSONObject(pyResponse);
							
							 extractedData = exJSONObject.optJSONObject("result");
							 csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
							
						}
					}
				
				}
				procTrailObj.put("AI", docProcTrail.setProcTrailJSON(procApiName, csvData, currentReqParamTrail,""));
			// The CSV layout becomes the JSON object that later steps enrich and that is finally
			// returned.
			extractedData = genericUtility.convertCSVToJSON(csvData,userInfo);
			
			if(procMethods.length > 2 && E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("IL")) {
				currentProcessMtd = "IL";
				ItemLookUp itemLookup = new ItemLookUp();
				extractedData = itemLookup.itemCodeLookUp(extractedData,procMethods,userInfo);
				procTrailObj.put("IL", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
			}
			// "UC" as the last step only adds a trail entry; no data is changed here.
			if("UC".equalsIgnoreCase(procMethods[procMethods.length-1])) {
				procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
			}
			}else {
				extractedData = jsonObject.getJSONObject("result");
			}
			
			BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() extractedData["+extractedData+"]");
	
			String dataJsonStr = extractedData.toString();

			// This return skips the item-code steps and also leaves before procStatus and the
			// trail are updated.
			if(!itemCodeRequired) {	
				BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() hanse itemcode not required returning dataJsonStr:: "+dataJsonStr+"]");
				return dataJsonStr;
			}
			
									
			String   AIEngineStr = CommonConstants.AI_ENGINE;
			
			BaseLogger.log("3", null, null, "postdata dataJsonStr["+dataJsonStr+"]AIEngineStr["+AIEngineStr+"]");
			
			// "ADW" as third step uses the Wit engine, whose reply nests the codes under
			// result.itemCodeList.
			if(procMethods.length > 2 && "ADW".equalsIgnoreCase(procMethods[2])) {
				WitAIEngine aiEngine = new WitAIEngine();
				currentProcessMtd = "ADW";
				result = aiEngine.getItemCodeList(dataJsonStr,userInfo);
				currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
				procTrailObj.put("ADW", aiEngine.getProcTrailObj());
				
				BaseLogger.log("3", null, null, "readInvoice GET_ITEM_CODE_LIST WitAIEngine result["+result+"]");
				JSONObject jsonItemCodes = new JSONObject(result);
				jsonItemCodes= jsonItemCodes.getJSONObject("result");
				jsonItemCodes= jsonItemCodes.getJSONObject("itemCodeList");
				BaseLogger.log("3", null, null, "result jsonItemCodes["+jsonItemCodes+"]");
				extractedData.put("itemCodeList", jsonItemCodes);

				// With an engine step in third place, item lookup is expected as the fourth step.
				if(procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {
					ItemLookUp itemLookup = new ItemLookUp();
					extractedData = itemLookup.itemCodeLookUp(extractedData,procMethods,userInfo);
					procTrailObj.put("IL", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
					if("UC".equalsIgnoreCase(procMethods[procMethods.length-1])) {
						procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
					}
				}
			}else if(procMethods.length > 2 && "ADR".equalsIgnoreCase(procMethods[2])) {
				// "ADR" uses the Rasa engine, whose whole reply is stored as itemCodeList.
				RasaAIEngine aiEngine = new RasaAIEngine();
				currentProcessMtd = "ADR";
				result = aiEngine.getItemCodeList(dataJsonStr,userInfo);
				currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
				JSONObject jsonItemCodes = new JSONObject(result);
				procTrailObj.put("ADR", aiEngine.getProcTrailObj());
				BaseLogger.log("3", null, null, " rasa result jsonItemCodes["+jsonItemCodes+"]");
				extractedData.put("itemCodeList", jsonItemCodes);

				if(procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {
					ItemLookUp itemLookup = new ItemLookUp();
					extractedData = itemLookup.itemCodeLookUp(extractedData,procMethods,userInfo);
					procTrailObj.put("IL", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
					if("UC".equalsIgnoreCase(procMethods[procMethods.length-1])) {
						procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail,""));
					}
				}

			}

			// The returned JSON carries the settings used; after a template match these are the
			// identified entity's values.
			if(docTypeProcObj != null) {
				extractedData.put("doc_type",E12GenericUtility.checkNull( docTypeProcObj.optString("doc_type")));
				extractedData.put("ent_type", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_type")));
				extractedData.put("ent_code", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")));
				extractedData.put("ent_name", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_name")));
				extractedData.put("file_type", E12GenericUtility.checkNull(docTypeProcObj.optString("file_type")));
				extractedData.put("proc_mtd", E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd")));
				extractedData.put("proc_instr", E12GenericUtility.checkNull(docTypeProcObj.optString("proc_instr")));
			}
			
			setProcStatus("C");
			extData=String.valueOf(extractedData);
		}else{
			// On a non-success status the raw response is kept in the trail as the error and
			// extData stays "".
			procTrailObj.put(procMethods[0], docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail,result));
			setProcStatus("E");
			BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "Error occurred while extracting data ["+jsonObject.get("error")+"]");
		}
			

		} catch (Exception ex) {
			// The failure is recorded under the step that was running; a failure while recording
			// is ignored so the status is still set to "E".
			try {
				procTrailObj.put(currentProcessMtd, docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail,genericUtility.writePrintStacktrace(ex)));
			} catch (Exception e) {}
			extData = "";
			setProcStatus("E");
			BaseLogger.log("0", null, "InvoiceReader.readInvoice()", "Exception in readInvoice : " + ex);
			
		}
		// Reached on every path except the two early returns, so the trail reflects all steps
		// recorded so far.
		setDocProcTrailData(procTrailObj.toString());
		BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "Extracted data : [" + extData + "]");
		return extData;
	}

	
	
	/**
	 * Returns null when no extraction services are configured; a missing DATA_EXTRACTOR entry
	 * makes the map lookup below throw.
	 */
	public   String getDataExtractorServiceURL() {

		String dataExtractorServiceURL= null;
	
		Map<String, Map<String,String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
		
		BaseLogger.log("3",null,null, "InvoiceReader readInvoice() getDataExtractorServiceURL pythonServicesMap::"+pythonServicesMap);
		
		if(pythonServicesMap != null) {
		
			Map<String,String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
			
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));/*port can be optional*/
					
			String path = proteusSenseServiceDetails.get("ENDPOINT");
			dataExtractorServiceURL =  String.format("%s://%s%s/%s", protocol,host,port,path);
		}	
		
		return dataExtractorServiceURL;
	}
	
}
