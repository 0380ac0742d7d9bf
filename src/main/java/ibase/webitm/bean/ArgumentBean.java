package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ArgumentEJB;
import ibase.webitm.ejb.ArgumentRemote;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArgumentBean
{
	protected InitialContext ctx = null;
	ArgumentEJB argument = null;
	public String objName;
	public String objContext;
	public String pContext;

	public ArrayList argFieldNameList = null;
	public ArrayList argDisplayNameList = null;
	public ArrayList argTypeList = null;
	public ArrayList physicalNameList = null;
	public ArrayList displayNameList = null;
	public ArrayList defaultValueList = null;
	private ArrayList userFilterTypeList = null;
	public String periodCode = "";
	public String dispDateFormat = "";
	public String userInfo;

	/**
	 * argFieldNameList, defaultValueList and userFilterTypeList stay null until createXmlVals or
	 * setColumnsInfo fills them.
	 */
	public ArgumentBean()
	{
		this.argDisplayNameList = new ArrayList();
		this.argTypeList = new ArrayList();
		this.physicalNameList = new ArrayList();
		this.displayNameList = new ArrayList();
	}
	public void setUserInfo(String userInfo)
	{
		this.userInfo=userInfo;
	}
	/**
	 * The parameter is ignored; this returns the stored userInfo string.
	 */
	public String getUserInfo(String userInfo)
	{
		return this.userInfo;
	}
	/**
	 *This function is a setter method sets name of object to get arguments
	 *@param objName Name of the object to get arguments for
	 */
	public void setObjName(String objName)
	{
		this.objName = objName;
	}
	/**
	 *This function is a getter method to retrieve the name of object to get arguments
	 *@return name of object
	 */
	public String getObjName()
	{
		return objName;
	}

	public void setObjContext(String objContext)
	{
		this.objContext = objContext;
	}

	public String getObjContext()
	{
		return objContext;
	}

	public void setPContext(String pContext)
	{
		this.pContext = pContext;
	}

	public String getPContext()
	{
		return pContext;
	}
	public ArrayList getArgFieldNameList()
	{
		return argFieldNameList;
	}

	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the argument display names.
	 *@return ArrayList of argument display names
	 */
	public ArrayList getArgDisplayNameList()
	{
		return argDisplayNameList;
	}
	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the argument column types.
	 *@return ArrayList of argument column types
	 */
	public ArrayList getArgTypeList()
	{
		return argTypeList;
	}
	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the column physical names.
	 *@return ArrayList of physical names
	 */
	public ArrayList getPhysicalNameList()
	{
		return physicalNameList;
	}
	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the argument default values.
	 *@return ArrayList of default values
	 */
	public ArrayList getValueList()
	{
		return defaultValueList;
	}
	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the column display names.
	 *@return ArrayList of display names
	 */
	public ArrayList getDisplayNameList()
	{
		return displayNameList;
	}
	/**
	 *This function is a getter method to retrieve the display date format.
	 *@return date format
	 */
	public String getDispDateFormat()
	{
		return dispDateFormat;
	}
	/**
	 *This function is a getter method to retrieve the ArrayList object representation of the column types.
	 *@return ArrayList of column types
	 */
	public ArrayList getUserFilterTypeList()
	{
		return userFilterTypeList;
	}
	/**
	 *Gets the initial naming context.
	 *@return InitialContext
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();//for connecting to property file
			ctx = new InitialContext(appConnect.getProperty());//ctx using the connection properties
			return ctx;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getInitialContext :");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getInitialContext :");
			throw new ITMException(e);
		}
	}
	/**
	 *Gets the reference of the argument object, creating it on first use.
	 *@return Argument Ejb object
	 */
	private ArgumentRemote getArgument() throws ITMException
	{
		try
		{
			// Lazily creates one ArgumentEJB per bean and reuses it on later calls.
			if (this.argument == null)
			{
				if (this.ctx == null)
				{
					this.ctx = getInitialContext();//gets the application context
				}
				this.argument=new ArgumentEJB();
			}
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getArgument :==>\n" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getArgument :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return this.argument;		
	}
	/**
	 *Returns a pre filled-in argument string in XML format for the current object.
	 *@return Arguments XML string
	 */
	public String getArguments() throws ITMException
	{
		String argXMLStr = "";
		try
		{
			// Requires objName to have been set through setObjName.
			argXMLStr = getArgument().getArguments(this.objName);
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getArguments :==>In getting argument XML String\n" + itme);
			argXMLStr = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getArguments :==>In getting argument XML String\n" + e);
			argXMLStr = null;
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"[ArgumentBean]argXMLStr :\n" + argXMLStr);
		return argXMLStr;
	}
	/**
	 *Returns a list holding the period codes, from dates and to dates, in that order.
	 */
	public ArrayList getPerioInfoList() throws ITMException
	{
		ArrayList periodInfoList = null;
		try
		{
				periodInfoList = new ArrayList();
				// The user info string is parsed into a fresh bean here, and the EJB receives the
				// whole bean.
				UserInfoBean userInfo = new UserInfoBean(this.userInfo);
				String periodInfoXML = getArgument().getPeriodInfo(userInfo);

				ArrayList periodCodeList = new ArrayList();
				ArrayList fromDateList = new ArrayList();
				ArrayList toDateList = new ArrayList();
				
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString(periodInfoXML);
				// Side effect: stores the first DEFAULT_CODE value in periodCode, which
				// getPrdCode() later returns. If DEFAULT_CODE is absent, item(0) is null and the
				// resulting exception is rethrown as ITMException.
				periodCode = doc.getElementsByTagName("DEFAULT_CODE").item(0).getFirstChild().getNodeValue();
				
				// Each PERIOD child adds to a list only when its tag is present, so the three
				// lists line up by index only if every PERIOD has exactly one CODE, FR_DATE and
				// TO_DATE.
				NodeList periodNodeList = doc.getElementsByTagName("PERIOD");
				Node periodNode;
				NodeList periodList;
				Node currChild;
				String currFromDateString;
				String currToDateString;
				int periodNodeListLength = periodNodeList.getLength();
				
				
				// getElementsByTagName also matches PERIOD elements at any depth, not only direct
				// children of the root.
				for(int ctr = 0; ctr < periodNodeListLength; ctr++)
				{
					periodNode = periodNodeList.item(ctr);
					
					periodList = periodNode.getChildNodes();

					for(int dCtr = 0; dCtr < periodList.getLength(); dCtr++)
					{
						currChild = periodList.item(dCtr);
						
						// Tag names are matched ignoring case, so "code" and "Code" count the same
						// as "CODE".
						if(currChild.getNodeName().equalsIgnoreCase("CODE"))
						{
							periodCodeList.add(currChild.getFirstChild().getNodeValue());
						 }
						else if(currChild.getNodeName().equalsIgnoreCase("FR_DATE"))
						{
								// Dates arrive in the application format and are stored in the
								// display format, the same format createXmlVals records in
								// dispDateFormat.
								currFromDateString = genericUtility.getValidDateString(currChild.getFirstChild().getNodeValue(), genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
							    fromDateList.add(currFromDateString);
						}
						else if(currChild.getNodeName().equalsIgnoreCase("TO_DATE"))
						{
							    currToDateString = genericUtility.getValidDateString(currChild.getFirstChild().getNodeValue(), genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
								toDateList.add(currToDateString);
						}
					}
				}
				
				// Order is fixed: index 0 holds codes, 1 holds from-dates and 2 holds to-dates,
				// and callers read them by position.
				periodInfoList.add(periodCodeList);
				periodInfoList.add(fromDateList);
				periodInfoList.add(toDateList);
	return periodInfoList;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getPerioInfoMap :==>\n" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getPerioInfoMap :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 *This function returns the period code if the last argument is a date or datetime
	 *@return period code
	 */
	public String getPrdCode() throws ITMException
	{
		String prdCode = "", name = "",type="";
		try
		{
			String argXMLStr = getArgument().getArguments(this.objName);
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document doc = genericUtility.parseString(argXMLStr);
			NodeList nlFormAlarg = doc.getElementsByTagName("FORMALARG");
			// Every FORMALARG overwrites prdCode, so only the last argument decides the result;
			// earlier date arguments have no effect.
			for (int iTot = 0; iTot < nlFormAlarg.getLength(); iTot++)
			{
				Node ndFormAlarg = nlFormAlarg.item(iTot);
				name = ndFormAlarg.getAttributes().getNamedItem("name").getNodeValue();
				type = ndFormAlarg.getAttributes().getNamedItem("javatype").getNodeValue();
				if(type.equalsIgnoreCase("datetime") || type.equalsIgnoreCase("date")){
					// periodCode is filled only by getPerioInfoList(); if that has not run, this
					// returns the empty string even for a date argument.
					prdCode = periodCode;
				}
				else{
					prdCode = "";
				}
		}
	}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getPrdCode :==>\n" + itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getPrdCode :==>\n" + e);
			throw new ITMException(e);
		}
		return prdCode;
	}

	/**
	 *This function is used to split an XML String into arraylists containing arguments' field names, names, types and default values.
	 *@param xmlStr arguments XML String
	 */
	public void createXmlVals(String xmlStr) throws ITMException
	{
		String fieldName = null;
		String name = null;
		String type = null;
		ArrayList lFieldNameList = new ArrayList();
		ArrayList lNameList = new ArrayList();
		ArrayList lTypeList = new ArrayList();
		ArrayList lValueList = new ArrayList();
		
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document doc = genericUtility.parseString(xmlStr);
			NodeList nlFormAlarg = doc.getElementsByTagName("FORMALARG");
			int size = nlFormAlarg.getLength();
			Node ndFormAlarg, valueNode;
			for (int iTot = 0; iTot < size; iTot++)
			{
				ndFormAlarg = nlFormAlarg.item(iTot);
				// field_name, name and javatype are required; if one is missing, getNamedItem
				// returns null and the failure is rethrown as ITMException.
				fieldName = ndFormAlarg.getAttributes().getNamedItem("field_name").getNodeValue();
				name = ndFormAlarg.getAttributes().getNamedItem("name").getNodeValue();
				type = ndFormAlarg.getAttributes().getNamedItem("javatype").getNodeValue();
				// dispDateFormat is set only when some argument is a date or datetime; otherwise
				// it keeps its earlier value, which starts as "".
				if(type.equalsIgnoreCase("datetime") || type.equalsIgnoreCase("date"))
				{
					dispDateFormat = genericUtility.getDispDateFormat();
				}
				lFieldNameList.add(fieldName);
				lNameList.add(name);
				lTypeList.add(type);
				// The default value is read as the text inside the first child element of
				// FORMALARG. An empty or missing child gives "", so the four lists always stay the
				// same length.
				valueNode = ndFormAlarg.getFirstChild();
				if(valueNode==null || valueNode.getFirstChild()==null){
					lValueList.add("");
				}
				else{
					lValueList.add(valueNode.getFirstChild().getNodeValue());
				}
			}
			// The fields are replaced only after every argument has parsed, so a failure partway
			// leaves the previous lists unchanged.
			this.argFieldNameList = lFieldNameList;
			this.argDisplayNameList = lNameList;
			this.argTypeList = lTypeList;
			this.defaultValueList = lValueList;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getXmlVals :==>\n" + itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getXmlVals :==>\n" + e);
			throw new ITMException(e);
		}
		return;
	}
	/**
	 *This function splits the String returned by the getColumnsInfo() method
	 *into the physical names, display names and types of the
	 *given object's columns.
	 */
	public void setColumnsInfo() throws ITMException
	{
		String sPhyName = null;
		String sDispName = null;
		String allNamesStr = null;
		ArrayList lPhyNameList = new ArrayList();
		ArrayList lDispNameList = new ArrayList();
		String type = null;
		ArrayList colNameTypeList = new ArrayList();
		E12GenericUtility genericUtility = new E12GenericUtility();
		try
		{
			allNamesStr = getArgument().getColumnsInfo(this.objName);
			// The columns string is a run of COLINFO fragments with no single root, so it is
			// wrapped in Root to make it one parsable document.
			Document doc = genericUtility.parseString("<Root>" + allNamesStr + "</Root>");
			NodeList nlColInfo = doc.getElementsByTagName("COLINFO");
			int size = nlColInfo.getLength();
			Node ndColInfo;
			for (int i = 0; i < size; i++)
			{
				ndColInfo = nlColInfo.item(i);
				sPhyName = ndColInfo.getAttributes().getNamedItem("physicalName").getNodeValue();
				sDispName = ndColInfo.getAttributes().getNamedItem("displayName").getNodeValue();
				type = ndColInfo.getAttributes().getNamedItem("type").getNodeValue();
				lPhyNameList.add(sPhyName);
				lDispNameList.add(sDispName);
				colNameTypeList.add(type);
			}

			// The three lists are assigned together after the loop, so they stay index-aligned and
			// are never left partly updated when an exception is thrown.
			this.physicalNameList = lPhyNameList;
			this.displayNameList = lDispNameList;
			this.userFilterTypeList = colNameTypeList;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :setColumnsInfo :==>\n" + itme.toString());
			throw itme;
		}
		catch (Exception ex)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :setColumnsInfo :==>\n" + ex.toString());
			throw new ITMException(ex);
		}
	}
	/**
	 *This function is called to retrieve the access where clause
	 *@param name of the object, profile id, userInfo bean
	 *@return String
	 */
	public String getAccFilt(String objName, String profileID, UserInfoBean userInfo) throws ITMException
	{
		String accFilt = null;
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			// A new DBAccessEJB is used for each call, so nothing is shared between calls.
			accFilt = dbAccess.getAccFilt(objName, profileID,userInfo);
			dbAccess = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentBean :getAccFilt :==>\n" + itme.toString());
			throw itme;
		}
		catch (Exception ex)
		{
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentBean :getAccFilt :==>\n" + ex.toString());
			throw new ITMException(ex);
		}
		return accFilt;
	}	
	/**
	 *This function prepares the popUp by calling the popUp bean
	 *with the parameters passed to this function.
	 *The popUp string returned by the popUp bean is returned from here.
	 *@param Name of the field for which popUp is required, module's name, page context,
	 *transaction database
	 *@return popUp string
	 */
	public String getFieldPopUpXML(String fieldName, String modName, String pageContext,String transDB) throws ITMException
	{

		BaseLogger.log("2",null,null,"[ArgumentBean]Getting PopUp XML string for pageContext :" + pageContext + ": fieldName :" + fieldName	+ ": modName :" + modName + ":");

		String popUpInfoString = "";
		try
		{
			// The context is set up before the popup work for consistency with getArgument(),
			// though PopUpEJB is built directly here as well.
			if (ctx == null)
			{
				ctx = getInitialContext();//gets the application context
				
			}
			BaseLogger.log("3",null,null,"[ArgumentBean]Looking Up for PopUp EJB ......");
			PopUpEJB popUp =  new PopUpEJB();
			// pageContext must be a decimal integer string; a NumberFormatException is wrapped as
			// ITMException.
			int pgContext = Integer.parseInt(pageContext);
			BaseLogger.log("3",null,null,"[ArgumentBean]Calling PopupEJB's createPopUpList() method--->");

			// createPopUpList must run before getFieldPopUpString, which reads the list built for
			// this transaction database.
			popUp.createPopUpList(transDB);
			BaseLogger.log("3",null,null,"[ArgumentBean]Calling PopupEJB's getFieldPopUpString() method--->");
			popUpInfoString = popUp.getFieldPopUpString(fieldName, modName ,pgContext);

			popUp = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ArgumentBean :getFieldPopUpXML :==>\n" + itme.getMessage());
			popUpInfoString = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ArgumentBean :getFieldPopUpXML :==>\n" + e.getMessage());
			popUpInfoString = null;
			throw new ITMException(e);
		}
		return popUpInfoString;
	}
	/**
	 *Returns the window name of the current object.
	 *@param userInfo user information bean
	 *@return window name
	 */
	public String getWinName(UserInfoBean userInfo) throws ITMException
	{
		String windowName = "";
		try
		{
			windowName = getArgument().getWinName(this.objName, userInfo);

		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentBean :getWinName :==>In getting getWinName XML String\n" + itme);
			windowName = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentBean :getWinName :==>In getting getWinName XML String\n" + e);
			windowName = null;
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo,null,"[ArgumentBean]argXMLStr :\n" + windowName);
		return windowName;
	}
	/**
	 *Returns a pre filled-in argument string in XML format for the current object,
	 *using the user's transaction database when one is set.
	 *@param userInfo user information bean
	 *@return Arguments XML string
	 */
	public String getArguments(UserInfoBean userInfo) throws ITMException
	{
		
		// userInfo must not be null; it is dereferenced before the try block, so a
		// NullPointerException is thrown unwrapped rather than as ITMException.
		String transDB = userInfo.getTransDB();
		String argXMLStr = "";
		BaseLogger.log("2",userInfo,null,"transDB in getArguments(UserInfoBean userInfo) "+transDB);
		try
		{
			// A null or blank transaction database falls back to the object-only lookup, the same
			// one used by getArguments().
			if(transDB!=null&& transDB.trim().length()>0)
			{
				argXMLStr = getArgument().getArguments(this.objName,userInfo);	
			}
			else
			{
				argXMLStr = getArgument().getArguments(this.objName);
			}
						
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentBean :getArguments :==>In getting argument XML String\n" + itme);
			argXMLStr = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentBean :getArguments :==>In getting argument XML String\n" + e);
			argXMLStr = null;
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo,null,"[ArgumentBean]argXMLStr :\n" + argXMLStr);
		return argXMLStr;
	}
}
