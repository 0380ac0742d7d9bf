package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.ejb.Local;
import javax.ejb.Remove;

/**
 * This bean provides schedule information retrieval handler to the client
 */
@Local
public interface ScheduleInfoLocal {

	/**
	 * returns XML string representing specified schedule information
	 * @param schName schedule name
	 */
	public String getScheduleModelStr(String schName) throws RemoteException, BaseException;


	/**
	 * Returns schedule model information for the specified scheduler as a string.
	 */
	public String getScheduleModelDetail(String schName) throws RemoteException, BaseException;

	/**
	 * return schedule model information for specified scheduler
	 * @param schName schedule name
	 * @return schedule model information
	 */
	public ScheduleModel getScheduleModel(String schName) throws	RemoteException, BaseException;

	/**
	 * returns all registered schedule names
	 * @param streamType string for represent scheduler type currently not in use
	 * @return all registered schedule names
	 */
	public ArrayList getAllScheduleNameList(String streamType) throws RemoteException, BaseException;

	/**
	 * returns all registered schedule names
	 * @return all registered schedule names
	 */
	public ArrayList getAllScheduleNameList() throws RemoteException, BaseException;

	/**
	 * Returns information on all schedules as a single string.
	 */
	public String getAllSchedule() throws RemoteException, BaseException;


	/**
	 * returns all registered schedule names after scheduler registration
	 * @param streamType string for represent scheduler type currently not in use
	 * @return all registered schedule names after registration
	 */
	public String getSchedulesNameAfterReg(String streamType) throws RemoteException, BaseException;

