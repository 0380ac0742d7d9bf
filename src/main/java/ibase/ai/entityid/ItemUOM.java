package ibase.ai.entityid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ItemUOM {

	/**
	 * Converts a quantity in unitFrom to the item's own unit with the factor of UOM_CONV; 0 when
	 * no factor is known. The caller owns conn.
	 */
	public int getStandardQuantity(int quantity, String itemCode, String unitFrom, Connection conn) throws SQLException {
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT FACT FROM UOM_CONV WHERE ITEM_CODE = ? AND UNIT_FROM = ?")) {
			pstmt.setString(1, itemCode);
			pstmt.setString(2, unitFrom);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row counts. Rounding is half up: 3 units at factor 2.5
				// give 7.5, which becomes 8.
				return rs.next() ? (int) Math.round(quantity * rs.getDouble("FACT")) : 0;
			}
		}
	}
}
