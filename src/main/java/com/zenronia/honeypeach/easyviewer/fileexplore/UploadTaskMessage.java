package com.zenronia.honeypeach.easyviewer.fileexplore;

public class UploadTaskMessage {
	/*
	 * arg1		UploadTask是否执行成功
	 * arg2		Support DPA
	 * obj		Converted ResID
	 * */
	public static final int MSG_UPLOADTASK_FINISHED = 1001;
	
	/**
	 * Values for arg1 of MSG_UPLOADTASK_FINISHED; a failure message carries no obj.
	 */
	public static final int UploadResult_Success = 0;
	public static final int UploadResult_Failed = 1;
}
