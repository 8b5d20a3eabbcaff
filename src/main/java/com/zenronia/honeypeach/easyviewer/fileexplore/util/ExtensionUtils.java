/*
 * Maps file names and MIME types to icon resource IDs and MIME strings through three parallel
 * tables that share one index per format, and tests MIME strings against fixed subsets. The
 * name-based methods all take the text after the last dot, lowercase it and search extensionTable;
 * the matching index then picks from iconTable or mimeTypeTable. Anything not found yields
 * unknownIcon, unknownMimeType or false.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import com.zenronia.honeypeach.easyviewer.R;

public class ExtensionUtils {
	/**
	 * Index order is shared with mimeTypeTable and iconTable, so adding or reordering an entry
	 * means changing all three; isSupportedLocalFile also relies on "txt" staying last.
	 */
	public static final String[] extensionTable = new String[] { "pdf", "doc",
			"docx", "ppt", "pptx", "xls", "xlsx", "dxf", "psd", "ai", "ttf",
			"tiff", "xps", "txt" };

	/**
	 * isMatchDPA reads entries 7, 8 and 9 by position, so their order matters too.
	 */
	public static final String[] mimeTypeTable = new String[] {
			"application/pdf", "application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation",
			"application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/dxf", "image/x-photoshop", "application/postscript",
			"image/ttf", "image/tiff", "image/xps", "text/plain" };

	public static final String[] officeMimeTypeTable = new String[] {
			"application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation",
			"application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" };
	/* mimetype : *\/* unsupport icon */
	public static final String unknownMimeType = "*/*";
	public static final int unknownIcon = R.drawable.ext_unsupport;

	public static final int[] iconTable = new int[] { R.drawable.ext_pdf,
			R.drawable.ext_doc, R.drawable.ext_docx, R.drawable.ext_ppt,
			R.drawable.ext_pptx, R.drawable.ext_xls, R.drawable.ext_xlsx,
			R.drawable.ext_dxf, R.drawable.ext_psd, R.drawable.ext_ai,
			R.drawable.ext_ttf, R.drawable.ext_tiff, R.drawable.ext_xps,
			R.drawable.ext_txt };

	public static int getResIDFromName(String strName) {
		String strExt = null;
		int idx, index;

		if (strName == null)
			return unknownIcon;

		if (strName.length() < 3)
			return unknownIcon;

		// Example: "Report.PDF" gives idx 6 and extension "PDF", lowercased to "pdf", matching
		// index 0 and returning ext_pdf. A dot only at the start (idx 0) or at the very end leaves
		// strExt null.
		idx = strName.lastIndexOf(".");

		if (idx > 0 && idx < (strName.length() - 1))
			strExt = strName.substring(idx + 1);

		if (strExt == null || strExt.equals(""))
			return unknownIcon;

		strExt = strExt.toLowerCase();

		for (index = 0; index < extensionTable.length; index++) {
			if (strExt.equals(extensionTable[index])) {
				return iconTable[index];
			}
		}

		return unknownIcon;
	}

	public static String getMimeTypeFromName(String strName) {
		String strExt = null;
		int idx, index;

		if (strName == null)
			return unknownMimeType;

		if (strName.length() < 3)
			return unknownMimeType;

		idx = strName.lastIndexOf(".");

		// Same extension parsing as getResIDFromName, so ".pdf" or "file." give unknownMimeType.
		if (idx > 0 && idx < (strName.length() - 1))
			strExt = strName.substring(idx + 1);

		if (strExt == null || strExt.equals(""))
			return unknownMimeType;

		strExt = strExt.toLowerCase();

		for (index = 0; index < extensionTable.length; index++) {
			if (strExt.equals(extensionTable[index])) {
				return mimeTypeTable[index];
			}
		}

		return unknownMimeType;
	}

	public static int getResIDFromMimetype(String strMimetype) {
		int index;

		if (strMimetype == null || strMimetype.equals(""))
			return unknownIcon;

		// Comparison is exact and case-sensitive; the first matching index selects the icon.
		for (index = 0; index < mimeTypeTable.length; index++) {
			if (strMimetype.equals(mimeTypeTable[index])) {
				return iconTable[index];
			}
		}

		return unknownIcon;
	}

	public static boolean isMatchOfficeMinetype(String strMimetype) {
		int index;

		if (strMimetype == null || strMimetype.equals(""))
			return false;

		// Only the six entries of officeMimeTypeTable count; matching is exact and case-sensitive.
		for (index = 0; index < officeMimeTypeTable.length; index++) {
			if (strMimetype.equals(officeMimeTypeTable[index])) {
				return true;
			}
		}

		return false;
	}

	public static boolean isMatchDPA(String strMimetype) {
		if (strMimetype == null || strMimetype.equals(""))
			return false;

		// Positions 7 to 9 hold the dxf, psd and ai MIME strings.
		if (strMimetype.equals(mimeTypeTable[7])
				|| strMimetype.equals(mimeTypeTable[8])
				|| strMimetype.equals(mimeTypeTable[9]))
			return true;
		else
			return false;
	}

	public static boolean isSupportedLocalFile(String strName) {
		String strExt = null;
		int idx, index;

		if (strName == null)
			return false;

		if (strName.length() < 3)
			return false;

		idx = strName.lastIndexOf(".");

		if (idx > 0 && idx < (strName.length() - 1))
			strExt = strName.substring(idx + 1);

		if (strExt == null || strExt.equals(""))
			return false;

		strExt = strExt.toLowerCase();

		// The bound stops one short, so the last table entry, "txt", is never reported as
		// supported.
		for (index = 0; index < extensionTable.length - 1; index++) { // text/plain
																		// not
																		// support
			if (strExt.equals(extensionTable[index])) {
				return true;
			}
		}

		return false;
	}

}
