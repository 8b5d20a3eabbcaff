/*
 * Wraps Google Docs feed calls around one injected HttpRequestFactory: it lists and searches
 * collections, creates a work folder, uploads files by multipart POST or by a resumable upload
 * session, exports documents as PDF or PNG, renders viewer pages as PNG, and deletes entries. Atom
 * bodies and the parser added by initializeParser share the DICTIONARY namespace map, so entries
 * written and read use the same prefixes. The one piece of per-instance state is the work folder
 * ID, which selects the session URL that both resumable uploads open. Downloads go to external
 * storage or to caller-given paths, and uploads return the parsed entry or null.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import android.os.Environment;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.MultipartRelatedContent;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DocsClient {
	public static final boolean DEBUG = true;

	/**
	 * Title of the app work folder; AppColSearchDocsUrl repeats this title literally in its query,
	 * so changing one requires changing the other.
	 */
	private static final String AppCollectionTitle = "DocumentsEasyViewer-Temp";
	/**
	 * Together with CollectionCategoryTerm, this is the category attached in
	 * executeCreateAppWorkFolder that makes the created entry a folder rather than a document.
	 */
	private static final String CollectionCategoryScheme = "http://schemas.google.com/g/2005#kind";
	private static final String CollectionCategoryTerm = "http://schemas.google.com/docs/2007#folder";
	private static final String RootCollectionsFeed = "https://docs.google.com/feeds/default/private/full/folder:root/contents/-/folder";
	/**
	 * Root folder listing capped at 1000 results per request; executeGetRootCollections reads only
	 * this single page.
	 */
	private static final String RootCollectionsFeedLimitResult = "https://docs.google.com/feeds/default/private/full/folder:root/contents/-/folder?max-results=1000";
	/**
	 * Exact-title search among root folders for the work folder; an empty feed means the folder
	 * does not exist yet.
	 */
	private static final String AppColSearchDocsUrl = "https://docs.google.com/feeds/default/private/full/folder:root/contents/-/folder?title=DocumentsEasyViewer-Temp&title-exact=true";
	private static final String AppColUploadFeedFormat = "https://docs.google.com/feeds/default/private/full/%s/contents";
	/**
	 * The %s is filled with workFolderResID, so resumable uploads land inside the work folder;
	 * convert=false is also present on the root fallback URL.
	 */
	private static final String AppColResumableUploadFeedFormat = "https://docs.google.com/feeds/upload/create-session/default/private/full/%s/contents?convert=false";

	/**
	 * 512 KiB, that is 524288 bytes. Files larger than this are sent in chunks of this size; a
	 * 1,200,000-byte file goes as 524288, 524288 and 151424 bytes.
	 */
	private static final int ResumeableChunkSize = 512 * 1024;
	/**
	 * Buffer size for copy; any size works since copy writes only the count each read returns.
	 */
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Null until setWorkFolderResID is called; while null, resumable uploads open their session on
	 * the root create-session URL.
	 */
	private String workFolderResID = null;

	/**
	 * Shared by initializeParser and by every AtomContent built here, so outgoing and parsed Atom
	 * use the same prefix-to-namespace mapping.
	 */
	static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("app", "http://www.w3.org/2007/app")
			.set("batch", "http://schemas.google.com/gdata/batch")
			.set("docs", "http://schemas.google.com/docs/2007")
			.set("gAcl", "http://schemas.google.com/acl/2007")
			.set("gd", "http://schemas.google.com/g/2005")
			.set("openSearch", "http://a9.com/-/spec/opensearch/1.1/")
			.set("xml", "http://www.w3.org/XML/1998/namespace");

	/**
	 * Placeholders in order: document ID (%s), width (%d), page number (%d); used by both
	 * String-ID overloads of executeFetchFileToPng.
	 */
	String FetchURLFormat = "https://docs.google.com/viewer?pid=explorer&srcid=%s&chrome=false&a=bi&w=%d&pagenumber=%d";
	private final HttpRequestFactory requestFactory;

	/**
	 * Every request in this class is built from this factory, so authentication and headers come
	 * from how it was configured.
	 */
	public DocsClient(HttpRequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

	/**
	 * Creates a fresh AtomParser per call and registers it on the given request only; other
	 * requests need their own call.
	 */
	public void initializeParser(HttpRequest request) {
		AtomParser parser = new AtomParser();
		parser.namespaceDictionary = DICTIONARY;
		request.addParser(parser);
	}

	// Work Folder
	public void setWorkFolderResID(String resID) {
		this.workFolderResID = resID;
	}

	public String getWorkFolderResID() {
		return this.workFolderResID;
	}

	// GET
	<F extends Feed> F executeGetFeed(DocsUrl url, Class<F> feedClass)
			throws IOException {
		// Generic GET: executes the request and parses the response body into the given Feed
		// subclass; failures propagate as IOException.
		HttpRequest request = this.requestFactory.buildGetRequest(url);
		return request.execute().parseAs(feedClass);
	}

	public DocumentListFeed executeGetDocumentListFeed(DocsUrl url)
			throws IOException {
		return executeGetFeed(url, DocumentListFeed.class);
	}

	public DocumentListFeed executeGetRootCollections() throws IOException {
		// Uses the capped root folder URL, so at most 1000 folders come back.
		DocsUrl url = DocsUrl.fromURL(RootCollectionsFeedLimitResult);
		return executeGetDocumentListFeed(url);
	}

	// POST for Uploading
	/**
	 * Upload a fixed sample file from external storage as a new document
	 * 
	 * @param entry
	 *            DocumentListEntry
	 * @param url
	 *            Feed url to post to
	 * @return Created entry
	 * @throws IOException
	 */
	public DocumentListEntry executeCreateEmptyDocument(
			DocumentListEntry entry, DocsUrl url) throws IOException {
		// The Atom metadata part must be added before the file part; the multipart body sends its
		// parts in list order.
		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = entry;

		// Fixed source path; the entry and url arguments do not affect which file is read.
		String fileName = Environment.getExternalStorageDirectory().toString()
				+ "/documents/Sample Files/" + "ACME Quote-Word 2003.doc";

		FileInputStream fis = new FileInputStream(new File(fileName));
		InputStreamContent isContent = new InputStreamContent();
		isContent.inputStream = fis;

		isContent.type = "application/msword";

		MultipartRelatedContent multiContent = new MultipartRelatedContent();

		multiContent.parts.add(content);
		multiContent.parts.add(isContent);

		HttpRequest request = this.requestFactory
				.buildPostRequest(url, multiContent);

		return request.execute().parseAs(entry.getClass());
	}

	public DocumentListEntry executeResumeableUploadFile(
			DocumentListEntry entry, InputStream bis, String strMimeType)
			throws IOException {

		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = entry;

		// The stream is read whole first, since available() on a network stream reports only what
		// is buffered. The size sent in X-Upload-Content-Length and in Content-Range is then its
		// full length. The given stream is closed once read, and the copy is what is sent.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		copy(bis, buffer);
		bis.close();
		bis = new ByteArrayInputStream(buffer.toByteArray());
		// Taken from the in-memory copy before anything reads it, so available() equals the full
		// byte count here.
		long inputSize = bis.available();
		String strURL;
		// The session URL depends on workFolderResID at call time; changing it mid-upload has no
		// effect on an open session.
		if (workFolderResID != null) {
			strURL = String.format(AppColResumableUploadFeedFormat,
					workFolderResID);
		} else {
			strURL = "https://docs.google.com/feeds/upload/create-session/default/private/full?convert=false";
		}
		HttpRequest request = this.requestFactory.buildPostRequest(
				DocsUrl.fromURL(strURL), content);

		// The cast requires the factory to build requests whose headers are GoogleHeaders;
		// otherwise this throws ClassCastException.
		GoogleHeaders headers = (GoogleHeaders) request.headers;
		// The session POST carries only the Atom metadata; the byte count and MIME type of the
		// content are announced here and then sent by the PUT.
		headers.set("X-Upload-Content-Length", inputSize);
		headers.set("X-Upload-Content-Type", strMimeType);

		HttpResponse emptyResponse = request.execute();
		DocumentListEntry retEntry = null;

		// Only a 200 reply opens the upload; any other status that execute returns leaves retEntry
		// null.
		if (emptyResponse.statusCode == 200) {
			Logging.i("DL", "emptyResponse.statusCode == 200");
			// The Location header of the session reply is the URI to which the content is PUT.
			String strUploadURI = emptyResponse.headers.location;

			InputStreamContent isContent = new InputStreamContent();
			isContent.inputStream = bis;
			isContent.type = strMimeType;

			HttpRequest uploadRequest = this.requestFactory.buildPutRequest(
					DocsUrl.fromURL(strUploadURI), isContent);

			GoogleHeaders uploadHeaders = (GoogleHeaders) uploadRequest.headers;
			// One PUT covers the whole content; for 1000 bytes the header is "bytes 0-999/1000".
			uploadHeaders.contentRange = makeContentRange(0, inputSize - 1,
					inputSize);

			Logging.i("DL", "contentRange : " + uploadHeaders.contentRange);
			Logging.i("DL", "gdataVersion : " + uploadHeaders.gdataVersion);
			HttpResponse uploadResponse = uploadRequest.execute();
			Logging.i("DL", "uploadRequest.execute(<512) ");
			// 308 means the server holds the bytes but the upload is not finished; the method
			// returns null in that case.
			if (uploadResponse.statusCode == 308) {
				Logging.i("DL", "uploadResponse statusCode == 308");

			} else if (uploadResponse.statusCode == 201) {
				Logging.i("DL", "uploadResponse statusCode == 201");
				// 201 ends the upload; the reply is parsed as the same class as the entry passed
				// in.
				retEntry = uploadResponse.parseAs(entry.getClass());
			} else {
				Logging.i("DL",
						"uploadResponse statusCode ="
								+ uploadResponse.statusCode);
			}
		}

		return retEntry;
	}

	/**
	 * Upload A file from local path to google docs
	 * 
	 * @param entry
	 *            DocumentListEntry for creating header
	 * @param inputFile
	 *            File
	 * @param strMimeType
	 *            Mime type of the file
	 * @return Uploaded entry, or null if the upload did not complete
	 * @throws IOException
	 */
	public DocumentListEntry executeResumeableUploadFile(
			DocumentListEntry entry, File inputFile, String strMimeType)
			throws IOException {

		// Start time for the elapsed-time log at the end.
		long lcurrTime = System.currentTimeMillis();

		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = entry;

		// Taken from the file length; File.length() gives 0 for a missing file.
		long inputSize = inputFile.length();

		// bis is opened only by the single-PUT branch; chunks read from their own streams.
		BufferedInputStream bis = null;

		String strURL;
		if (this.workFolderResID != null) {
			strURL = String.format(AppColResumableUploadFeedFormat,
					this.workFolderResID);
		} else {
			strURL = "https://docs.google.com/feeds/upload/create-session/default/private/full?convert=false";
		}
		HttpRequest request = this.requestFactory.buildPostRequest(
				DocsUrl.fromURL(strURL), content);

		GoogleHeaders headers = (GoogleHeaders) request.headers;
		headers.set("X-Upload-Content-Length", inputSize);
		headers.set("X-Upload-Content-Type", strMimeType);

		HttpResponse emptyResponse = request.execute();
		DocumentListEntry retEntry = null;

		if (emptyResponse.statusCode == 200) {
			Logging.i("DL", "emptyResponse.statusCode == 200");
			String strUploadURI = emptyResponse.headers.location;

			HttpResponse uploadResponse = null;
			// Strictly greater: a file of exactly 524288 bytes takes the single-PUT branch.
			if (inputSize > ResumeableChunkSize) {
				// Offset of the first byte not yet accepted; it advances by readSize after a
				// returned response or a 308, and stays put on a 503 retry.
				long finishedByte = 0;

				// Repeats until a chunk response reports 201 or an error, or until every byte has
				// been sent.
				do {
					// Ends the loop when every byte is sent even though the last reply was 308,
					// which the outer condition would otherwise repeat on.
					if (finishedByte >= inputSize)
						break;

					// A new stream per chunk, positioned at the current offset, so each PUT starts
					// at the right byte.
					FileInputStream fis = new FileInputStream(inputFile);
					fis.skip(finishedByte);

					// Last chunk is the remainder: with 1,200,000 bytes and finishedByte 1,048,576
					// this gives 151424.
					int readSize = (int) Math.min(ResumeableChunkSize,
							inputSize - finishedByte);

					InputStreamContent isContent = new InputStreamContent();
					isContent.inputStream = fis;
					isContent.type = strMimeType;
					// The stream runs to the end of the file; this length limits each PUT to one
					// chunk.
					isContent.length = readSize;

					boolean bRetry = false;
					// Repeats the same chunk only when a 503 sets bRetry; any other outcome leaves
					// after one pass.
					do {
						bRetry = false;
						Logging.i("DL", "uploadURI = " + strUploadURI);
						HttpRequest uploadRequest = this.requestFactory
								.buildPutRequest(
										DocsUrl.fromURL(strUploadURI),
										isContent);

						GoogleHeaders uploadHeaders = (GoogleHeaders) uploadRequest.headers;
						// Inclusive byte range of this chunk; the second chunk of a 1,200,000-byte
						// file is "bytes 524288-1048575/1200000".
						uploadHeaders.contentRange = makeContentRange(
								finishedByte, finishedByte + readSize - 1,
								inputSize);

						try {

							Logging.i("DL",
									"uploadRequest.execute(>512) exec before "
											+ uploadHeaders.contentRange);
							uploadResponse = uploadRequest.execute();
							Logging.i("DL",
									"uploadRequest.execute(>512) exec after "
											+ uploadHeaders.contentRange);
							// Reached only when execute returns without throwing, so the offset
							// moves past the chunk just sent.
							finishedByte = finishedByte + readSize;
						} catch (Exception e) {
							// HTTP error statuses arrive as HttpResponseException, whose response
							// is inspected; other exceptions are rethrown.
							if (e instanceof HttpResponseException) {
								HttpResponse excepResponse = ((HttpResponseException) e).response;
								if (excepResponse.statusCode == 503) {
									Logging.i("DL",
											"excepResponse statusCode == 503");

									// Retry the same chunk at the location the server returned,
									// read again from its offset
									strUploadURI = excepResponse.headers.location;
									fis = new FileInputStream(inputFile);
									fis.skip(finishedByte);
									isContent.inputStream = fis;
									bRetry = true;

								} else if (excepResponse.statusCode == 308) {
									Logging.i("DL",
											"excepResponse statusCode == 308");
									// A 308 delivered as an exception counts as the chunk being
									// accepted, just like a normal return.
									finishedByte += readSize;
								}
								// Stored so the outer loop condition sees it: statuses of 400 or
								// more end the chunk loop, while 308 continues it.
								uploadResponse = excepResponse;
							} else {
								// Any other failure, such as a dropped connection, ends the upload.
								throw e;
							}
						}
					} while (bRetry);
				} while (uploadResponse.statusCode != 201 && uploadResponse.statusCode < 400);

			} else {
				// Files of up to 512 KiB go in one PUT, with the same Content-Range form as the
				// stream-based overload.
				InputStreamContent isContent = new InputStreamContent();
				isContent.inputStream = bis = new BufferedInputStream(
						new FileInputStream(inputFile));
				isContent.type = strMimeType;

				HttpRequest uploadRequest = this.requestFactory
						.buildPutRequest(DocsUrl.fromURL(strUploadURI),
								isContent);

				GoogleHeaders uploadHeaders = (GoogleHeaders) uploadRequest.headers;
				uploadHeaders.contentRange = makeContentRange(0,
						inputSize - 1, inputSize);

				uploadResponse = uploadRequest.execute();
				Logging.i("DL", "uploadRequest.execute(<512) ");
			}
			// bis is read only by the single-request branch, since the chunked branch opens its
			// own stream for each chunk.
			if (bis != null)
				bis.close();

			// Both branches end here; 201 yields the parsed entry, and 308 or any other status
			// returns null.
			if (uploadResponse.statusCode == 308) {
				Logging.i("DL", "uploadResponse statusCode == 308");

			} else if (uploadResponse.statusCode == 201) {
				Logging.i("DL", "uploadResponse statusCode == 201");
				retEntry = uploadResponse.parseAs(entry.getClass());
			} else {
				Logging.i("DL",
						"uploadResponse statusCode ="
								+ uploadResponse.statusCode);
			}
		}

		// Covers session setup and every PUT, including retries.
		long nEpahsedTime = System.currentTimeMillis() - lcurrTime;

		Logging.i("TIMES", "ResumeableUpload Times = " + nEpahsedTime);
		return retEntry;

	}

	/**
	 * Download document from google to the /dropbox/tokyo/ folder of the
	 * external storage
	 * 
	 * @param entry
	 *            DocumentListEntry which want to save
	 * @param outFilePath
	 *            not used
	 * @param fileExtension
	 *            file extension [*.doc / *.pdf ...]
	 * @throws IOException
	 */
	public void executeDownloadDocument(DocumentListEntry entry,
			String outFilePath, String fileExtension) throws IOException {

		// The outFilePath argument is not read; the file always goes to this folder.
		String saveFilePath = Environment.getExternalStorageDirectory()
				+ "/dropbox/tokyo/";
		Logging.i("DL", "Savepath = " + saveFilePath);
		// The part of resID after its last colon becomes the file name, so "document:12345" with
		// "pdf" saves as 12345.pdf; without a colon the whole resID is used.
		int lastIdx = entry.resID.lastIndexOf(":");
		String strdocID = entry.resID.substring(lastIdx + 1);

		saveFilePath += strdocID + "." + fileExtension;

		// The parameters are appended with "&", so content.src must already carry a query string.
		String strSrcUrl = entry.content.src + "&exportFormat="
				+ fileExtension + "&format=" + fileExtension;

		Logging.i("DL", "exportUrl = " + strSrcUrl);

		Logging.i("DL", "content link = " + entry.content.src);
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		Logging.i("DL", "executeDownloadDocument before");
		HttpResponse response = request.execute();
		Logging.i("DL", "executeDownloadDocument after");
		int ch;
		// The output file is opened only after the response has arrived, so a failed request
		// creates no file.
		FileOutputStream out = new FileOutputStream(saveFilePath);
		InputStream in = response.getContent();
		try {
			// Copies one byte per read until the response stream reports end of stream.
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}

		Logging.i("DL", "export finish");

	}

	/**
	 * Renders page 1 of the document at width 920 through the viewer URL and saves the PNG under
	 * the fixed folder, named from the ID after the last colon of resID.
	 */
	public void executeFetchFileToPng(DocumentListEntry entry)
			throws IOException {

		String saveFilePath = Environment.getExternalStorageDirectory()
				+ "/dropbox/tokyo/";
		int lastIdx = entry.resID.lastIndexOf(":");
		String strdocID = entry.resID.substring(lastIdx + 1);
		String fileExtension = "png";
		saveFilePath += strdocID + "." + fileExtension;
		String strSrcUrl = "https://docs.google.com/viewer?pid=explorer&srcid="
				+ strdocID + "&chrome=false&a=bi&pagenumber=1&w=920";

		Logging.i("DL", "fetchPNG fetchURL = " + strSrcUrl);

		Logging.i("DL", "fetchPNG before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "fetchPNG after");
		int ch;
		FileOutputStream out = new FileOutputStream(saveFilePath);
		InputStream in = response.getContent();
		try {
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}

		Logging.i("DL", "fetchPNG finish");

	}

	/**
	 * Same page-1, width-920 request as the one-argument overload, but written to the caller's
	 * path through copy and timed.
	 */
	public void executeFetchFileToPng(DocumentListEntry entry,
			String outFilePath) throws IOException {

		long lcurrTime = System.currentTimeMillis();
		int lastIdx = entry.resID.lastIndexOf(":");
		String strdocID = entry.resID.substring(lastIdx + 1);
		String strSrcUrl = "https://docs.google.com/viewer?pid=explorer&srcid="
				+ strdocID + "&chrome=false&a=bi&pagenumber=1&w=920";

		Logging.i("DL", "fetchPNG fetchURL = " + strSrcUrl);

		Logging.i("DL", "fetchPNG before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "fetchPNG after");
		FileOutputStream out = new FileOutputStream(outFilePath);
		InputStream in = response.getContent();
		try {
			copy(in, out);

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}

		long nEpahsedTime = System.currentTimeMillis() - lcurrTime;

		Logging.i("TIMES", "FetchFileToPng Times = " + nEpahsedTime);
		Logging.i("DL", "fetchPNG finish");

	}

	/**
	 * Copies until read returns -1; neither stream is closed here, so each caller closes both in
	 * its finally block.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		while (true) {
			count = in.read(buffer);
			if (count == -1) {
				break;
			}
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Accepts a full resID or a bare ID, since only the text after the last colon is kept;
	 * "document:12345", width 800, page 3 request srcid=12345 with w=800 and pagenumber=3.
	 */
	public void executeFetchFileToPng(String strdocID, int nWidth, int nPageNum)
			throws IOException {

		long lcurrTime = System.currentTimeMillis();

		int lastIdx = strdocID.lastIndexOf(":");
		strdocID = strdocID.substring(lastIdx + 1);

		String strSrcUrl = String.format(this.FetchURLFormat, strdocID, nWidth,
				nPageNum);

		Logging.i("DL", "fetchPNG fetchURL = " + strSrcUrl);

		Logging.i("DL", "fetchPNG before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "fetchPNG after");
		// The page is only requested; its content is discarded
		InputStream in = response.getContent();
		try {
		} finally {
			if (in != null) {
				in.close();
			}
		}

		long nEpahsedTime = System.currentTimeMillis() - lcurrTime;

		Logging.i("TIMES", "PageNum: " + nPageNum
				+ " FetchFileToPng Times = " + nEpahsedTime);
		Logging.i("DL", "PageNum: " + nPageNum + " fetchPNG finish");

	}

	/**
	 * Same request as the three-argument String overload, but the response body is copied to
	 * outFilePath.
	 */
	public void executeFetchFileToPng(String strdocID, String outFilePath,
			int nWidth, int nPageNum) throws IOException {

		long lcurrTime = System.currentTimeMillis();

		int lastIdx = strdocID.lastIndexOf(":");
		strdocID = strdocID.substring(lastIdx + 1);

		String strSrcUrl = String.format(this.FetchURLFormat, strdocID, nWidth,
				nPageNum);

		Logging.i("DL", "fetchPNG fetchURL = " + strSrcUrl);

		Logging.i("DL", "fetchPNG before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "fetchPNG after");
		FileOutputStream out = new FileOutputStream(outFilePath);
		InputStream in = response.getContent();
		try {
			copy(in, out);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}

		long nEpahsedTime = System.currentTimeMillis() - lcurrTime;

		Logging.i("TIMES", "PageNum: " + nPageNum
				+ " FetchFileToPng Times = " + nEpahsedTime);
		Logging.i("DL", "PageNum: " + nPageNum + " fetchPNG finish");

	}

	/**
	 * Width is fixed at 920 while the page number comes from the caller; the output path is also
	 * the caller's.
	 */
	public void executeFetchFileToPng(DocumentListEntry entry,
			String outFilePath, int pagenum) throws IOException {

		long lcurrTime = System.currentTimeMillis();
		int lastIdx = entry.resID.lastIndexOf(":");
		String strdocID = entry.resID.substring(lastIdx + 1);
		String strSrcUrl = "https://docs.google.com/viewer?pid=explorer&srcid="
				+ strdocID + "&chrome=false&a=bi&w=920&pagenumber=" + pagenum;

		Logging.i("DL", "fetchPNG fetchURL = " + strSrcUrl);

		Logging.i("DL", "fetchPNG before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "fetchPNG after");
		FileOutputStream out = new FileOutputStream(outFilePath);
		InputStream in = response.getContent();
		try {
			copy(in, out);

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}

		long nEpahsedTime = System.currentTimeMillis() - lcurrTime;

		Logging.i("TIMES", "PageNum: " + pagenum + " FetchFileToPng Times = "
				+ nEpahsedTime);
		Logging.i("DL", "PageNum: " + pagenum + " fetchPNG finish");

	}

	/**
	 * Exports the entry as PDF and uploads the result as a new document named outFileName; returns
	 * null when the upload does not end with 201.
	 */
	public DocumentListEntry executeFetchGDocsToGDocsPdf(
			DocumentListEntry entry, String outFileName) throws IOException {
		String exportExtension = "pdf";

		String strSrcUrl = entry.content.src + "&exportFormat="
				+ exportExtension + "&format=" + exportExtension;

		Logging.i("DL", "ExportSrcUrl fetchURL = " + strSrcUrl);

		Logging.i("DL", "ExportSrcUrl before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));
		
		// Spreadsheets get an AUTHTYPE header of 1, which selects the spreadsheet token; other
		// types are requested without it.
		if(entry.getResType() == ResourceType.Res_Spreadsheet){
			request.headers.put(GDocsProxy.REQ_HEADER_AUTHTYPE, 1);
		}

		HttpResponse response = request.execute();
		Logging.i("DL", "ExportSrcUrl after");
		InputStream in = response.getContent();
		// Logged only; the upload reads the stream whole instead of trusting this number.
		Logging.i("DL", "InputStream size : " + in.available());
		Logging.i("DL", "InputStream size status code : "
				+ response.statusCode);
		// The new entry carries only a title, so the uploaded PDF gets no other metadata from the
		// source entry.
		DocumentListEntry uploadEntry = new DocumentListEntry();
		uploadEntry.title = outFileName;
		// The exported PDF stream goes straight into the upload without a local copy; that call
		// reads it whole to learn its size.
		return executeResumeableUploadFile(uploadEntry, in, "application/pdf");

	}

	// Upload file with Multicontent at once
	public DocumentListEntry executeUploadFile(DocumentListEntry entry,
			DocsUrl url, InputStream bis) throws IOException {
		// Sends metadata and content in one multipart POST to the caller's URL, with the content
		// type fixed to PDF whatever the stream holds.
		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = entry;

		InputStreamContent isContent = new InputStreamContent();
		isContent.inputStream = bis;

		isContent.type = "application/pdf";

		MultipartRelatedContent multiContent = new MultipartRelatedContent();

		multiContent.parts.add(content);
		multiContent.parts.add(isContent);

		Logging.i("DL", "executeUploadFile before");
		HttpRequest request = this.requestFactory
				.buildPostRequest(url, multiContent);
		Logging.i("DL", "executeUploadFile after");

		return request.execute().parseAs(entry.getClass());
	}

	// Upload file with Multicontent at once
	public DocumentListEntry executeUploadFile(DocumentListEntry entry,
			DocsUrl url, InputStream bis, String strMimeType) throws IOException {
		// Same single multipart POST as the PDF overload, with the content MIME type chosen by the
		// caller.
		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = entry;

		InputStreamContent isContent = new InputStreamContent();
		isContent.inputStream = bis;

		isContent.type = strMimeType;

		MultipartRelatedContent multiContent = new MultipartRelatedContent();

		multiContent.parts.add(content);
		multiContent.parts.add(isContent);

		Logging.i("DL", "executeUploadFile before");
		HttpRequest request = this.requestFactory
				.buildPostRequest(url, multiContent);
		Logging.i("DL", "executeUploadFile after");

		return request.execute().parseAs(entry.getClass());
	}

	/**
	 * Delete Google Docs & Google Drive Temp Files
	 * 
	 * @param entry
	 * @return 0 on success, -1 on failure
	 * @throws IOException
	 */
	public int executeDeleteDocumentOrFile(DocumentListEntry entry)
			throws IOException {

		// resID is inserted verbatim into the path; delete=true is added to the query.
		String delURL = "https://docs.google.com/feeds/default/private/full/"
				+ entry.resID + "?delete=true";
		Logging.i("DL", "delURL = " + delURL);

		HttpRequest request = this.requestFactory.buildDeleteRequest(DocsUrl
				.fromURL(delURL));

		// If-Match "*" makes the delete apply whatever the entry's current ETag is.
		request.headers.ifMatch = "*";

		int nRet = 0;

		HttpResponse excepResponse = null;
		try {
			Logging.i("DL", "DeleteRequest exec before");
			request.execute();

			Logging.i("DL", "DeleteRequest exec after");

		} catch (Exception e) {
			if (e instanceof HttpResponseException) {
				excepResponse = ((HttpResponseException) e).response;

				Logging.i("DL", "DeleteRequest excepResponse statusCode = "
						+ excepResponse.statusCode);
			}
			nRet = -1;

		}

		return nRet;

	}

	/**
	 * Exports the entry as PNG to the caller's path; like the other exports, content.src must
	 * already have a query string.
	 */
	public void executeFetchDrawingToPng(DocumentListEntry entry,
			String outFileName) throws IOException {
		String exportExtension = "png";

		String strSrcUrl = entry.content.src + "&exportFormat="
				+ exportExtension + "&format=" + exportExtension;

		Logging.i("DL", "ExportSrcUrl fetchURL = " + strSrcUrl);

		Logging.i("DL", "ExportSrcUrl before");
		HttpRequest request = this.requestFactory.buildGetRequest(DocsUrl
				.fromURL(strSrcUrl));

		HttpResponse response = request.execute();
		Logging.i("DL", "ExportSrcUrl after");
		InputStream in = response.getContent();

		FileOutputStream out = new FileOutputStream(outFileName);
		try {
			copy(in, out);

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Create the Application Work Folder
	 * 
	 * @return Created folder entry
	 * @throws IOException
	 */
	public DocumentListEntry executeCreateAppWorkFolder() throws IOException {

		// Builds a folder entry with the fixed app title and folder category, then posts it to the
		// default private full feed.
		DocumentListEntry appFolderEntry = new DocumentListEntry();

		appFolderEntry.title = AppCollectionTitle;
		Category category = new Category();

		category.scheme = CollectionCategoryScheme;
		category.term = CollectionCategoryTerm;
		appFolderEntry.categorys = new ArrayList<Category>(1);
		appFolderEntry.categorys.add(category);

		AtomContent content = new AtomContent();
		content.namespaceDictionary = DICTIONARY;
		content.entry = appFolderEntry;

		HttpRequest request = this.requestFactory.buildPostRequest(
				DocsUrl.forDefaultPrivateFull(), content);

		return request.execute().parseAs(appFolderEntry.getClass());
	}

	/**
	 * Runs the exact-title search for the work folder; callers read the folder's ID from the
	 * returned feed.
	 */
	public DocumentListFeed executeSearchAppWorkFolder() throws IOException {

		return executeGetFeed(DocsUrl.fromURL(AppColSearchDocsUrl),
				DocumentListFeed.class);
	}

	/**
	 * Produces an inclusive byte range: (0, 999, 1000) gives "bytes 0-999/1000".
	 */
	private String makeContentRange(long start, long end, long fileSize) {
		return String.format("bytes %d-%d/%d", start, end, fileSize);
	}
}
