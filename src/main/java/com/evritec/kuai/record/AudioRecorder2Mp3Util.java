/*
 * Records microphone sound to a raw PCM file on a worker thread. On stop it joins that thread and
 * encodes the file to MP3 with the LAME encoder. The volatile isRecording flag is shared between
 * the caller and the worker, and clearing it ends the read loop. Calls go startRecording, then
 * stopRecordingAndConvertFile, then cleanFile if wanted, and close to free the microphone.
 */
package com.evritec.kuai.record;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into rawPath, then encodes it to MP3 at mp3Path.
 */
public class AudioRecorder2Mp3Util {
	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 32;
	/** cleanFile flags: 1 the raw file, 2 the MP3 file, 3 both */
	private static final int RAW = 1;
	private static final int MP3 = 2;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/** Starts writing the microphone to the raw file on a thread of its own. */
	public void startRecording() {
		if (isRecording) {
			return;
		}
		// The buffer is at least SAMPLE_RATE / 5 = 1600 bytes, which is 0.1 s of 8000-per-second
		// mono 16-bit samples; a larger device minimum wins.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		// The recorder is kept between recordings and made anew only after close has released it.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
		// If the recorder could not be set up, nothing starts and isRecording stays false, so a
		// later stop does nothing.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			return;
		}
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				OutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(rawPath));
					while (isRecording) {
						int length = audioRecord.read(buffer, 0, buffer.length);
						if (length > 0) {
							out.write(buffer, 0, length);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		recordThread.start();
	}

	/** Stops the microphone and encodes what was recorded to the MP3 file. */
	public void stopRecordingAndConvertFile() {
		if (!isRecording) {
			return;
		}
		// The worker is joined before converting, so the raw file is closed and complete when
		// convert reads it.
		stopThread();
		audioRecord.stop();
		try {
			// Conversion runs on the calling thread and blocks it until the MP3 is written.
			convert();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopThread() {
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void convert() throws IOException {
		// The encoder's input format matches the recording: 8000 Hz, 16 bits, one channel, signed,
		// little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(
				SAMPLE_RATE, 16, 1, true, false), BIT_RATE, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path));
		try {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int length;
			while ((length = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
			}
			// encodeFinish flushes the frames the encoder still holds; without it the end of the
			// recording would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			encoder.close();
			in.close();
			out.close();
		}
	}

	/** Deletes the raw file (flag 1), the MP3 file (flag 2) or both (3). */
	public void cleanFile(int flag) {
		// flag is a bit mask, so 3 = RAW | MP3 deletes both files.
		if ((flag & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((flag & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** Frees the microphone, stopping a recording still running. */
	public void close() {
		if (isRecording) {
			stopThread();
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
