/*
 * Issues a new enterprise code for a user and records it with a licence row.
 * generateEnterpriseCode checks the user id and passes it to callEXTWebService. That method either
 * builds the code locally through getEnterpriseCode or asks a remote REST service for it and
 * returns the response body. Locally, getEnterprise turns the next value of a database sequence
 * into a code. insertEnterpriseInDB then writes the ENTERPRISE row and its entp_users_licence row
 * on a fresh connection. Failures reach callers as ITMException.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;

public class UserEnterpriseEJB extends ActionHandlerEJB {
	
	/**
	 * Public entry point. A null userId is rejected with an ITMException before any service or
	 * database work, and the licence type is passed on unchecked. The returned string is whatever
	 * callEXTWebService produced: a code, an error string or the remote body.
	 */
	public String generateEnterpriseCode(String userId, String userLicType) throws ITMException {
		BaseLogger.log("2", null, null, "UserEnterpriseEJB called....");
		String responseMessage = "";
		try {
			if (userId != null) {
				responseMessage = callEXTWebService(userId, userLicType);
			} else {
				throw new ITMException(new Exception("User Id is null"));
			}
		} catch (ITMException e) {
			throw e;
		}
		return responseMessage;

	}

	/**
	 * Chooses between local generation and the remote call by comparing
	 * CommonConstants.TOMCAT_HOME with the licence host address, so the same method serves both
	 * the licence host and every other host.
	 */
	private String callEXTWebService(String userId, String userLicType) throws ITMException {
		BaseLogger.log("2", null, null, "Inside UserEnterpriseEJB::EXTWebService....");
		String returnValue = "";
		String LICENCE_AUTH_URL = "https://pilot.licensing.example";

		try {
			// TOMCAT_HOME is filled on first use so that the comparison below does not run against
			// an unset value.
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0) {
				CommonConstants.setIBASEHOME();
			}
			// On the licence host the code is generated locally, elsewhere the remote service is called
			if (CommonConstants.TOMCAT_HOME.equals("https://pilot.licensing.example")) {
				returnValue = getEnterpriseCode(userId, userLicType);
			} else {
				String EXT_SERVICEURI = "/ibase/rest/E12ExtService/getEnterpriseCode";
				EXT_SERVICEURI = LICENCE_AUTH_URL + EXT_SERVICEURI;
				BaseLogger.log("3", null, null, "[UserEnterpriseEJB]Service url :["+ EXT_SERVICEURI+"]");
				String APPLICATION_JSON = "application/json";
				// The remote service receives the user id as userId and the licence type as
				// usrLicType in the query string of a GET request.
				HttpRequest extServiceReq = Unirest.get(EXT_SERVICEURI)
					      .header("Content-Type",APPLICATION_JSON)
					      .queryString("userId",userId)               
					      .queryString("usrLicType",userLicType).getHttpRequest();
					      HttpResponse<String> extServiceResp = extServiceReq.asString();
					      // The HTTP status is only logged; the body becomes the result whatever
					      // the status is.
					      BaseLogger.log("3",null,null,"extServiceResp.getStatus()[" +
					      extServiceResp.getStatus()+"]");
					      BaseLogger.log("3",null,null,"extServiceResp.getBody()["+
					      extServiceResp.getBody()+"]");
					      String extServiceObj = extServiceResp.getBody().toString();
					      BaseLogger.log("3",null ,null,"extServiceObj["+extServiceObj+"]");
					      returnValue=extServiceObj.toString();

			}
		} catch (UnirestException urex) {
			System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + urex.getMessage());
			throw new ITMException(urex);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + e.getMessage());
			throw new ITMException(e);
		}

		return returnValue;
	}
	
	/**
	 * Builds a code with getEnterprise and stores it with insertEnterpriseInDB only when one was
	 * produced. The result is the new code, or the VTENTFAIL message text from ITMDBAccessEJB when
	 * no code came back. Any failure, including a failed insert, is rethrown as ITMException.
	 */
	public String getEnterpriseCode(String userId, String usrLicType) throws JSONException, ITMException {
		BaseLogger.log("2", null, null, "userId[" + userId + "]usrLicType[" + usrLicType + "]");
		String responseString = "";
		try {
			responseString = getEnterprise();
			// A null or blank code means the sequence read gave no value, so nothing is inserted.
			if (responseString == null || responseString.trim().length() == 0) {
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "VTENTFAIL";
				responseString = itmDbAccess.getErrorString("", msgNo, userId);
			} else {
				BaseLogger.log("3", null, null, "valid Request - insertEnterpriseInDB");
				insertEnterpriseInDB(userId, responseString, usrLicType);
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "responseString[" + responseString + "]");
		return responseString;
	}
	
	// Builds the enterprise code as "V" followed by the zero-padded next schema sequence value
	private String getEnterprise() throws Exception {
		System.out.println("***** In getEnterpriseCode Method ****");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String sql = "";
		String seqCount = "";
		String enterprise = null;
		String enterpriseCode = "V";

		try {
			// The sequence value is left-padded with zeros to nine characters, so a value of 42
			// becomes 000000042 and the code V000000042. Each call uses up one sequence value
			// whether or not the code is later stored.
			sql = "select lpad(to_char(schemaid_seq.nextval),9,'0') from dual";
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				seqCount = rs.getString(1);
			}

			// If the query returns no row, seqCount stays empty and the code is just V.
			enterprise = enterpriseCode + seqCount;
			System.out.println("enterprise::[" + enterprise + "]");
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				conn.close();
				conn = null;
			}
		}
		return enterprise;
	}

	/**
	 * Writes the new enterprise and its first licence line. Both rows use the same code, and the
	 * ENTERPRISE row is stamped with today's date, the user id as add and change user, and
	 * USER_REG as terminal.
	 */
	private void insertEnterpriseInDB(String userId, String entpCode, String userLicType) throws ITMException {
		PreparedStatement pstmt = null;
		Connection autConn = null;
		String sql = "";
		int liceUser = 5;

		try {
			{
				ConnDriver conDriver = new ConnDriver();
				autConn = conDriver.getConnectDB("Driver");
				Date currentDate = new Date(new java.util.Date().getTime());
				System.out.println("currentDate :" + currentDate);

				sql = "Insert into ENTERPRISE " + "(ENTERPRISE,ENTERPRISE_DESCR,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,"
						+ "CHG_USER,CHG_TERM) values (?,?,?,?,?,?,?,?)";
				pstmt = autConn.prepareStatement(sql);
				pstmt.setString(1, entpCode);
				// The description is set to the code itself.
				pstmt.setString(2, entpCode);
				pstmt.setDate(3, currentDate);
				pstmt.setString(4, userId);
				pstmt.setString(5, "USER_REG");
				pstmt.setDate(6, currentDate);
				pstmt.setString(7, userId);
				pstmt.setString(8, "USER_REG");

				pstmt.executeUpdate();
				pstmt.close();
				// Each insert is committed on its own, so if the licence insert fails the
				// ENTERPRISE row stays committed.
				autConn.commit();
				pstmt.close();
				pstmt = null;

				sql = "Insert into entp_users_licence " + "(ENTERPRISE,LINE_NO,USER_LIC_TYPE,LIC_USERS) values (?,?,?,?)";
				pstmt = autConn.prepareStatement(sql);
				pstmt.setString(1, entpCode);
				pstmt.setInt(2, 1);
				pstmt.setString(3, userLicType);
				pstmt.setInt(4, liceUser);

				pstmt.executeUpdate();
				pstmt.close();
				autConn.commit();
				pstmt.close();
				pstmt = null;

				autConn.close();
				autConn = null;
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :E12ExtService :insertEnterpriseInDB :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0", null, null, "SQLException ::E12ExtService :insertEnterpriseInDB :==>" + ie);
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ::E12ExtService :insertEnterpriseInDB :==>" + e);
			throw new ITMException(e);
		} finally {
			// Closing here covers the paths where an exception left the statement or connection
			// open. A failure while closing is also raised as ITMException.
			try {
				if (autConn != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					autConn.close();
					autConn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
	}

}
