package com.evritec.kuai.voice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a voice task recording from the media server into the app's files. */
public class FileHelper {

	/**
	 * Downloads url into the app's files directory under fileName, replacing an earlier file of
	 * that name, and returns it. Blocks, so it runs off the main thread.
	 */
	public static File DownloadFromUrlToData(String url, String fileName,
			Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode()
						+ " for " + url);
			}
			File file = new File(context.getFilesDir(), fileName);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}
}
