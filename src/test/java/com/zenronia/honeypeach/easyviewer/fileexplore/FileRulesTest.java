package com.zenronia.honeypeach.easyviewer.fileexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenronia.honeypeach.easyviewer.R;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.MimeTypes;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The file type tables and the size and date text of the local file list. */
public class FileRulesTest {
	@Test
	public void extensionsMapToIconsMimeTypesAndSupport() {
		assertEquals(R.drawable.ext_pdf, ExtensionUtils.getResIDFromName("Report.PDF"));
		assertEquals(ExtensionUtils.unknownIcon, ExtensionUtils.getResIDFromName(".pdf"));
		assertEquals(ExtensionUtils.unknownIcon, ExtensionUtils.getResIDFromName("report."));
		assertEquals("application/vnd.ms-powerpoint", ExtensionUtils.getMimeTypeFromName("slides.PPT"));
		assertEquals("*/*", ExtensionUtils.getMimeTypeFromName("song.mp3"));
		assertEquals(R.drawable.ext_psd, ExtensionUtils.getResIDFromMimetype("image/x-photoshop"));
		assertTrue(ExtensionUtils.isSupportedLocalFile("plan.dxf"));
		assertFalse(ExtensionUtils.isSupportedLocalFile("notes.txt"));
		assertFalse(ExtensionUtils.isSupportedLocalFile(null));
		assertTrue(ExtensionUtils.isMatchDPA("application/postscript"));
		assertFalse(ExtensionUtils.isMatchDPA("application/pdf"));
		assertTrue(ExtensionUtils.isMatchOfficeMinetype("application/msword"));
		assertFalse(ExtensionUtils.isMatchOfficeMinetype("application/pdf"));
		MimeTypes registered = new MimeTypes();
		registered.put("application/x-sample", ".SMP");
		assertEquals("application/x-sample", registered.getMimeType("plan.smp"));
	}

	@Test
	public void sizeShowsTwoDecimalsOfItsUnit() {
		long time = 1765800000000L;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		assertEquals("512B | " + date, new FileItem("a", FileItem.TypeFile, time, 512).getSizeAndDateFormat());
		assertEquals("1.50KB | " + date, new FileItem("a", FileItem.TypeFile, time, 1536).getSizeAndDateFormat());
		assertEquals("1.00KB | " + date, new FileItem("a", FileItem.TypeFile, time, 1034).getSizeAndDateFormat());
		assertEquals("3.50MB | " + date, new FileItem("a", FileItem.TypeFile, time, 3 * 1048576 + 524288).getSizeAndDateFormat());
		assertEquals("3 item", new FileItem("d", FileItem.TypeFolder, 3).getFolderItems());
	}
}
