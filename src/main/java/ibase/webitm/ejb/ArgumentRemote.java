/*
 * The contract ArgumentEJB implements: report argument, period, column and window lookups, each
 * returning a string and signalling failure as ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

public interface ArgumentRemote {
	public String getArguments(String objName) throws ITMException;

	public String getArguments(String objName, UserInfoBean userInfo) throws ITMException;

	public String getPeriodInfo(UserInfoBean userInfo) throws ITMException;

	public String getColumnsInfo(String objName) throws ITMException;

	public String getWinName(String objName, UserInfoBean userInfo) throws ITMException;
}
