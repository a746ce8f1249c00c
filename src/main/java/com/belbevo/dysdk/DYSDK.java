/*
 * Shared constants and mutable static state for the SDK: server endpoint URLs, preference keys for
 * saved credentials, and cached values. The TEMP_* keys hold the last login that AutoLoginDlg
 * reads back, and TEMP_IS_GUEST selects its guest behaviour.
 */
package com.belbevo.dysdk;

public class DYSDK {
	
	// 服务器接口
    public static final String URI_FETCH_KEY = "http://sdk-api.example:9999/Plat/plat/fetchkey/";
    public static final String URI_LOGIN = "http://sdk-api.example:9999/Plat/plat/login/";
    public static final String URI_REGISTER = "http://sdk-api.example:9999/Plat/plat/register/";
    public static final String URI_GEN_VERIFY = "http://sdk-api.example:9999/Plat/plat/getidentifycode/";
    /**
     * This identity-check endpoint uses a different port from the other endpoints.
     */
    public static final String URI_ID_AUTH = "http://sdk-api.example:10130/Plat/plat/checkIdentity/";
    public static final String URI_RESET = "http://sdk-api.example:9999/Plat/plat/resetpassword/";
    public static final String URI_QUICK_REGISTER = "http://sdk-api.example:9999/Plat/plat/onekeyregister/";
    public static final String URI_BIND_ACCOUNT = "http://sdk-api.example:9999/Plat/plat/bindaccount/";

	// 登陆成功后帐号的保存名
	public static final String TEMP_NAME = "TEMP_NAME";
	public static final String TEMP_PASS = "TEMP_PASS";
	public static final String TEMP_GUEST_NAME = "TEMP_GUEST_NAME";
	public static final String TEMP_GUEST_PASS = "TEMP_GUEST_PASS";
	public static final String TEMP_IS_GUEST = "TEMP_IS_GUEST";

	// 游客帐号的保存名
	public static final String GUEST_NAME = "GEUST_NAME";
	public static final String GUEST_PASS = "GUEST_PASS";

	// 账号密码加密所需的密钥字符串
	public static final String PASS_COOKIE = "PASS_COOKIE_PLACEHOLDER";

	// 缓存数据
	public static String CACHE_AUTH_ID = "";
	public static String CACHE_AUTH_NAME = "";
	public static String CACHE_NAME = "";
	public static String CACHE_PASS = "";
	public static String CHANNEL_NAME = "";

	// 获取验证码的间隔
	public static final long TICK_GET_VERIFY_MAX = 60 * 1000;
	public static long TICK_GET_VERIFY = 0;
	
}
