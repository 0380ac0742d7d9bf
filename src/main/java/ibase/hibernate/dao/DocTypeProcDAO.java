/*
 * Reads and writes DOC_TYPE_PROC rows, which tie a document type, entity type, entity code and
 * file type to a processing method, processing instructions and an entity name. saveOverviewData
 * looks up any existing row through getDocTypeProcObj in its own short Hibernate session. It then
 * inserts or updates that row from a JSON payload in a second session and transaction.
 * getDocTypeProcParams reads the same row through plain JDBC and fills a blank method or
 * instructions from the DOC_TYPE defaults. checkNull normalises JSON strings before they are used
 * as keys or values.
 */
package ibase.hibernate.dao;

import ibase.ejb.CommonDBAccessEJB;
import ibase.hibernate.bean.DocTypeProc;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONObject;

public class DocTypeProcDAO {

	/**
	 * Upserts one DOC_TYPE_PROC row keyed by doc_type, ent_type, ent_code and file_type from
	 * overViewObj, and wraps any failure in ITMException.
	 */
	public void saveOverviewData(UserInfoBean userInfo, JSONObject overViewObj) throws ITMException {
		Session session = null;
		DocTypeProc docTypeProcDoc = null;
		try {
			String transDB = userInfo.getTransDB();
			String loginCode = userInfo.getLoginCode();
			// Missing keys come back from optString as empty strings, and checkNull also maps
			// "null" and "undefined" to empty, so an absent key part is looked up and stored as
			// "".
			String docType = this.checkNull(overViewObj.optString("doc_type"));
			String entType = this.checkNull(overViewObj.optString("ent_type"));
			String entCode = this.checkNull(overViewObj.optString("ent_code"));
			String fileType = this.checkNull(overViewObj.optString("file_type"));
			String ipAddress = userInfo.getRemoteAddress();
			// On a failure the finally block rolls back the transaction and closes the session.
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			Transaction docTypeProcTrans = session.beginTransaction();

			// Getting the docTypeProc Object
			docTypeProcDoc = getDocTypeProcObj(docType, entType, entCode, fileType, transDB);

			// With no stored row, a new entity gets the four key fields. With a row found, its key
			// is left unchanged and only the three fields below are overwritten.
			if(docTypeProcDoc == null) {
				BaseLogger.log("3", userInfo, null, "In if DocTypeProc is null");
				docTypeProcDoc= new DocTypeProc();
				docTypeProcDoc.setDocType(this.checkNull(overViewObj.optString("doc_type")));
				docTypeProcDoc.setEntType(this.checkNull(overViewObj.optString("ent_type")));
				docTypeProcDoc.setEntCode(this.checkNull(overViewObj.optString("ent_code")));
				docTypeProcDoc.setFileType(this.checkNull(overViewObj.optString("file_type")));				
			}

			// These fields are set on both paths, so a key absent from the payload clears the
			// stored value to "" rather than keeping it.
			docTypeProcDoc.setEntName(this.checkNull(overViewObj.optString("ent_name")));
			docTypeProcDoc.setProcMtd(this.checkNull(overViewObj.optString("proc_mtd")));
			docTypeProcDoc.setProcInstr(this.checkNull(overViewObj.optString("proc_instr")));
			
			
			BaseLogger.log("2", userInfo, null, new StringBuilder("In saveOverviewData data to insert or update :[").append(docTypeProcDoc).append("]").toString());
			// The entity found earlier was loaded in a session that getDocTypeProcObj has already
			// closed, so saveOrUpdate attaches it here. A newly built one is inserted instead.
			session.saveOrUpdate(docTypeProcDoc);
			session.flush();
			docTypeProcTrans.commit();

			session.close();

		} catch (HibernateException he) {
			BaseLogger.log("0", userInfo, null, new StringBuilder("HibernateException in saveOverviewData :[").append(E12GenericUtility.getStackTrace(he)).append("]").toString());
			he.printStackTrace();
			throw new ITMException(he);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, new StringBuilder("Exception in saveOverviewData :[").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (session != null && session.isOpen()) {
					if (session.getTransaction().isActive()) {
						session.getTransaction().rollback();
					}
					session.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, new StringBuilder("Exception in saveOverviewData Finally :[").append(e).append("]").toString());
			}
		}
	}
	
	/**
	 * Returns a JSON object that echoes the four key values and adds proc_mtd, proc_instr and
	 * ent_name from DOC_TYPE_PROC. A blank proc_mtd or proc_instr is then filled from DOC_TYPE.
	 */
	public JSONObject getDocTypeProcParams(UserInfoBean userInfo, String docType, String entType, String entCode, String fileType) throws ITMException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		ConnDriver connDriver = new ConnDriver();
		JSONObject docTypeProcObj = new JSONObject();
		String prcMethod = "";
		String prcInstr = "";
		
		try {
			// The key values are put first, so the caller gets them back even when no row matches.
			docTypeProcObj.put("doc_type", docType);
			docTypeProcObj.put("ent_type", entType);
			docTypeProcObj.put("ent_code", entCode);
			docTypeProcObj.put("file_type", fileType);
			
			conn = connDriver.getConnectDB(userInfo);
			String sql =  "SELECT PROC_MTD, PROC_INSTR, ENT_NAME FROM DOC_TYPE_PROC WHERE DOC_TYPE = ? AND ENT_TYPE = ? AND ENT_CODE = ? AND FILE_TYPE = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, docType);
			pstmt.setString(2, entType);
			pstmt.setString(3, entCode);
			pstmt.setString(4, fileType);
			  
			rs = pstmt.executeQuery();
			// If several rows match, each one overwrites the previous, so the last row read wins.
			// A null column value makes org.json put drop that key, so it later reads as blank.
			while (rs.next()) {
				docTypeProcObj.put("proc_mtd", rs.getString("PROC_MTD"));
				docTypeProcObj.put("proc_instr", rs.getString(	"PROC_INSTR"));
				docTypeProcObj.put("ent_name", rs.getString("ENT_NAME"));
				BaseLogger.log("3", null, null, new StringBuilder("docTypeProcObj :: configured proc_mtd & proc_instr : [").append(docTypeProcObj.toString()).append("]").toString());
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			// if proc_mtd / or proc_instr is blank, then default value will be taken from DOC_TYPE table
			if(!"".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd"))) && !"".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_instr")))) {
				// Returning here still runs the finally block, which closes the connection.
				return docTypeProcObj;
			}

			// Example: the row has proc_mtd "A" and proc_instr null, so only proc_instr is taken
			// from DEF_PROC_INSTR. If DOC_TYPE has no row, both keep their current values.
			String defaultSql =  "SELECT DEF_PROC_MTD, DEF_PROC_INSTR FROM DOC_TYPE WHERE DOC_TYPE=?";
			pstmt = conn.prepareStatement(defaultSql);
			pstmt.setString(1, docType);
			  
			rs = pstmt.executeQuery();
			// Each field is filled only while it is still blank. A value set by the first DOC_TYPE
			// row therefore stays put.
			while (rs.next()) {
				if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd")))) {
					docTypeProcObj.put("proc_mtd", rs.getString("DEF_PROC_MTD"));
				}
				
				if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_instr")))) {
					docTypeProcObj.put("proc_instr", rs.getString(	"DEF_PROC_INSTR"));
				}
				
				BaseLogger.log("3", null, null, new StringBuilder("docTypeProcObj :: default proc_mtd & proc_instr : [").append(docTypeProcObj.toString()).append("]").toString());
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			return docTypeProcObj;
		} catch (Exception e) {
			BaseLogger.log("0", null, "DocTypeProcDAO.getDocTypeProcParams()", new StringBuilder(" Exception in getDocTypeProcParams : ").append(e).toString());
			throw new ITMException(e);
		} finally {
			// Runs on success, early return and exception alike. A failure while closing is only
			// logged and does not replace the result or the thrown ITMException.
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, "DocTypeProcDAO.getDocTypeProcParams()", new StringBuilder(" Exception in getDocTypeProcParams Finally : ").append(e).toString());
			}
		}
	}	

	/**
	 * Null, "null" and "undefined" in any letter case become "", and every other input is trimmed.
	 */
	public String checkNull(String input) {
		// The comparison happens before trimming, so " null " fails both tests and comes back as
		// "null".
		if (input == null || input.equalsIgnoreCase("null") || input.equalsIgnoreCase("undefined")) {
			input = "";
		}

		return input.trim();
	}

	/**
	 * Fetches the stored DocTypeProc for the given key, or null if none is found
	 */

	private DocTypeProc getDocTypeProcObj(String docType, String entType, String entCode, String fileType, String transDB) {
		// Uses its own session, so the returned entity is detached when the finally block closes
		// it.
		Session session = null;
		DocTypeProc docTypeProc = null;
		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			String queryString = "from DocTypeProc where docType=:docType and entType=:entType and entCode=:entCode and fileType=:fileType";
			Query query = session.createQuery(queryString);
			query.setParameter("docType", docType);
			query.setParameter("entType", entType);
			query.setParameter("entCode", entCode);
			query.setParameter("fileType", fileType);
			List<DocTypeProc> docTypeProcList = query.getResultList();
			BaseLogger.log("3", null, null, new StringBuilder("data for geting getDocTypeProcObj in docTypeProcList:::").append(docTypeProcList).toString());
			// The query has no ordering, so with duplicate keys the row returned is whichever the
			// database lists first.
			if (docTypeProcList != null && docTypeProcList.size() > 0) {
				docTypeProc = docTypeProcList.get(0);
				BaseLogger.log("3", null, null, new StringBuilder("data for geting getDocTypeProcObj in docTypeProc:::").append(docTypeProc).toString());
			}

		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException getDocTypeProcObj :");
			BaseLogger.log("0", null, null, e.getMessage());
			BaseLogger.log("0", null, null, new StringBuilder("Exception in [getDocTypeProcObj]:::").append(e.getMessage()).toString());
			// Only HibernateException is logged here before being rethrown. Other runtime
			// exceptions pass through unlogged, and the session is closed in every case.
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return docTypeProc;
	}

}
