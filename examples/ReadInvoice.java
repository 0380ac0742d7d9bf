/*
 * Runs the demo in order on one UserInfoBean: it saves a processing row, passes in item rows, then
 * reads the CSV file with the same INV, S and SUP1 values that the saved row carries, and prints
 * the result or the trail.
 */
import ibase.ai.entityid.ItemLookUp;
import ibase.hibernate.dao.DocTypeProcDAO;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.InvoiceReader;

import java.io.File;

import org.json.JSONObject;

/**
 * The README's example: configures how supplier SUP1's CSV invoices are read, adds two items,
 * reads examples/invoice.csv through the extraction services (stubs/ExtractionServices.java must
 * be running) and prints the invoice JSON.
 */
public class ReadInvoice {
	public static void main(String[] args) throws Exception {
		// transDB=TRANS names the data source whose DB.TRANS.* settings ConnDriver and
		// HibernateUtil look up.
		UserInfoBean user = new UserInfoBean("loginCode=DEMO;transDB=TRANS;remoteHost=localhost;remoteAddress=127.0.0.1");
		new DocTypeProcDAO().saveOverviewData(user, new JSONObject().put("doc_type", "INV").put("ent_type", "S").put("ent_code", "SUP1")
				.put("file_type", "CSV").put("ent_name", "Acme Supplies").put("proc_mtd", "OCR-AI-IL-UC").put("proc_instr", "Read the item table"));
		JSONObject items = new JSONObject();
		// Each value is a string of single-quoted object text keyed by line number, not a nested
		// JSONObject.
		items.put("1", "{item_code:'BOLT-M8',descr:'Acme bolt M8',packing:'FAST',phy_attrib_1:'ACME',phy_attrib_2:'BOLT',phy_attrib_3:'M8',phy_attrib_4:'BOX'}");
		items.put("2", "{item_code:'NUT-M8',descr:'Acme nut M8',packing:'FAST',phy_attrib_1:'ACME',phy_attrib_2:'NUT',phy_attrib_3:'M8',phy_attrib_4:'BAG'}");
		new ItemLookUp().updateItemCode(user, items);

		InvoiceReader reader = new InvoiceReader(new File("examples/invoice.csv"));
		String invoice = reader.readInvoice(user, "", true, "INV", "S", "SUP1", "invoice");
		System.out.println(invoice.isEmpty() ? "Not read: " + reader.getDocProcTrailData() : new JSONObject(invoice).toString(2));
		System.out.println("Status: " + reader.getProcStatus());
	}
}
