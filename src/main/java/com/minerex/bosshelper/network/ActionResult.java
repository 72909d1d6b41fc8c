/*
 * Wraps a server JSON reply and pulls out its integer result code, which callers compare against
 * the status constants declared here. Either constructor parses the whole string into a JSONObject
 * and keeps it for getJsonObject. If parsing or key lookup throws, the code becomes AR_E_JSONERROR
 * and the object is null. Some constants share a value, for example AR_E_USERPASSERRROR and
 * RESULT_ACCOUNT_PASSWORD_ERROR are both 10, and AR_FIRST_LOGIN and RESULT_INFO_INCOMPLETE are
 * both 36.
 */
package com.minerex.bosshelper.network;

import org.json.JSONObject;

public class ActionResult {
	// 执行成功
	public final static int AR_OK = 0;	
	
	//程序参数有错误
	public final static int AR_E_PARAMERROR = 1;
	//系统异常
	public final static int AR_E_SYSEXCEPTION = 2;
	//没有权限
	public final static int AR_E_NOAUTHORITY = 3;
	
	/**
	 * Negative, so it cannot be confused with the non-negative server codes listed here; both
	 * constructors set it when parsing fails.
	 */
	public final static int AR_E_JSONERROR = -1;
	public final static int AR_FIRST_LOGIN = 36;
	
	public final static int errNotAllowRootDeviceLogin = 89;

	public final static int AR_E_USERPASSERRROR = 10;
	
	public final static int AR_E_USEREXIST = 11;
	
	public final static int AR_E_RECORDEXIST = 20;

	
	private String m_jsonString;
	/**
	 * Stays null after any parse or key failure, so callers must check it before use.
	 */
	private JSONObject jsonObject;
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}

	/**
	 * Starts as success; the second constructor leaves it at 0 when neither result key is present,
	 * so such a reply counts as successful.
	 */
	int m_ar = AR_OK;
	
	/**
	 * Codes 0 to 3 repeat the AR_ constants above under other names.
	 */
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_PARAM_ERROR = 1;
	public final static int RESULT_SYSTEM_EXCEPTION = 2;
	public final static int RESULT_NO_AUTHORITY = 3;
	public final static int RESULT_ACCOUNT_USER_PASSWORD_ERROR = 7;
	public final static int RESULT_ACCOUNT_USER_ACCOUNT_NOT_EXIT = 8;
	public final static int RESULT_ACCOUNT_COMPANY_TOKEN_NOT_EXIT = 9;
	public final static int RESULT_ACCOUNT_PASSWORD_ERROR = 10;
	public final static int RESULT_REG_FAILED_ACCOUNT_EXSIT = 11;

	public final static int RESULT_MODIFY_USER_FAILED = 12;
	public final static int RESULT_NO_CITY_WEATHER = 13;
	public final static int RESULT_PARAM_OUT_OF_INDEX = 14;
	public final static int RESULT_MODIFY_PASSWORD_FAILED = 15;

	public final static int RESULT_RECORD_NOT_EXSIT = 30;
	public final static int RESULT_TOKEN_NOT_MATCH = 33;
	public final static int RESULT_TOKEN_BIND_OTHER_DEVICE = 35;
	public final static int RESULT_INFO_INCOMPLETE = 36;
	public final static int RESULT_EMAIL_SEND_FAILED = 37;
	public final static int RESULT_MUST_RETAIL_ONE_SUPERMANAGER = 38;
	public final static int RESULT_MSG_REACH_LITMIT = 39;
	public final static int RESULT_NOT_IN_CHECK_PLACE = 40;
	public final static int RESULT_RECORD_PASS = 41;	
	
	
	public final static int RESULT_GPS_INFO_ERROR = 42;	
	public final static int RESULT_EXCEED_USER_COUNT_LIMIT = 43;	
	public final static int RESULT_NOT_NEED_REPEAT_PURCHASE = 44;	
	public final static int RESULT_TRIAL_PERIOD_EXPIRED = 45;	
	public final static int RESULT_NOT_UPLOAD_GPS_OUT_OF_WORDDAY = 46;	
	public final static int RESULT_REQUEST_INDEX_EXCEEP_MAX = 47;	
	public final static int RESULT_USER_IS_INACTIVE = 48;	
	public final static int RESULT_COMPANY_TOKEN_EXSIT = 49;	
	public final static int RESULT_PHONE_REG_EXCEEP_THREE = 50;	
	public final static int RESULT_GET_LOCATION_NOW_FAILED = 51;	
	public final static int RESULT_CAN_NOT_LOCATION_NOW = 52;	
	public final static int RESULT_COMPANY_RECORD_NOT_EXSIT = 53;	
	public final static int RESULT_DELETE_AMOUNT_REACH_LIMIT = 54;	
	public final static int RESULT_CAN_NOT_DELETE_PUSHLISHED_ANNOUNCEMENTS = 55;

	public final static int RESULT_4 = 4;	
	public final static int RESULT_5 = 5;	
	public final static int RESULT_6 = 6;	
	public final static int RESULT_7 = 7;	
	public final static int RESULT_8 = 8;	
	public final static int RESULT_9 = 9;	
	
	public final static int RESULT_DELETE_DATA_EXSIT_RELEVANCE = 19;
	
	
	public final static int RESULT_RECORD_EXSIT = 20;
	
	
	public final static int RESULT_34 = 34;
	
	public final static int errorTotalPointNotEnough = 77;
	
	
	/**
	 * The "ActionResult" key is required; a missing key throws, which also nulls jsonObject even
	 * though the JSON itself parsed.
	 */
	public ActionResult(String jsonString) {
		m_jsonString = jsonString;
		try {
			jsonObject = new JSONObject(m_jsonString);
			m_ar = jsonObject.getInt("ActionResult");
		} catch (Exception e) {
			m_ar = AR_E_JSONERROR;
			jsonObject = null;
		}
	}
	
	/**
	 * The value of newFlag is not read; it only selects this overload. "actionResult" is tried
	 * before "ActionResult", and the value is read as a string and parsed, so both 0 and "0" yield
	 * 0, while "0.0" yields AR_E_JSONERROR.
	 */
	public ActionResult(String jsonString,String newFlag) {
		m_jsonString = jsonString;
		try {
			jsonObject = new JSONObject(m_jsonString);
			if (jsonObject.has("actionResult"))
				m_ar = Integer.parseInt(jsonObject.getString("actionResult"));
			else if (jsonObject.has("ActionResult"))
				m_ar = Integer.parseInt(jsonObject.getString("ActionResult"));
		} catch (Exception e) {
			m_ar = AR_E_JSONERROR;
			jsonObject = null;
		}
	}

	//是否执行成功
	public boolean isActionSucess() {
		// Only code 0 counts as success; every error code, including -1, returns false.
		return (m_ar == AR_OK);
	}
	
	public int getActionResult()
	{
		return m_ar;
	}
}
