package com.evritec.kuai.adapter;

import android.content.Context;

/**
 * The one row shown when the user has no delivery address. The row is not clickable, so the
 * address list's item click never sees it.
 */
public class NoAddAdapter extends NoShopAdapter {

	public NoAddAdapter(Context context) {
		super(context, "暂无收货地址");
	}
}
