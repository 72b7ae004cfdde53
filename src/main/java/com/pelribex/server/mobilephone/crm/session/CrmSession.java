package com.pelribex.server.mobilephone.crm.session;

import com.pelribex.server.mobilephone.crm.bean.AuthBean;

/**
 * The membership (CRM) operator of this process: the CRM login that came with the waiter's login,
 * or the one made on the CRM login screen, and the operator's permissions.
 */
public class CrmSession {

	private static CrmSession instance = new CrmSession();

	private String loginId = "";
	private String loginName = "";
	private String loginCode = "";
	private AuthBean auth;

	public static CrmSession getInstance() {
		return instance;
	}

	/** Forgets the operator of an earlier login. */
	public static void clear() {
		instance = new CrmSession();
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	/** The operator is the login name, as typed on the CRM login screen or sent by the server. */
	public void setOperator(String operator) {
		this.loginName = operator;
	}

	public String getOperator() {
		return loginName;
	}

	/** The operator's permissions; null, when the server listed none for the login, allows nothing. */
	public void setAuth(AuthBean auth) {
		this.auth = auth;
	}

	public boolean hasSaleAuth() {
		return auth != null && "1".equals(auth.getSaleCard());
	}

	public boolean hasChargeAuth() {
		return auth != null && "1".equals(auth.getRecharge());
	}

	public boolean hasConsumeAuth() {
		return auth != null && "1".equals(auth.getConsume());
	}
}
