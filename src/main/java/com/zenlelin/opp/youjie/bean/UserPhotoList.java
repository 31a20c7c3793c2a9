/*
 * Photo wall response: a list of entries, each holding only a file name; the list is null if
 * absent.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 照片墙，fileName为七牛文件名
 */
public class UserPhotoList {
	private List<UserPhoto> data;

	public List<UserPhoto> getData() {
		return data;
	}

	public static class UserPhoto {
		private String fileName;

		public String getFileName() {
			return fileName;
		}
	}
}
