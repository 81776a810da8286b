package com.evritec.kuai.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The shop's category list. Its rows and selection are those of the errand category list.
 */
public class LeftAdapter extends WorkLeftAdapter {

	public LeftAdapter(Context context, ArrayList<String> kinds) {
		super(context, kinds);
	}

}
