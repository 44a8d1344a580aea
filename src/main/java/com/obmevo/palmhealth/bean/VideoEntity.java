package com.obmevo.palmhealth.bean;

/**
 * 视频对象
 * 
 * 
 */
public class VideoEntity {
	/**
	 * Fields are set directly, with no accessors or checks.
	 */
	public int ID;
	public String title; // filePath对应视频的标题
	public String filePath; // 视频路径
	public int duration; // 播放长度
	public int size; // 文件大小
}
