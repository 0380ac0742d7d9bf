/*
 * Matches extracted order lines to active rows of the ITEM table, and can also insert new items.
 * itemCodeLookUp takes each object in the "lines" array and normalises its four extracted
 * attributes through the product-identification alias dictionary. It then queries ITEM with fewer
 * and fewer attribute columns until an item matches, and copies that item's code, attributes and
 * unit back onto the line. It also computes a standard quantity through ItemUOM and adds attribute
 * labels from ITEM_TYPE through setPhyAttributeLbl, cached per item type. updateItemCode
 * separately inserts items whose code is not yet in ITEM, while checkNull and getValueForAlias are
 * string helpers shared by all of them.
 */
package ibase.ai.entityid;

import ibase.bis.utility.BISDictionary;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemLookUp {

	/**
	 * Changes and returns the same extractedObj. One connection serves all lines and is closed in
	 * finally. Any failure is logged and rethrown as ITMException, including a missing "lines"
	 * array, for which optJSONArray yields null.
	 */
	public JSONObject itemCodeLookUp(JSONObject extractedObj, String[] procMethods, UserInfoBean userInfo)
			throws ITMException {
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		PreparedStatement pstmtCnt = null;
		ResultSet rsCnt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Caches label lists by item type for this call only, so ITEM_TYPE is queried at most once
		// per distinct type, even when that type has no rows.
		HashMap<String, ArrayList<String>> itemTypeHM = new HashMap<String, ArrayList<String>>();
		ItemUOM itemUOM = new ItemUOM();
		try {
			BaseLogger.log("3", null, null, "ItemLookUp START [" + System.currentTimeMillis() + "]");
			BISDictionary bis = new BISDictionary();
			JSONObject prodIdentificationObj = bis.getProductIdentificationAlias(userInfo);
			BaseLogger.log("3", null, null, "ItemLookUp prodIdentificationObj[" + prodIdentificationObj + "]");
			conn = connDriver.getConnectDB(userInfo.getTransDB());
			JSONArray linesArray = extractedObj.optJSONArray("lines");
			for (int i = 0; i < linesArray.length(); i++) {
				JSONObject lineObj = linesArray.optJSONObject(i);
				if (lineObj != null && lineObj.length() > 0) {
					boolean permutationPending = true;
					// Default type whose labels are used when no ITEM row matches the line.
					String itemType = "ZFPK";
					// Output fields are blanked first so a line never keeps values from an earlier
					// lookup; descr is not reset here.
					lineObj.put("item_code", "");
					lineObj.put("phy_attrib_1", "");
					lineObj.put("phy_attrib_2", "");
					lineObj.put("phy_attrib_3", "");
					lineObj.put("phy_attrib_4", "");
					lineObj.put("stan_qty", "");
					lineObj.put("unit", "");
					// Every attribute is looked up with the raw extract_phy_attrib_1 text as the
					// brand. Without an alias, the raw value is trimmed and upper-cased, so every
					// value bound to the queries below is trimmed upper-case text.
					String phyAttr1 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_1"), lineObj.optString("extract_phy_attrib_1"));
					if ("".equals(phyAttr1)) {
						phyAttr1 = checkNull(lineObj.optString("extract_phy_attrib_1")).toUpperCase();
					}
					String phyAttr2 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_2"), lineObj.optString("extract_phy_attrib_1"));
					if ("".equals(phyAttr2)) {
						phyAttr2 = checkNull(lineObj.optString("extract_phy_attrib_2")).toUpperCase();
					}
					String phyAttr3 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_3"), lineObj.optString("extract_phy_attrib_1"));
					if ("".equals(phyAttr3)) {
						phyAttr3 = checkNull(lineObj.optString("extract_phy_attrib_3")).toUpperCase();
					}
					String phyAttr4 = checkNull(lineObj.optString("extract_phy_attrib_4"));
					// A fourth attribute that is blank, 0 or NA (any case) counts as missing, and
					// the packing text is resolved in its place.
					if ("".equals(phyAttr4) || "0".equalsIgnoreCase(phyAttr4) || "NA".equalsIgnoreCase(phyAttr4))  {
						phyAttr4 = getValueForAlias(prodIdentificationObj, lineObj.optString("packing"), lineObj.optString("extract_phy_attrib_1"));
						if ("".equals(phyAttr4)) {
							phyAttr4 = checkNull(lineObj.optString("packing")).toUpperCase();
						}
					} else {
						phyAttr4 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_4"), lineObj.optString("extract_phy_attrib_1"));
						if ("".equals(phyAttr4)) {
							phyAttr4 = checkNull(lineObj.optString("extract_phy_attrib_4")).toUpperCase();
						}
					}
					// Try attribute combinations from most to least specific until an item matches
					int permutationCnt = 6, count = 0;
					// Each permutation number sets which columns are compared besides
					// PHY_ATTRIB_1: 6 = 2,3,4; 5 = 2,3; 4 = 2,4; 3 = 2; 2 = 4; 1 = 3; 0 = none.
					// The loop ends after the first pass that returns a row, or after pass 0.
					while (permutationPending) {
						// Clearing the flag at the top still lets this last pass, on attribute 1
						// alone, run.
						if (permutationCnt == 0) {
							permutationPending = false;
						}
						StringBuffer condition = new StringBuffer();
						condition.append("PHY_ATTRIB_1=? ");
						if (permutationCnt >= 3) {
							condition.append("AND PHY_ATTRIB_2=? ");
						}
						if (permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
							condition.append("AND PHY_ATTRIB_3=? ");
						}
						if (permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
							condition.append("AND PHY_ATTRIB_4=?");
						}
						condition.append("AND ACTIVE=? ");
						String cntSQL = "SELECT COUNT(*) AS COUNT FROM ITEM WHERE " + condition.toString();
						// Placeholders are bound in the order their clauses were appended, with
						// ACTIVE last; the binding if-chains here and for the select must match
						// the clause chain above.
						pstmtCnt = conn.prepareStatement(cntSQL);
						int indexCnt = 1;
						pstmtCnt.setString(indexCnt, phyAttr1);
						if (permutationCnt >= 3) {
							pstmtCnt.setString(++indexCnt, phyAttr2);
						}
						if (permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
							pstmtCnt.setString(++indexCnt, phyAttr3);
						}
						if (permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
							pstmtCnt.setString(++indexCnt, phyAttr4);
						}
						pstmtCnt.setString(++indexCnt, "Y");
						rsCnt = pstmtCnt.executeQuery();
						if (rsCnt.next()) {
							count = rsCnt.getInt("COUNT");
							BaseLogger.log("3", null, null, "ItemLookUp count [" + count + "] permutationCnt ["+permutationCnt+"]");
							// With several matches, only rows that have a PHY_ATTRIB_5 are kept,
							// and ordering by it picks the lowest. If none of them has one, no row
							// comes back and the search moves on to the next permutation.
							if (count > 1) {
								condition.append("AND PHY_ATTRIB_5 IS NOT NULL ");
							} 
							if (count >= 1) {
								String sql = "SELECT ITEM_CODE, DESCR, ITEM_TYPE, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_3, PHY_ATTRIB_4, UNIT, PHY_ATTRIB_5 FROM ITEM WHERE " + condition.toString()+
										     "ORDER BY PHY_ATTRIB_5";
								pstmt = conn.prepareStatement(sql);
								int index = 1;
								pstmt.setString(index, phyAttr1);
								if (permutationCnt >= 3) {
									pstmt.setString(++index, phyAttr2);
								}
								if (permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
									pstmt.setString(++index, phyAttr3);
								}
								if (permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
									pstmt.setString(++index, phyAttr4);
								}
								pstmt.setString(++index, "Y");
								rs = pstmt.executeQuery();
								if (rs.next()) {
									permutationPending = false;
									lineObj.put("item_code", checkNull(rs.getString("ITEM_CODE")));
									lineObj.put("descr", checkNull(rs.getString("DESCR")));
									itemType = checkNull(rs.getString("ITEM_TYPE"));									
									lineObj.put("phy_attrib_1", checkNull(rs.getString("PHY_ATTRIB_1")));
									lineObj.put("phy_attrib_2", checkNull(rs.getString("PHY_ATTRIB_2")));
									lineObj.put("phy_attrib_3", checkNull(rs.getString("PHY_ATTRIB_3")));
									lineObj.put("phy_attrib_4", checkNull(rs.getString("PHY_ATTRIB_4")));
									lineObj.put("unit", checkNull(rs.getString("UNIT")));									
									// optInt gives 0 when quantity is absent or not numeric.
									int quantity = lineObj.optInt("quantity");	
									int standardQty = 0;
									// A standard quantity is computed only when the line has
									// packing text and the last processing method is UC (any
									// case), so procMethods must not be empty then. The source
									// unit is the packing alias, or else the upper-cased packing
									// text.
									if (lineObj.has("packing") && "UC".equalsIgnoreCase(procMethods[(procMethods.length - 1)])) {
										String unitFR = getValueForAlias(prodIdentificationObj, lineObj.optString("packing"), lineObj.optString("extract_phy_attrib_1"));
										if ("".equals(unitFR)) {
											unitFR = lineObj.optString("packing").toUpperCase();
										}
										standardQty = itemUOM.getStandardQuantity(quantity, lineObj.optString("item_code"), unitFR, conn);
									}
									lineObj.put("stan_qty", standardQty);
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								if (rs != null) {
									rs.close();
									rs = null;
								}
							}
						}
						if (pstmtCnt != null) {
							pstmtCnt.close();
							pstmtCnt = null;
						}
						if (rsCnt != null) {
							rsCnt.close();
							rsCnt = null;
						}
						permutationCnt--;
					}	
					// The type is the matched row's ITEM_TYPE or the default; a matched row with a
					// blank ITEM_TYPE gets no labels.
					if (!"".equalsIgnoreCase(checkNull(itemType)) && !itemTypeHM.containsKey(itemType)) {
						ArrayList<String> itemTypeList = setPhyAttributeLbl(itemType, conn);
						itemTypeHM.put(itemType, itemTypeList);
					}
					if (itemTypeHM.containsKey(itemType)) {
						ArrayList<String> itemTypeList = itemTypeHM.get(itemType);
						int lblCnt = 0;
						// Labels become phy_attr_lbl_1, phy_attr_lbl_2 and so on; one ITEM_TYPE
						// row gives four, and each further row for the same type adds four more.
						for (String label : itemTypeList) {
							lineObj.put("phy_attr_lbl_" + (lblCnt+1), label);
							lblCnt++;
						}
					}
					// A blank stan_qty (no item matched) or 0 (no conversion ran) falls back to
					// the raw quantity; for example, quantity 12 without the UC method gives
					// stan_qty "12".
					if ("".equalsIgnoreCase(checkNull(lineObj.optString("stan_qty"))) || "0".equalsIgnoreCase(checkNull(lineObj.optString("stan_qty")))) {
						lineObj.put("stan_qty", checkNull(lineObj.optString("quantity")));
					}
					// descr keeps the matched item's value or any value the line already had, and
					// otherwise takes extract_descr.
					if ("".equalsIgnoreCase(checkNull(lineObj.optString("descr"))) ) {
						lineObj.put("descr", checkNull(lineObj.optString("extract_descr")));
					}
				}
			}
			BaseLogger.log("3", null, null, "ItemLookUp END [" + System.currentTimeMillis() + "]");
			return extractedObj;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ItemLookUp ::itemCodeLookUp:::catch==>" + e);
			throw new ITMException(e);
		} finally {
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
				if (pstmtCnt != null) {
					pstmtCnt.close();
					pstmtCnt = null;
				}
				if (rsCnt != null) {
					rsCnt.close();
					rsCnt = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :ItemLookUp ::itemCodeLookUp:::finally==>" + e);
			}
		}
	}

	/**
	 * Reads an item type's four attribute labels from ITEM_TYPE, adding four entries per matching
	 * row with nulls as blank. Errors are only logged, so the caller gets whatever was read,
	 * possibly an empty list. The passed connection is left open for the caller.
	 */
	public ArrayList<String> setPhyAttributeLbl(String itemType, Connection conn) {
		ArrayList<String> itemTypeList = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT PHY_ATTRIB_1,PHY_ATTRIB_2,PHY_ATTRIB_3,PHY_ATTRIB_4 FROM ITEM_TYPE WHERE ITEM_TYPE=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, itemType);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_1")));				
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_2")));				
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_3")));				
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_4")));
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
			BaseLogger.log("0", null, null, "Exception :ItemLookUp ::setPhyAttributes:::==>" + e);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :ItemLookUp ::setPhyAttributes:::finally==>" + e);
			}
		}
		return itemTypeList;
	}

	/**
	 * Null and the literal strings null and undefined (any case) become blank, and everything else
	 * is trimmed. Trimming comes after the check, so "NULL" gives "" but " null " gives "null".
	 */
	public String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}

	/**
	 * Inserts one ITEM row for each entry of jsonObj whose value is a JSON object written as a
	 * string, and skips any item code that already exists; existing rows are never updated. The
	 * packing field is stored as ITEM_TYPE. Each successful insert is committed on its own. The
	 * result is the row count of the last insert that ran, or 0 when none ran.
	 */
	public int updateItemCode(UserInfoBean userInfo, JSONObject jsonObj) throws ITMException {
		PreparedStatement pst = null;
		ResultSet rset = null;
		Connection con = null;
		int insertCount = 0;
		int count = 0;
		String chgUser = "";
		String chgTerm = "";
		String itemUsage = "C";
		String itemSer = "EN";
		ConnDriver connDriver = new ConnDriver();
		chgUser = userInfo.getLoginCode();
		chgTerm = userInfo.getRemoteHostName();

		try {
			// CHG_TERM keeps at most 15 characters. A blank host name falls back to getRemoteHost,
			// and a value that is still blank becomes SYSTEM at insert time.
			if ((chgTerm != null) && (chgTerm.length() > 15)) {
				chgTerm = chgTerm.substring(0, 15);
			} else if (chgTerm == null || chgTerm.length() == 0) {
				chgTerm = userInfo.getRemoteHost();
			}
			con = connDriver.getConnectDB(userInfo.getTransDB());

			Iterator<String> itr = jsonObj.keys();
			String key = null;
			String value = "";

			while (itr.hasNext()) {
				key = itr.next();
				value = jsonObj.getString(key);
				JSONObject object = new JSONObject(value);
				String itemCode = object.optString("item_code");
				String descr = object.optString("descr");
				String itemType = object.optString("packing");
				String phyAttr1 = object.optString("phy_attrib_1");
				String phyAttr2 = object.optString("phy_attrib_2");
				String phyAttr3 = object.optString("phy_attrib_3");
				String phyAttr4 = object.optString("phy_attrib_4");

				String sql = "SELECT COUNT(*) AS COUNT FROM ITEM WHERE ITEM_CODE=?";
				pst = con.prepareStatement(sql);
				pst.setString(1, itemCode);
				rset = pst.executeQuery();
				// COUNT(*) always returns one row, so count is refreshed for every key.
				if (rset.next()) {
					count = rset.getInt("COUNT");
				}

				rset.close();
				rset = null;
				pst.close();
				pst = null;
				BaseLogger.log("3", userInfo, null, " Inside updateOrInsertUOM....count[" + count + "]");
				if (count <= 0) {
					String insertSql = "Insert into ITEM (ITEM_CODE,DESCR,ITEM_SER,CHG_DATE,CHG_USER,CHG_TERM,ITEM_USAGE,PHY_ATTRIB_1,PHY_ATTRIB_2,PHY_ATTRIB_3,PHY_ATTRIB_4,ITEM_TYPE)values (?,?,?,?,?,?,?,?,?,?,?,?)";

					BaseLogger.log("3", userInfo, null, " Inside updateOrInsertUOM....insertSql[" + insertSql + "]");
					pst = con.prepareStatement(insertSql);
					pst.setString(1, itemCode);
					pst.setString(2, descr);
					pst.setString(3, itemSer);
					pst.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					pst.setString(5, chgUser);
					pst.setString(6, (chgTerm != null && chgTerm.length() > 0) ? chgTerm : "SYSTEM");
					pst.setString(7, itemUsage);
					pst.setString(8, phyAttr1);
					pst.setString(9, phyAttr2);
					pst.setString(10, phyAttr3);
					pst.setString(11, phyAttr4);
					pst.setString(12, itemType);
					insertCount = pst.executeUpdate();
					if (insertCount > 0) {
						con.commit();
					}
					if (pst != null) {
						pst.close();
						pst = null;
					}
				}
			}

		} catch (Exception e) {

			BaseLogger.log("2", userInfo, null,
					"ItemLookUp updateItemCode Exception : [" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);

		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}
				if (pst != null) {
					pst.close();
					pst = null;
				}
				if (rset != null) {
					rset.close();
					rset = null;
				}

			} catch (Exception e) {

				BaseLogger.log("2", userInfo, null,
						"ItemLookUp updateItemCode finally Exception : [" + E12GenericUtility.getStackTrace(e) + "]");
				// A failure while closing is rethrown as well, and it replaces any exception
				// already thrown from the try block.
				throw new ITMException(e);
			}
		}
		return insertCount;
	}

	// Looks up the alias for a phrase, first combined with the brand, then on its own
	private String getValueForAlias(JSONObject prodIdentificationObj, String phrase, String brand) {
		// Example: phrase "strip" with brand "abc" checks key STRIP_ABC, then STRIP. The result is
		// trimmed and upper-cased, or "" when neither key exists, and callers then use the raw
		// text instead.
		String value = "";
		if (prodIdentificationObj.has((phrase + "_" + brand).toUpperCase())) {
			value = checkNull(prodIdentificationObj.optString((phrase + "_" + brand).toUpperCase())).toUpperCase();
		} else if (prodIdentificationObj.has(phrase.toUpperCase())) {
			value = checkNull(prodIdentificationObj.optString(phrase.toUpperCase())).toUpperCase();
		}
		return value;
	}
}
