package com.zenlelin.opp.frame.picturewall;

/**
 * 照片选取方式，getType() 的值作为 "photo_type" 传给 PhotoWallActivity
 */
public enum PhotoWallType {
	/** 选一张并裁剪，返回 byte[] */
	CLIP(0),
	/** 选取多张，返回 String[] 路径 */
	PICK(1);

	private int type;

	PhotoWallType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
