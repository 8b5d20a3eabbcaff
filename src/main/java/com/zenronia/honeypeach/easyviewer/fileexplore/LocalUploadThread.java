/*
 * Uploads one local file or input stream through DocsClient on a background thread, then reports
 * to the host handler with MSG_UPLOADTASK_FINISHED. Before uploading, it makes sure the client
 * holds a work folder id: it searches for one and calls executeCreateAppWorkFolder when no root
 * child matches. stopUpload sets a volatile flag that run checks at fixed points. A stop after the
 * upload deletes the uploaded entry and sends nothing. On success, arg2 flags DPA content and obj
 * carries the new resID.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import android.os.Handler;
import android.os.Message;

import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListFeed;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LocalUploadThread extends Thread {
	
	private Handler hostHandler;
	private File localFile;
	private InputStream localIS;
	private String localISMimeType;
	
	DocsClient client;

	/**
	 * Chooses which constructor's source run uses: 0 means localFile, 1 means localIS with
	 * localISMimeType.
	 */
	int inputType;	//0: File  1: InputStream
	
	/**
	 * Volatile, so a stopUpload call from another thread is seen by run.
	 */
	private volatile boolean bStop;

	
	public LocalUploadThread(DocsClient client,Handler hdr,File src){
		this.client = client;
		this.hostHandler = hdr;
		
		this.localFile = src;
		
		this.inputType = 0;
		this.bStop = false;
	}
	
	public LocalUploadThread(DocsClient client,Handler hdr,InputStream is,String mimetype){
		this.client = client;
		this.hostHandler = hdr;
		
		this.localIS = is;
		this.localISMimeType = mimetype;
		
		this.inputType = 1;
		this.bStop = false;
	}
	
	@Override
	public void run() {
		
		// The result is 0 when ready, 1 when a stop came during the check, and negative after an
		// IOException.
		int r = checkGDocsWorkFolder();
		
		if(r == 1){
			//外部终止了线程的执行
			Logging.i("GDOCS", "checkGDocsWorkFolder() Stop");
			return;
		}else if(r < 0){
			// Errors are posted only when no stop was asked for.
			if(!bStop){
				Logging.i("GDOCS", "checkGDocsWorkFolder() error");
				postError();
			}
			return;
		}
		
		DocumentListEntry srcEntry = new DocumentListEntry();
		String fileContentType = "";
		
		//准备新建Entry，取得ContentType
		if(this.inputType == 0){
			// Titles get the dev_temp_ prefix; stream uploads have no file name, so the current
			// time in milliseconds follows the prefix.
			srcEntry.title = "dev_temp_" + localFile.getName();
			fileContentType = ExtensionUtils.getMimeTypeFromName(localFile.getName());
		}else{
			srcEntry.title = "dev_temp_" + Long.toString(System.currentTimeMillis());
			fileContentType = localISMimeType;
		}
		
		//新建Entry

		DocumentListEntry entry;
		try {
			if(this.inputType == 0){
				entry = this.client.executeResumeableUploadFile(srcEntry,localFile,fileContentType);
			}else{
				entry = this.client.executeResumeableUploadFile(srcEntry,localIS,fileContentType);
			}
		} catch (IOException e) {
			
			if(!bStop){
				postError();
			}
			
			e.printStackTrace();
			return;
		}
		
		//终止后，清理上传好的资源
		if(bStop){
			// A stop during the upload deletes the finished remote entry, and the host gets no
			// message.
			Logging.i("GDOCS", "LocalUploadThread bStop");
			try {
				this.client.executeDeleteDocumentOrFile(entry);
				Logging.i("GDOCS", "LocalUploadThread bStop Del Res Successed! ");
			} catch (IOException e) {
				Logging.i("GDOCS", "LocalUploadThread bStop Del Res Failed! ");
				e.printStackTrace();
			}
			return;
		}
		
		Message msg = new Message();
		msg.what = UploadTaskMessage.MSG_UPLOADTASK_FINISHED;
		msg.arg1 = UploadTaskMessage.UploadResult_Success;
		
		// arg2 is 1 when isMatchDPA accepts the content type, and 0 otherwise.
		if(ExtensionUtils.isMatchDPA(fileContentType)){
			msg.arg2 = 1;
		}else{
			msg.arg2 = 0;
		}
		
		// obj carries the uploaded entry's resID, which the host reads as the converted id.
		msg.obj = entry.resID;
		
		//发送上传成功消息
		this.hostHandler.sendMessage(msg);
		
	}
	
	public void stopUpload(){
		this.bStop = true;
	}
	
	private void postError(){
		// Failure messages set only what and arg1; arg2 and obj stay unset.
		Message errorMsg = new Message();
		errorMsg.what = UploadTaskMessage.MSG_UPLOADTASK_FINISHED;
		errorMsg.arg1 = UploadTaskMessage.UploadResult_Failed;
		this.hostHandler.sendMessage(errorMsg);
	}
	
	
	/**
	 * Returns 0 once the client holds a work folder id, 1 if stopped during the search, and -1 on
	 * IOException. An id already on the client skips the search entirely.
	 */
	private int checkGDocsWorkFolder(){
		
		String workFolderResID = null;
		
		try {
			
			if(this.client.getWorkFolderResID() != null){
				//如果有，直接使用
				Logging.i("GDOCS", "WorkFolder Always checked ");
			}else{
				Logging.i("GDOCS", "WorkFolder Begin check ");
				
				//搜索工作目录
				DocumentListFeed folderFeed = this.client.executeSearchAppWorkFolder();
				
				//如果外部终止本线程的执行，直接返回
				if(this.bStop){
					return 1;
				}
				
				// Takes the first result that Entry.isRootChildEntry accepts. An empty feed or no
				// match leaves the id null, which leads to folder creation below.
				if(folderFeed.docs.size() > 0){
					for (int j = 0; j < folderFeed.docs.size(); j++) {
						Entry doc = folderFeed.docs.get(j);
						if(Entry.isRootChildEntry(doc)){
							workFolderResID = doc.resID;
							break;
						}
					}
				}
				
				//如果没有，新建GDocs工作目录
				if(workFolderResID == null){
					DocumentListEntry folderEntry = this.client.executeCreateAppWorkFolder();
					workFolderResID = folderEntry.resID;
				}
				
				//如果外部终止本线程的执行，直接返回
				if(this.bStop){
					// A stop here returns before the id is stored, so the next upload searches
					// again.
					return 1;
				}
				
				// Stored on the client, so later uploads that use the same client skip the search.
				this.client.setWorkFolderResID(workFolderResID);
			}
			
			return 0;
			
		} catch (IOException e) {
			return -1;
		}
		
	}

}
