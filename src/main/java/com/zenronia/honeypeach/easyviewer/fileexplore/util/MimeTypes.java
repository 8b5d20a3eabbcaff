package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String type, String extension) {
		String s = extension.toLowerCase();
		mMimeTypes.put(s, type);
	}

	public String getMimeType(String filename) {
		String extension = FileUtils.getExtension(filename);
		String mimetype;

		if (extension.length() > 0) {
			// The first character of the extension is dropped for the platform query, but the
			// fallback lookup below uses the full string.
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1));

			if (mimetype != null) {
				return mimetype;
			}
		}

		extension = extension.toLowerCase();
		mimetype = mMimeTypes.get(extension);
		if (mimetype == null)
			mimetype = "*/*";

		return mimetype;
	}
}