	/**
	 * returns all registered schedule names after scheduler registration
	 * @param streamType string for represent scheduler type currently not in use
	 * @param userInfo logged in user information for current session
	 * @return all user defined schedule names after registration as String
	 */
	public String getSchedulesNameAfterReg(String streamType,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * returns all user defined schedule names after scheduler registration
	 * @param streamType string for represent scheduler type currently not in use
	 * @return all user defined schedule names after scheduler registration as a list
	 */
	public ArrayList getUserDefScheduleNameList(String streamType) throws RemoteException, BaseException;

	/**
	 * Registers a scheduler in SchedulePool with the name passed as parameter
	 * @param schName scheduler name
	 * @return String representing only scheduler name registered
	 */
	public String registerSchedule(String schName) throws RemoteException, BaseException;

	/**
	 * Registers a scheduler in SchedulePool with the name passed as parameter
	 * @param schName scheduler name
	 * @param userInfo logged in user information for current session
	 * @return String representing only scheduler name registered with constructor as loggedin user
	 */
	public String registerSchedule(String schName,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * Registers a scheduler in SchedulePool with the name and specified schedule passed as parameter
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @return String representing earlier added scheduler name
	 */
	public String registerSchedule(String schName, String scheduleTbl) throws RemoteException, BaseException;

	/**
	 * Registers a scheduler in SchedulePool with the name and specified schedule passed as parameter
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @param userInfo logged in user information for current session
	 * @return String representing earlier added scheduler name
	 */
	public String registerSchedule(String schName, String scheduleTbl,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * updates already registered scheduler by replacing schedule name to scheduler object mapping
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @return String representing scheduler name
	 */
	public String updateSchedule(String schName, String scheduleTbl) throws RemoteException, Exception;

	/**
	 * updates already registered scheduler by replacing schedule name to scheduler object mapping
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @param userInfo logged in user information for current session
	 * @return String representing scheduler name
	 */
	public String updateSchedule(String schName, String scheduleTbl,UserInfoBean userInfo) throws RemoteException, Exception;

	/**
	 * Deletes a scheduler in SchedulePool with the name passed as parameter
	 * @param schName scheduler name
	 * @return String representing scheduler name
	 */
	public String deleteSchedule(String schName) throws RemoteException, BaseException;

	/**
	 * Deletes a scheduler in SchedulePool with the name passed as parameter, on behalf of the
	 * logged in user.
	 */
	public String deleteSchedule(String schName,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * Deletes a scheduler in SchedulePool based on <b>scheduleType</b> passed as parameter
	 * and also removes data if there is in database for particular schedular
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @return String representing scheduler name
	 */
	public String deleteSchedule(String schName, String scheduleTbl) throws RemoteException, BaseException;

	/**
	 * Deletes a scheduler in SchedulePool based on <b>scheduleType</b> passed as parameter
	 * and also removes data if there is in database for particular schedular
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @param userInfo logged in user information for current session
	 * @return String representing scheduler name
	 */
	public String deleteSchedule(String schName, String scheduleTbl,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * updates scheduler status in database after scheduler release
	 * @param schName scheduler name
	 * @param status schedule status admissible values are Running, Paused, Stopped, Exception
	 * @param conn connection handle through which status updation would take place
	 */
	public void updateScheduleStatus(String schName, String status, Connection conn) throws RemoteException, BaseException;

	/**
	 * updates scheduler status in database after scheduler release
	 * @param schName scheduler name
	 * @param status schedule status admissible values are Running, Paused, Stopped, Exception
	 * @param conn connection handle through which status updation would take place
	 * @param userInfo logged in user information for current session
	 */
	public void updateScheduleStatus(String schName, String status, Connection conn, UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * updates last fired status of scheduler on database when a scheduler hit its last fired methods
	 * @param schName scheduler name
	 * @exception <I>RemoteException</I> RemoteException
	 * @exception <I>BaseException</I> BaseException
	 */
	public void updateLastFiredOn(String schName) throws RemoteException, BaseException;

	/**
	 * parses database stored scheduler schedule details to <b>ScheduleModel</b> object
	 * @param schName scheduler name
	 * @return schedule model object parsed from schedule information retrieved from database
	 */
	public ScheduleModel parseForSchedule(String schName) throws RemoteException, BaseException;

	/**
	 * returns String containing all summary information for registered scheduler
	 * such information would include
	 * <b>SCH_ID,SCH_NAME,IDENTIFIER,STATUS,SERIALIZED_TABLENAME</b>
	 * @return String containing scheduler information summary
	 * @exception <I>RemoteException</I> RemoteException
	 * @exception <I>BaseException</I> BaseException
	 */
	public String getAllSchSummary() throws RemoteException, BaseException;

	/**
	 * returns String containing all summary information for registered scheduler from SCH_INFO TABLE
	 * such information would include
	 * <b>SCH_ID,SCH_NAME,IDENTIFIER,STATUS,SERIALIZED_TABLENAME</b>
	 * @param loginUserId login user id
	 * @return String containing scheduler information summary
	 * @exception <I>RemoteException</I> RemoteException
	 * @exception <I>BaseException</I> BaseException
	 */
	public String getAllSchSummary(String loginUserId) throws RemoteException, BaseException;

	/**
	 * returns String containing all serialized information for registered scheduler from SCH_INFO_REG TABLE
	 * @return String containing scheduler information serialized names
	 * @exception <I>RemoteException</I> RemoteException
	 * @exception <I>BaseException</I> BaseException
	 */
	public String getRegSchId() throws RemoteException, BaseException;

	/**
	 * updates the information in database for specified scheduler
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 */
	public void updateScheduleToDB(String schName, String scheduleTbl) throws RemoteException, BaseException;

	/**
	 * updates the information in database for specified scheduler
	 * @param schName scheduler name
	 * @param scheduleTbl schedule tbl name string in form of TABLENAME|FIELDNAME|VALUE
	 * @param userInfo logged in user information for current session
	 */
	public void updateScheduleToDB(String schName, String scheduleTbl,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * automates schedule for specified list of schedule passed as parameter and also updates database with schedule information
	 * @param loginUserId String representing login user id
	 * @param schName String passed as parameter to through which schedule needs to be set ,typically comma separated schedule Ids are sent
	 * @return XML string representing current state of scheduler pool
	 */
	public String automateSchedule(String loginUserId, String schName) throws RemoteException, BaseException;

	/**
	 * String[][] getScheduleInfo(String[] schNames);
	 * This method is used for getting the scheduler information
	 * from the SchedulePool object
	 * */
	public String[][] getScheduleInfo(String[] schNames) throws RemoteException, BaseException;

	/**
	 * This method is used for getting the scheduler information
	 * from the SCH_INFO_REG table for all the scheduler
	 */
	public String getAllScheduledFromDB() throws RemoteException, BaseException;

	/**
	 * This method is used for getting the scheduler information
	 * from the SCH_INFO_REG table for each and every scheduler
	 */
	public String getScheduledFromDB(String schId) throws RemoteException, BaseException;

	/**
	 * to close stateful session bean after its release
	 */
	@Remove
	public void stopSession();

	/**
	 * returns schedule names to be fired
	 * using XMLBuilder
	 * @return String representing schedule names to be fired
	 * @exception <I>RemoteException</I> RemoteException
	 * @exception <I>BaseException</I> BaseException
	 */
	public String getSchedulersToBeFired() throws RemoteException, BaseException;

	/**
	 * Updates the status of the named schedule without a caller-supplied connection. Status values
	 * follow the other updateScheduleStatus overloads.
	 */
	public void updateScheduleStatus(String scheduleName, String status) throws RemoteException, BaseException;

	/**
	 * Returns the model of the selected schedule as a string.
	 */
	public String getSelectedScheduleModel(String schName) throws RemoteException, BaseException;

	/**
	 * Same as getSelectedScheduleModel(String), for the logged in user in userInfo.
	 */
	public String getSelectedScheduleModel(String schName,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * Returns the selected schedule model as an object for the given schedule name and ssoObjId.
	 */
	public ScheduleModel getSelectedScheduleModel(String schName,String ssoObjId) throws RemoteException, BaseException;

	/**
	 * Updates the status of a selected schedule by name.
	 */
	public void updateSelectedScheduleStatus(String scheduleName, String status) throws RemoteException, BaseException;

	/**
	 * Same as updateSelectedScheduleStatus(String, String), for the logged in user in userInfo.
	 */
	public void updateSelectedScheduleStatus(String scheduleName, String status,UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * Parses the stored details of a selected schedule into a ScheduleModel object.
	 */
	public ScheduleModel parseSelecedSchedule(String schName) throws RemoteException, BaseException;

	/**
	 * Returns the stored information of the selected schedule with the given id.
	 */
	public String getSelScheduledFromDB(String schId) throws RemoteException, BaseException;

	/**
	 * Returns schedule information as a map that keeps insertion order. Unlike the other methods
	 * here, failures are reported as ITMException.
	 */
	LinkedHashMap getSchedulesInfoList()throws ITMException;

	/**
	 * Returns details of all schedules for the given identifier type as an unordered map, and
	 * throws ITMException on failure.
	 */
	HashMap getAllScheduleDetails(String identifierType)throws ITMException;
}
