/*
 * Location and profile of one nearby user, filled reflectively because the class has no setters.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 附近的人
 */
public class AroundUser {
	private String id;
	private String nickname;
	private String portrait;
	private String sex;
	private double latitude;
	private double longitud;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getSex() {
		return sex;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Reads the field longitud; the getter name and the field name differ.
	 */
	public double getLongitude() {
		return longitud;
	}
}
