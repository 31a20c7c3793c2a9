/*
 * Holds the download link of a newer version.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 新版本
 */
public class VersionInfo {
	private String download_url;

	public String getDownload_url() {
		return download_url;
	}
}
