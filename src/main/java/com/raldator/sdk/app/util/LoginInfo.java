/*
 * Holds the fields of one login result as public values set once by the constructor; the nested
 * info object is kept as given.
 */
package com.raldator.sdk.app.util;

import org.json.JSONObject;

public class LoginInfo {

	/**
	 * 登录信息实体类
	 */

	public String userid;
	public String user;
	public String token;

	public String download;
	public String edition;
	public int version;
	public int force;

	public int auth;
	public int vip;
	public int yz;
	public String tips;

	public JSONObject info;

	/**
	 * The parameters start with user, token, userid, which is not the order of the field
	 * declarations, so positional calls must follow this order.
	 */
	public LoginInfo(String user, String token, String userid, String download,
					 String edition, int version, int force, int auth, int vip, int yz, String tips, JSONObject info) {
		this.user = user;
		this.token = token;
		this.userid = userid;
		this.download = download;
		this.edition = edition;
		this.version = version;
		this.force = force;
		this.auth = auth;
		this.vip = vip;
		this.yz = yz;
		this.tips = tips;
		this.info = info;
	}
}
