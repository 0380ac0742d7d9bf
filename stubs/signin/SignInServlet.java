/*
 * STAND-IN for the application's sign-in, which is not part of this code and is not rebuilt.
 * GET or POST /SignIn?LOGIN_CODE=..&TRANS_DB=.. puts a UserInfoBean for that user into the session
 * as USER_INFO, with the remote host and address of the request. It checks no password.
 */
import ibase.utility.UserInfoBean;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfoBean userInfo = new UserInfoBean("loginCode=" + request.getParameter("LOGIN_CODE") + ";transDB=" + request.getParameter("TRANS_DB")
				+ ";remoteHost=" + request.getRemoteHost() + ";remoteHostName=" + request.getRemoteHost() + ";remoteAddress=" + request.getRemoteAddr());
		request.getSession().setAttribute("USER_INFO", userInfo);
		response.getWriter().println("Signed in as " + userInfo.getLoginCode() + " on " + userInfo.getTransDB());
	}
}
