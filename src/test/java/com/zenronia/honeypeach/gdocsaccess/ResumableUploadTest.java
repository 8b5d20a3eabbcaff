package com.zenronia.honeypeach.gdocsaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.zenronia.honeypeach.easyviewer.TestSupport;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Random;

import stub.DocsService;

/** The resumable upload: chunks of 512 KiB answered with 308 until the last one gets 201. */
@RunWith(RobolectricTestRunner.class)
public class ResumableUploadTest {
	private DocsService service;
	private DocsService.Account account;
	private DocsClient client;
	private byte[] bytes;
	private File file;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		account = TestSupport.signedIn(service);
		client = new GDocsProxy(RuntimeEnvironment.getApplication()).getDocsClientInstance();
		bytes = new byte[1200000];
		new Random(7).nextBytes(bytes);
		file = new File(TestSupport.storageRoot(), "big.pdf");
		Files.write(file.toPath(), bytes);
	}

	private static DocumentListEntry entry() {
		DocumentListEntry entry = new DocumentListEntry();
		entry.title = "dev_temp_big.pdf";
		return entry;
	}

	@Test
	public void largeFileGoesUpInChunksIntoTheWorkFolder() throws Exception {
		String folder = client.executeCreateAppWorkFolder().resID;
		client.setWorkFolderResID(folder);

		DocumentListEntry uploaded = client.executeResumeableUploadFile(entry(), file, "application/pdf");

		DocsService.Doc stored = account.docs.get(uploaded.resID);
		assertEquals("dev_temp_big.pdf", uploaded.title);
		assertEquals(folder, stored.parentId);
		assertArrayEquals(bytes, stored.content);
	}

	@Test
	public void busyChunkIsSentAgainFromItsOffset() throws Exception {
		service.chunkFaults.add(503);
		assertArrayEquals(bytes, account.docs.get(client.executeResumeableUploadFile(entry(), file, "application/pdf").resID).content);
	}

	@Test
	public void refusedOrDroppedChunkEndsTheUpload() throws Exception {
		service.chunkFaults.add(400);
		assertNull(client.executeResumeableUploadFile(entry(), file, "application/pdf"));
		service.chunkFaults.add(0);
		assertThrows(IOException.class, () -> client.executeResumeableUploadFile(entry(), file, "application/pdf"));
	}

	@Test
	public void streamIsSentWholeWhateverItHasBuffered() throws Exception {
		// Like a download, it reports only the bytes that have arrived so far as available.
		SequenceInputStream stream = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 1000),
				new ByteArrayInputStream(bytes, 1000, bytes.length - 1000));
		assertArrayEquals(bytes, account.docs.get(client.executeResumeableUploadFile(entry(), stream, "application/pdf").resID).content);
	}
}
