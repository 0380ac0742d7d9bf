package ibase.system.config;

import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gives JDBC connections by data-source name: DB.<name>.URL, .USER and .PASSWORD of the settings.
 * "Driver" is the application database, a trans DB name the user's. Auto-commit is off, since
 * callers commit themselves.
 */
public class ConnDriver {

	public Connection getConnectDB(String dataSourceName) throws ITMException {
		String url = CommonConstants.SETTINGS.getProperty("DB." + dataSourceName + ".URL");
		try {
			// The check sits inside the try, so an unknown name also leaves as an ITMException.
			if (url == null) {
				throw new IllegalArgumentException("Unknown data source [" + dataSourceName + "]");
			}
			Connection conn = DriverManager.getConnection(url, CommonConstants.SETTINGS.getProperty("DB." + dataSourceName + ".USER"),
					CommonConstants.SETTINGS.getProperty("DB." + dataSourceName + ".PASSWORD"));
			// Callers must commit. Work that is not committed before close is not sure to be kept.
			conn.setAutoCommit(false);
			return conn;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	public Connection getConnectDB(UserInfoBean userInfo) throws ITMException {
		return getConnectDB(userInfo.getTransDB());
	}

	/**
	 * Runs a query on the named data source, binding the values in order to its parameters (any
	 * beyond the query's parameter count are left out), and returns each row as column name to
	 * string value, in column order.
	 */
	public ArrayList<LinkedHashMap<String, String>> queryRows(String dataSourceName, String sql, String... values) throws ITMException {
		ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
		try (Connection conn = getConnectDB(dataSourceName); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			// Binds only as many values as the SQL has '?'. Extra values are dropped, and too few
			// leave parameters unbound, which makes executeQuery fail.
			int paramCount = pstmt.getParameterMetaData().getParameterCount();
			for (int i = 0; i < paramCount && i < values.length; i++) {
				pstmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
					// Keys come from getColumnLabel, so AS aliases such as CURRENT_PRD become the
					// map keys.
					for (int col = 1; col <= meta.getColumnCount(); col++) {
						// getString gives null for SQL NULL, so row values can be null.
						row.put(meta.getColumnLabel(col), rs.getString(col));
					}
					rows.add(row);
				}
			}
		} catch (ITMException e) {
			// An ITMException from getConnectDB is passed on as it is, not wrapped twice.
			throw e;
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return rows;
	}
}
