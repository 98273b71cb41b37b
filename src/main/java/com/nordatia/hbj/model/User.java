/*
 * Holds a user's profile strings and a completeness flag, and converts them to and from JSON.
 * toString writes every field under fixed keys and getUserByJson reads the same keys back, so the
 * two round-trip. setInfo instead reads a server key set in which the photo comes from "imgid" and
 * the ID card from "IDcards".
 */
package com.nordatia.hbj.model;

import com.nordatia.hbj.crash.Crash;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private String name;
	private String loginName;
	private String username;
	private String photoUrl;
	private String tel;
	private String qq;
	private String email;
	private String tsUserId;
	private String idCard;
	/**
	 * Defaults to false, and setInfo never changes it.
	 */
	private boolean isCompleteInfo;

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTsUserId() {
		return tsUserId;
	}

	public void setTsUserId(String tsUserId) {
		this.tsUserId = tsUserId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public boolean isCompleteInfo() {
		return isCompleteInfo;
	}

	public void setCompleteInfo(boolean isCompleteInfo) {
		this.isCompleteInfo = isCompleteInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Backed by the field username under the JSON key "username", which is kept apart from
	 * loginName and its key "loginname".
	 */
	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Null fields become "" so every key is present; a round trip through getUserByJson
			// therefore turns nulls into empty strings.
			json.put("name", name == null ? "" : name);
			json.put("loginname", loginName == null ? "" : loginName);
			json.put("username", username == null ? "" : username);
			json.put("photoUrl", photoUrl == null ? "" : photoUrl);
			json.put("tel", tel == null ? "" : tel);
			json.put("tsUserId", tsUserId == null ? "" : tsUserId);
			json.put("idCard", idCard == null ? "" : idCard);
			json.put("email", email == null ? "" : email);
			json.put("qq", qq == null ? "" : qq);
			// Written as a JSON boolean, and getUserByJson reads it back with getBoolean.
			json.put("isCompleteInfo", isCompleteInfo);
		} catch (JSONException e) {
			Crash.postException(e);
		}
		return json.toString();
	}

	/**
	 * 将JSON数据转为对象。
	 */
	public static User getUserByJson(JSONObject json) {
		// Fields are set in order and the first missing key stops the rest; the exception is
		// reported and the part-filled user is returned. For example, without "tel" the tel,
		// tsUserId, email, idCard and qq fields stay null and isCompleteInfo stays false.
		User user = new User();
		try {
			user.setName(json.getString("name"));

			user.setLoginName(json.getString("loginname"));

			user.setUserName(json.getString("username"));

			user.setPhotoUrl(json.getString("photoUrl"));

			user.setTel(json.getString("tel"));

			user.setCompleteInfo(json.getBoolean("isCompleteInfo"));

			user.setTsUserId(json.getString("tsUserId"));

			user.setEmail(json.getString("email"));

			user.setIdCard(json.getString("idCard"));

			user.setQq(json.getString("qq"));
		} catch (JSONException e) {
			Crash.postException(e);
		}
		return user;
	}

	/**
	 * Throws to the caller on the first missing key; fields set before that key have already been
	 * overwritten, and isCompleteInfo is left as it was.
	 */
	public void setInfo(JSONObject result) throws JSONException {
		this.setName(result.getString("name"));
		this.setUserName(result.getString("username"));
		this.setLoginName(result.getString("loginname"));
		this.setPhotoUrl(result.getString("imgid"));
		this.setQq(result.getString("qq"));
		this.setEmail(result.getString("email"));
		this.setIdCard(result.getString("IDcards"));
		this.setTsUserId(result.getString("tsUserId"));
		this.setTel(result.getString("tel"));

	}

}
