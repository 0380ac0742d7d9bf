/*
 * Serves pop-up help data for a form field, as XML by default or as JSON when OUTPUT_FORMAT is
 * JSON. Both paths read KEYSTRING, a list of field references, and turn each reference into a
 * value. They pass the values with FIELDNAME to PopUpBean and print its output to the response.
 * The XML path can also take values of other forms from the detail XML held by the editor's
 * stateful object in the session, located through getDetailDomData. The XML path needs the
 * USER_INFO session attribute, while the JSON path writes an empty body without it.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12TransEditorCoreModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.PopUpBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PopupDataServlet extends HttpServlet {
	private static final long 	serialVersionUID	= 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		BaseLogger.log("2", null, null, "XXXXXXXXXXXXXXXXXXXXXX[ SearchListServlet ]XXXXXXXXXXXXXXXXXXXX");
		
		try {
			// The encoding is set before any parameter is read, so values are decoded with
			// CommonConstants.ENCODING.
			request.setCharacterEncoding(CommonConstants.ENCODING);
			
			String opFormat = request.getParameter("OUTPUT_FORMAT");
			BaseLogger.log("2", null, null, "OUTPUT_FORMAT[" + opFormat + "]");
			if("JSON".equalsIgnoreCase(opFormat)){
				getPophelpJSON(request, response);
			}else{
				getPophelpXML(request, response);				
			}
			
		} catch (ITMException itme) {
			itme.printStackTrace();
			try {
				String itmExpMsg = itme.getMessage();
				response.setHeader("Cache-Control", "no-cache");
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			} catch (Exception ex) {
				ex.printStackTrace();			}
		}
	}

	private void getPophelpXML(HttpServletRequest request, HttpServletResponse response) throws ServletException, ITMException
	{
		
		try {
			String objName = null;

			// The OBJ_NAME request parameter takes precedence, and the session attribute is the
			// fallback when the parameter is absent.
			if ((request.getParameter("OBJ_NAME") != null)

					&& (request.getParameter("OBJ_NAME") != request.getSession().getAttribute("OBJ_NAME"))) {
				objName = request.getParameter("OBJ_NAME");
			} else {
				objName = (String)request.getSession().getAttribute("OBJ_NAME");
			}

			String fieldName = request.getParameter("FIELDNAME");

			// FIELDNAME must be present; if it is missing, this trim throws and the request ends
			// in a ServletException.
			fieldName = fieldName.trim();

			StringTokenizer st = null;
			String[] parameters = null;
			String keyString = request.getParameter("KEYSTRING");

			String xmlString = "";
			String allDetailXML = "";
			String coreMdlId = request.getParameter("CORE_MDL_ID");
			// Concatenating with an empty string turns a missing CORE_MDL_ID into the text null
			// rather than a null reference.
			String editorId = "" + coreMdlId;
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String user = userInfo.getLoginCode();
			// The detail XML is fetched first and parsed only when it is non-empty, so
			// allDetailDom stays null when the session holds no editor state.
			allDetailXML = getDetailDomData(request, editorId, user);
			
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			String formNo = checkNull(request.getParameter("FORM_NO"));
			Document allDetailDom = null;
			if(allDetailXML != null && allDetailXML.length() > 0){
				allDetailDom = e12GenericUtility.parseString(allDetailXML);
			}
			String nodevalue ="";
			// The context defaults to form 1 and carries over between tokens, so a token without a
			// dot uses the context of the token before it.
			String objcontext = "1";
			if (keyString != null && keyString.length() > 0)
			{
				// The first character of KEYSTRING is dropped before splitting on colons. For
				// example, :2.item_code:2.site_code gives the two tokens 2.item_code and
				// 2.site_code.
				keyString = keyString.substring(1).trim();
				st = new StringTokenizer(keyString, ":");
			}
			// With zero or one token, the single value is always read from the request, under the
			// name after the dot if there is one, with no detail DOM lookup.
			if ((st == null) || (st.countTokens() <= 1))
			{
				parameters = new String[1];
				if (keyString != null && keyString.indexOf(".") != -1)
				{
					objcontext = keyString.substring(0, keyString.indexOf("."));
					keyString = keyString.substring(keyString.indexOf(".")+1);
					{
						parameters[0] = request.getParameter(keyString);
					}
				}
				else
				{
					parameters[0] = request.getParameter(keyString);
				}
			}
			else
			{
				parameters = new String[st.countTokens()];
				int ctr = 0;
				while (st.hasMoreTokens())
				{
					String curToken = st.nextToken();					
					nodevalue="";
					if (curToken.indexOf(".") != -1)
					{
						objcontext = curToken.substring(0,	curToken.indexOf("."));
						curToken = curToken.substring(curToken.indexOf(".")+1);
					}
					// Everything from the first comma on is cut off, so item_code,descr looks up
					// item_code.
					curToken = (curToken.indexOf(",") != -1) ? curToken.substring(0, curToken.indexOf(",")) : curToken;
					BaseLogger.log("3", userInfo, editorId, "curToken: " + curToken);
					NodeList detailNodeList = null;
					// Context 0 is treated as form 1.
					if(objcontext !=null && objcontext.length() > 0  && objcontext.equalsIgnoreCase("0"))
					{
						objcontext="1";
					}
					BaseLogger.log("3", userInfo, editorId, "objcontext:[" + objcontext +"]--formno [" + formNo +"]");
					// Values of the current form come from the request, other forms from the detail DOM
					if(objcontext.equalsIgnoreCase(formNo))
					{
						nodevalue =  request.getParameter(curToken);
						BaseLogger.log("3", userInfo, editorId, "nodevalue if form = objcontxt ["+ nodevalue +"]");
					}
					else
					{
						// Looks in the first DetailN element, N being the context, for a child
						// whose tag matches the token ignoring case, and takes its text. When
						// nothing matches, the value stays an empty string rather than null.
						if(allDetailDom != null){
							detailNodeList  = allDetailDom.getElementsByTagName("Detail" + objcontext);
							if(detailNodeList != null){
								Node detailNode = detailNodeList.item(0);
								if(detailNode != null){
									detailNodeList = detailNode.getChildNodes();
									BaseLogger.log("3", userInfo, editorId, "observNode.getLength()-"+ detailNodeList.getLength());
									for(int cnt =0; cnt < detailNodeList.getLength(); cnt++ )
									{
										detailNode = detailNodeList.item(cnt);
										if(detailNode.getFirstChild() != null && detailNode.getNodeName().equalsIgnoreCase(curToken))
										{
											nodevalue = detailNode.getFirstChild().getNodeValue();
											BaseLogger.log("3", userInfo, editorId,"nodevalue----"+nodevalue); 
											break;
										}
									}
								}
							}
						}
					}
					// Values keep the order of the tokens in KEYSTRING, which is the order
					// PopUpBean receives them in.
					parameters[ctr] = nodevalue;
					ctr++;
				}
			}
			PopUpBean popUpBean = new PopUpBean(userInfo);
			popUpBean.setObjName(objName);

			// The third argument is empty on the XML path, while the JSON path passes the BI flag
			// in that position.
			xmlString = popUpBean.getPopUpXML(fieldName, parameters, "");

			PrintWriter out = response.getWriter();
			out.println(xmlString);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}

	}

	private void getPophelpJSON(HttpServletRequest request, HttpServletResponse resp) throws ServletException, ITMException
	{
		
		try {
			// Without USER_INFO in the session, no lookup is made and an empty line is written.
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String jsonString = "";
			if(userInfo != null)
			{
				// checkNull makes these parameters non-null, so a missing KEYSTRING becomes an
				// empty string.
				String objName = checkNull(request.getParameter("OBJ_NAME"));
				String fieldName = checkNull(request.getParameter("FIELDNAME"));
				
				String keyString = checkNull(request.getParameter("KEYSTRING"));
				String isBiPophelp = checkNull(request.getParameter("IS_BI_POPHELP"));
				System.out.println(" INside getPophelpJSON isBiPophelp "+ isBiPophelp);
				StringTokenizer st = null;
				String[] parameters = null;
				System.out.println(" INside getPophelpJSON keyString ["+ keyString + "]");
				// In BI mode KEYSTRING is split on commas and keeps its first character. Otherwise
				// the first character is dropped and the rest is split on colons, as on the XML
				// path. An empty key outside BI mode leaves st null.
				if("true".equalsIgnoreCase(isBiPophelp)){
					st = new StringTokenizer(keyString, ",");
				}else if (keyString.length() > 0){
					keyString = keyString.substring(1).trim();
					st = new StringTokenizer(keyString, ":");
				}
				// A single key is read from the request under its name after any dot, without
				// upper-casing even in BI mode.
				if ((st == null) || (st.countTokens() <= 1))
				{
					parameters = new String[1];
					if (keyString != null && keyString.indexOf(".") != -1)
					{
						keyString = keyString.substring(keyString.indexOf(".")+1);
						parameters[0] = request.getParameter(keyString);
					}
					else
					{
						parameters[0] = request.getParameter(keyString);					
					}
				}
				else
				{
					parameters = new String[st.countTokens()];
					int ctr = 0;
					String curToken = "";
					while (st.hasMoreTokens())
					{
						curToken = st.nextToken();					
						// Only the request is consulted here, so any context before a dot is
						// discarded.
						if (curToken.indexOf(".") != -1)
						{
							curToken = curToken.substring(curToken.indexOf(".")+1);
						}
						curToken = (curToken.indexOf(",") != -1) ? curToken.substring(0, curToken.indexOf(",")) : curToken;
						// In BI mode a token such as 1:item_code keeps only the part after the
						// colon and is read as the request parameter ITEM_CODE. Outside BI mode
						// the name is used as given.
						if("true".equalsIgnoreCase(isBiPophelp)){
							curToken = (curToken.indexOf(":") != -1) ? curToken.substring(curToken.indexOf(":")+1) : curToken;
						}
						BaseLogger.log("3", userInfo, null, "curToken: " + curToken);
						if("true".equalsIgnoreCase(isBiPophelp)){
							if(parameters[ctr]==null){
								BaseLogger.log("3", userInfo, null, "curToken in caps["+ curToken.toUpperCase() +"]");
								parameters[ctr] =  request.getParameter(curToken.toUpperCase());
							}
						}else{
							parameters[ctr] = request.getParameter(curToken);
						}
						ctr++;
					}
				}
				BaseLogger.log("3", userInfo, null,	"parameters : ["+  Arrays.toString(parameters) +"]" );
				PopUpBean popUpBean = new PopUpBean(userInfo);
				popUpBean.setObjName(objName);
				
				jsonString = popUpBean.getPopUpJSON(fieldName, parameters,isBiPophelp);
			}
			
			BaseLogger.log("3", userInfo, null,	"jsonString : ["+  jsonString +"]" );
			PrintWriter out = resp.getWriter();
			out.println(jsonString);
		} catch (ITMException ex) {
			// An ITMException is wrapped in a new ITMException, which doPost turns into a text
			// reply.
			ex.printStackTrace();
			throw new ITMException(ex);
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	
	/**
	 * Treats null and the literal text null, in any case, as empty, and trims every other value.
	 */
	private String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input))
			input = "";
		return input.trim();
	}
	
	/**
	 * Finds the editor's stateful object in the session and returns its detail XML. It returns
	 * null when none is found or when any exception occurs.
	 */
	private String getDetailDomData(HttpServletRequest request,String editorId, String user)
	{
		HttpSession sess = null;
		String retXMLStr = null;
		try {
			sess = request.getSession();
			
			BaseLogger.log("3", null, editorId, "In getDetailDomData");
			String tempEditorID = editorId;
			// Two session keys are tried. Editor id plus login code (for example E1 and ADMIN give
			// E1ADMIN) is used for a MasterStatefulRemote or an E12TransEditorCoreModel, and the
			// bare editor id for an ITMTransactionCoreModel. The first match in this order wins.
			editorId = editorId + user;
			MasterStatefulRemote masterRem = null;
			if (sess.getAttribute(editorId) instanceof MasterStatefulRemote) {
				masterRem = (MasterStatefulRemote) sess.getAttribute(editorId);
			} else if (sess.getAttribute(tempEditorID) instanceof ITMTransactionCoreModel) {
				ITMTransactionCoreModel transactionCoreModel = (ITMTransactionCoreModel) sess.getAttribute(tempEditorID);
				if (transactionCoreModel != null)
					masterRem = transactionCoreModel.getMasterStateful();
			} else if (sess.getAttribute(editorId) instanceof E12TransEditorCoreModel) {
				E12TransEditorCoreModel transEditorCoreModel = (E12TransEditorCoreModel) sess.getAttribute(editorId);
				if (transEditorCoreModel != null)
					masterRem = transEditorCoreModel.getMasterStateful();
			}
	
			if (masterRem != null) {
				BaseLogger.log("3", null, editorId,"Inside getAutoSearchDomData of E12EditorHadler line no 308");
				retXMLStr = masterRem.getDetailDomData();
				BaseLogger.log("3", null, editorId,"Inside retXMLStr of popupdataservlet[" + retXMLStr+ "]");
			}
		} catch (Exception e) {
			retXMLStr = null;
			BaseLogger.log("0", null, editorId,"Exception :popupdataservlet :getChangedData :==>" + e.getMessage());
		}
		return retXMLStr;
	}
}
