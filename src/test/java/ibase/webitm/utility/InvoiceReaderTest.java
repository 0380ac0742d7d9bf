package ibase.webitm.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ibase.TestDB;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class InvoiceReaderTest {
	private static final String HEADER = "extract_descr,extract_phy_attrib_1,extract_phy_attrib_2,extract_phy_attrib_3,extract_phy_attrib_4,packing,quantity\n";
	private static final String ROW = "Orbit widget W1,orbit,widget,w1,,crate,2\n";
	private static Process services;

	@BeforeClass
	public static void startServicesAndData() throws Exception {
		services = new ProcessBuilder("java", "stubs/ExtractionServices.java", "18091").inheritIO().start();
		TestDB.exec("INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE, UNIT, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_3, PHY_ATTRIB_4) VALUES ('RD-1', 'Orbit widget', 'FAST', 'NOS', 'ORBIT', 'WIDGET', 'W1', 'CRATE')",
				"INSERT INTO UOM_CONV VALUES ('RD-1', 'CRATE', 12)",
				"INSERT INTO DOC_TYPE_PROC VALUES ('INV', 'S', 'RD1', 'CSV', 'Reader One', 'OCR-AI-IL-UC', 'r1')",
				"INSERT INTO DOC_TYPE_PROC VALUES ('INV', 'S', 'RD7', 'CSV', 'Reader Seven', 'OCR-AI-ADW-IL', 'r7')",
				"INSERT INTO DOC_TYPE_PROC VALUES ('INV', 'S', 'RDR', 'CSV', 'Reader Rasa', 'OCR-AI-ADR-IL', 'rr')");
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
			try (Socket s = new Socket("localhost", 18091)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	@AfterClass
	public static void stopServices() {
		services.destroy();
	}

	private static InvoiceReader reader(String text) throws Exception {
		File file = File.createTempFile("invoice", ".csv");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return new InvoiceReader(file);
	}

	@Test
	public void readsAnInvoiceIntoMatchedLines() throws Exception {
		InvoiceReader reader = reader("Invoice 17\n" + HEADER + ROW);
		JSONObject invoice = new JSONObject(reader.readInvoice(TestDB.USER, "TEMPL", true, "INV", "S", "RD1", "inv"));
		JSONObject line = invoice.getJSONArray("lines").getJSONObject(0);
		assertEquals("RD-1", line.getString("item_code"));
		assertEquals(24, line.getInt("stan_qty"));
		assertTrue(invoice.toString(), new JSONObject("{doc_type:INV,ent_type:S,ent_code:RD1,ent_name:'Reader One',file_type:CSV,proc_mtd:OCR-AI-IL-UC,proc_instr:r1}")
				.similar(new JSONObject(invoice, "doc_type", "ent_type", "ent_code", "ent_name", "file_type", "proc_mtd", "proc_instr")));
		assertEquals("C", reader.getProcStatus());
		assertEquals(new JSONObject("{OCR:1,AI:1,IL:1,UC:1}").keySet(), new JSONObject(reader.getDocProcTrailData()).keySet());
	}

	@Test
	public void templateAndItemCodeServiceBranches() throws Exception {
		JSONObject invoice = new JSONObject(reader("ent_type: S\nent_code: RD7\nent_name: Seven Found\n" + HEADER + ROW).readInvoice(TestDB.USER, "TEMPL", true, "INV", "S", "RD1", "inv"));
		assertEquals("RD7", invoice.getString("ent_code"));
		assertEquals("Seven Found", invoice.getString("ent_name"));
		assertEquals("OCR-AI-ADW-IL", invoice.getString("proc_mtd"));

		for (String entCode : new String[] { "RD7", "RDR" }) {
			JSONObject coded = new JSONObject(reader(HEADER + ROW).readInvoice(TestDB.USER, "", true, "INV", "S", entCode, "inv"));
			assertEquals("{\"1\":[\"W1\"]}", coded.getJSONObject("itemCodeList").toString());
			assertEquals("RD-1", coded.getJSONArray("lines").getJSONObject(0).getString("item_code"));
			assertEquals("2", coded.getJSONArray("lines").getJSONObject(0).getString("stan_qty"));
		}
	}

	@Test
	public void dataOnlyMissingFileAndServiceError() throws Exception {
		InvoiceReader dataOnly = reader(HEADER + ROW + "\n");
		JSONObject data = new JSONObject(dataOnly.readInvoice(TestDB.USER, "", false, "INV", "S", "RD1", "inv"));
		assertEquals(1, data.getJSONArray("lines").length());
		assertEquals(24, data.getJSONArray("lines").getJSONObject(0).getInt("stan_qty"));
		assertFalse(data.has("doc_type"));
		assertEquals("I", dataOnly.getProcStatus());

		assertEquals("", new InvoiceReader(new File("no-such-invoice.csv")).readInvoice(TestDB.USER, "", true, "INV", "S", "RD1", "inv"));

		InvoiceReader empty = reader("");
		assertEquals("", empty.readInvoice(TestDB.USER, "", true, "INV", "S", "RD1", "inv"));
		assertEquals("E", empty.getProcStatus());
		assertTrue(new JSONObject(empty.getDocProcTrailData()).getJSONObject("OCR").getString("ERROR").contains("\"status\":0"));
	}
}
