/*
 * The voice server's upload, as this class sends it:
 *
 *   POST http://voice.example/upload.php HTTP/1.1
 *   Content-Type: multipart/form-data; boundary=<boundary>
 *
 *   --<boundary>
 *   Content-Disposition: form-data; name="name"
 *
 *   <name>
 *   --<boundary>
 *   Content-Disposition: form-data; name="file"; filename="<name>"
 *   Content-Type: audio/mpeg
 *
 *   <the bytes of the recording>
 *   --<boundary>--
 *
 * Lines end in CRLF. <name> is "<userId>_<number>.mp3" (userId: the part of idToken before "|").
 * Any answer with status 200 counts as stored; the recording is then fetched back as
 * http://voice.example/<userId>/<name> and http://media.example/<userId>/<name>.
 */
package com.evritec.kuai.base;

import android.media.MediaPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a voice order's recording to the voice server, and plays a recording back. */
public class UpLoad {
	private static final String URL = "http://voice.example/upload.php";
	private static final String BOUNDARY = "----KuaiVoiceBoundary";
	private static final String LINE_END = "\r\n";

	/** Posts file under name; true when the server answers 200. Blocks while sending. */
	public boolean upload(File file, String name) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(URL).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"name\"" + LINE_END + LINE_END);
			out.writeBytes(name + LINE_END);
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"" + LINE_END);
			out.writeBytes("Content-Type: audio/mpeg" + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Plays the recording, freeing the player when it ends. */
	public void openFile(File file) {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
		}
	}
}
