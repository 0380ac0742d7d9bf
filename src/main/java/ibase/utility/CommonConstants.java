package ibase.utility;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The application's settings, read once from ibase.properties on the class path.
 */
public class CommonConstants {
	/**
	 * Must stay first: static fields initialise in text order, and the fields and block below read
	 * SETTINGS.
	 */
	public static final Properties SETTINGS = loadSettings();
	public static String ENCODING = SETTINGS.getProperty("ENCODING", "UTF-8");
	public static String AI_ENGINE = SETTINGS.getProperty("AI_ENGINE", "");
	public static String TOMCAT_HOME = null;
	// Service name -> {PROTOCOL, HOST, PORT, ENDPOINT}, from the SERVICE.<name>.<part> settings
	public static Map<String, Map<String, String>> EXTRACTION_PYTHON_SERVICES = new HashMap<String, Map<String, String>>();

	static {
		for (String key : SETTINGS.stringPropertyNames()) {
			String[] parts = key.split("\\.");
			// Only three-part keys count. SERVICE.WIT_AI.HOST is kept, but a key with more dots is
			// ignored, so service names cannot contain dots.
			if (parts.length == 3 && "SERVICE".equals(parts[0])) {
				EXTRACTION_PYTHON_SERVICES.computeIfAbsent(parts[1], k -> new HashMap<String, String>()).put(parts[2], SETTINGS.getProperty(key));
			}
		}
	}

	private static Properties loadSettings() {
		Properties settings = new Properties();
		try (InputStream in = CommonConstants.class.getResourceAsStream("/ibase.properties")) {
			// A missing file makes the stream null. load then throws, and the exception is
			// reported below.
			settings.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("ibase.properties not readable on the class path", e);
		}
		return settings;
	}

	// The installation's home is the directory the application runs in
	public static void setIBASEHOME() {
		// Same directory as getBIHOME: the working directory at the time of the call.
		TOMCAT_HOME = new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	public static String getBIHOME() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}
}
