package com.zenronia.honeypeach.gdocsaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenronia.honeypeach.easyviewer.TestSupport;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import stub.DocsService;

/** The resumable upload: chunks of 512 KiB answered with 308 until the last one gets 201. */
@RunWith(RobolectricTestRunner.class)
public class ResumableUploadTest {
	@Test
	public void largeFileGoesUpInChunksIntoTheWorkFolder() throws Exception {
		DocsService service = TestSupport.setUp();
		DocsService.Account account = TestSupport.signedIn(service);
		DocsClient client = new GDocsProxy(RuntimeEnvironment.getApplication()).getDocsClientInstance();
		String folder = client.executeCreateAppWorkFolder().resID;
		client.setWorkFolderResID(folder);
		byte[] bytes = new byte[1200000];
		new Random(7).nextBytes(bytes);
		File file = new File(TestSupport.storageRoot(), "big.pdf");
		Files.write(file.toPath(), bytes);
		DocumentListEntry entry = new DocumentListEntry();
		entry.title = "dev_temp_big.pdf";

		DocumentListEntry uploaded = client.executeResumeableUploadFile(entry, file, "application/pdf");

		DocsService.Doc stored = account.docs.get(uploaded.resID);
		assertEquals("dev_temp_big.pdf", uploaded.title);
		assertEquals(folder, stored.parentId);
		assertArrayEquals(bytes, stored.content);
	}
}
