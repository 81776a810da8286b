package com.evritec.kuai.voice;

/** Told how fetching and playing a voice task went: 0 done, -1 failed, with a message. */
public interface OnStateListener {

	void onState(int state, String message);
}
