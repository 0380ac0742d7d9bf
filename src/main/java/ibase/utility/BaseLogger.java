package ibase.utility;

/**
 * Writes log lines to standard output, errors (level "0") to standard error. Only levels up to
 * the LOG_LEVEL setting are written.
 */
public class BaseLogger {
	/**
	 * Read once when the class loads. A LOG_LEVEL that is not a number makes loading fail.
	 */
	private static final int LOG_LEVEL = Integer.parseInt(CommonConstants.SETTINGS.getProperty("LOG_LEVEL", "1"));

	public static void log(String level, UserInfoBean userInfo, String where, String msg) {
		// The level must be a numeric string, and higher numbers are more detailed. With the
		// default of 1, levels 2 and 3 are dropped.
		int lvl = Integer.parseInt(level);
		if (lvl <= LOG_LEVEL) {
			String user = userInfo == null ? "" : userInfo.getLoginCode();
			(lvl == 0 ? System.err : System.out).println("[" + level + "][" + user + "][" + (where == null ? "" : where) + "] " + msg);
		}
	}
}
