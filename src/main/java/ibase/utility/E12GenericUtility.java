package ibase.utility;

import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.mashape.unirest.http.Unirest;

public class E12GenericUtility {

	/**
	 * Maps null and the literal "null" (any case) to an empty string and trims the rest.
	 */
	public static String checkNull(String input) {
		// Any case of "null" counts, for example "NULL". The rest is trimmed, so " a " becomes
		// "a".
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}

	public static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public String writePrintStacktrace(Exception e) {
		e.printStackTrace();
		return getStackTrace(e);
	}

	/**
	 * POSTs the file as the multipart part "file" and returns the bytes of the answer.
	 */
	public static byte[] makeMultipartRequest(String url, File file) throws ITMException {
		// The whole answer is held in memory. The stream is closed by the try.
		try (InputStream in = Unirest.post(url).field("file", file).asBinary().getBody()) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	public Document parseString(String xmlString) throws ITMException {
		try {
			// Uses a new factory with default settings on each call.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	// The Java date pattern the application exchanges dates in
	public String getApplDateFormat() {
		return CommonConstants.SETTINGS.getProperty("APPL_DATE_FORMAT");
	}

	// The Java date pattern dates are shown in
	public String getDispDateFormat() {
		return CommonConstants.SETTINGS.getProperty("DISP_DATE_FORMAT");
	}

	public String getValidDateString(String date, String fromFormat, String toFormat) throws ITMException {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
			// the next month instead of failing.
			return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Turns CSV text into {"lines":[...]}: the first row gives the keys, each later non-blank row
	 * becomes one object.
	 */
	public JSONObject convertCSVToJSON(String csv, UserInfoBean userInfo) {
		JSONArray lines = new JSONArray();
		// Empty or null text leaves one empty row, so the result is {"lines":[]}.
		String[] rows = checkNull(csv).split("\\r?\\n");
		// The -1 limit keeps trailing empty cells, so "a,b," gives three keys, the last one "".
		String[] keys = rows[0].split(",", -1);
		for (int r = 1; r < rows.length; r++) {
			if (rows[r].trim().length() > 0) {
				String[] cells = rows[r].split(",", -1);
				JSONObject line = new JSONObject();
				for (int c = 0; c < keys.length; c++) {
					// Short rows are padded with "" and cells beyond the keys are dropped. Quotes
					// are not special: a comma always splits a cell. A duplicate key keeps its
					// last column.
					line.put(keys[c].trim(), c < cells.length ? cells[c].trim() : "");
				}
				lines.put(line);
			}
		}
		return new JSONObject().put("lines", lines);
	}

	// Escapes text for an XML element or attribute value
	public static String escapeXml(String text) {
		// & goes first so the & of the entities added after it is not escaped again. Apostrophes
		// stay as they are, so values must sit in double-quoted attributes.
		return checkNull(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
