package ibase.hibernate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ibase.TestDB;
import ibase.system.config.ConnDriver;
import ibase.webitm.utility.ITMException;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class DocTypeProcDAOTest {
	private final DocTypeProcDAO dao = new DocTypeProcDAO();

	@BeforeClass
	public static void docTypes() throws Exception {
		TestDB.exec("MERGE INTO DOC_TYPE KEY (DOC_TYPE) VALUES ('DPINV', 'OCR-AI-IL', 'default instructions')");
	}

	@Test
	public void saveInsertsThenUpdatesTheSameRow() throws Exception {
		JSONObject overview = new JSONObject("{doc_type:'DPINV',ent_type:'S',ent_code:'SUP1',file_type:'CSV',ent_name:'Supplier One',proc_mtd:'OCR-AI',proc_instr:'i1'}");
		dao.saveOverviewData(TestDB.USER, overview);
		overview.put("proc_mtd", "OCR-AI-IL-UC").remove("ent_name");
		dao.saveOverviewData(TestDB.USER, overview);

		assertEquals(1, new ConnDriver().queryRows("TRANS", "SELECT * FROM DOC_TYPE_PROC WHERE ENT_CODE = 'SUP1'").size());
		JSONObject params = dao.getDocTypeProcParams(TestDB.USER, "DPINV", "S", "SUP1", "CSV");
		assertEquals("OCR-AI-IL-UC", params.getString("proc_mtd"));
		assertEquals("i1", params.getString("proc_instr"));
		assertFalse(params.has("ent_name"));
	}

	@Test
	public void readsConfiguredParameters() throws Exception {
		TestDB.exec("INSERT INTO DOC_TYPE_PROC VALUES ('DPINV', 'S', 'SUP2', 'PDF', 'Supplier Two', 'OCR-AI-ADW-IL', 'i2')");
		JSONObject params = dao.getDocTypeProcParams(TestDB.USER, "DPINV", "S", "SUP2", "PDF");
		assertTrue(params.toString(), new JSONObject("{doc_type:DPINV,ent_type:S,ent_code:SUP2,file_type:PDF,ent_name:'Supplier Two',proc_mtd:OCR-AI-ADW-IL,proc_instr:i2}").similar(params));
	}

	@Test
	public void blankValuesFallBackToDocTypeDefaults() throws Exception {
		TestDB.exec("INSERT INTO DOC_TYPE_PROC VALUES ('DPINV', 'S', 'SUP3', 'PDF', 'Supplier Three', 'OCR-AI-IL-UC', NULL)");
		JSONObject params = dao.getDocTypeProcParams(TestDB.USER, "DPINV", "S", "SUP3", "PDF");
		assertEquals("OCR-AI-IL-UC", params.getString("proc_mtd"));
		assertEquals("default instructions", params.getString("proc_instr"));

		JSONObject none = dao.getDocTypeProcParams(TestDB.USER, "DPINV", "S", "NOSUCH", "PDF");
		assertTrue(none.toString(), new JSONObject("{doc_type:DPINV,ent_type:S,ent_code:NOSUCH,file_type:PDF,proc_mtd:OCR-AI-IL,proc_instr:'default instructions'}").similar(none));
	}

	@Test
	public void savesReleaseTheirConnections() throws Exception {
		// More saves than the 20 connections of Hibernate's pool, failed ones first
		JSONObject overview = new JSONObject("{doc_type:'DPINV',ent_type:'S',ent_code:'SUP4',file_type:'CSV',proc_mtd:'OCR-AI'}");
		overview.put("ent_name", "n".repeat(201));
		for (int i = 0; i < 25; i++) {
			try {
				dao.saveOverviewData(TestDB.USER, overview);
				fail("a name longer than ENT_NAME was saved");
			} catch (ITMException e) {
			}
		}
		overview.put("ent_name", "Supplier Four");
		for (int i = 0; i < 25; i++) {
			dao.saveOverviewData(TestDB.USER, overview);
		}
		assertEquals("Supplier Four", dao.getDocTypeProcParams(TestDB.USER, "DPINV", "S", "SUP4", "CSV").getString("ent_name"));
	}
}
