package ibase.system.config;

import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.util.Properties;

/**
 * The naming environment of the application server: the java.naming.* settings.
 */
public class AppConnectParm {

	public Properties getProperty() throws ITMException {
		Properties env = new Properties();
		// Returns a new Properties on each call, so changing it leaves SETTINGS as it is. With no
		// java.naming.* keys it is empty.
		for (String key : CommonConstants.SETTINGS.stringPropertyNames()) {
			if (key.startsWith("java.naming.")) {
				env.put(key, CommonConstants.SETTINGS.getProperty(key));
			}
		}
		return env;
	}
}
