/*
 * Resolves a picker Uri to a path in a fixed order. A file Uri gives its path directly. A document
 * Uri is handled by its provider authority. Any other content Uri is looked up in the provider's
 * _data column. Every lookup goes through queryDataColumn, which reads only the first row and
 * closes its cursor.
 */
package com.dalnovan.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a Uri that a file picker hands back into a file path.
 */
public class UriPathResolver {

	/**
	 * The path of a file:// Uri, of an external-storage, downloads or media document, or of a
	 * content Uri whose provider has a _data column; null when none of these gives one.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();

			if ("com.android.externalstorage.documents".equals(authority)) {
				// The id is split at the first colon only, so "primary:Music/a:b.mp3" keeps
				// "Music/a:b.mp3" whole, and a bare "primary" gives the storage root.
				String[] split = docId.split(":", 2);
				// Only the primary volume is mapped; other volumes fall through to the null below.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// A raw: id already carries the path after its four-character prefix.
					return docId.substring(4);
				}
				try {
					// Other download ids are numbers appended to the public downloads Uri; an id
					// that does not parse gives null.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Files.getContentUri("external");
				}
				// The part after the colon is the row id in the chosen media table; with no colon,
				// an empty id is searched.
				return queryDataColumn(context, contentUri, "_id=?", new String[] { split.length > 1 ? split[1] : "" });
			}
			// A document Uri from any other provider is not tried again as a plain content Uri.
			return null;
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (RuntimeException e) {
			Logger.logException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
