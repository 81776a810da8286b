/*
 * Declares an activity with nothing beyond Activity's own behavior.
 */
package com.evritec.kuai.ui;

import android.app.Activity;

public class EmptyActivity extends Activity {

}
