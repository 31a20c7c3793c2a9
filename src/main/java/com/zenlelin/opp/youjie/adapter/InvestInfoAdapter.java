/*
 * Binds a list of strings to rows built from R.layout.item_invest through QuickAdapter; convert
 * writes nothing into the row, so each row shows the layout as inflated.
 */
package com.zenlelin.opp.youjie.adapter;

import android.content.Context;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.youjie.R;

import java.util.List;

public class InvestInfoAdapter extends QuickAdapter<String> {

	private Context context;

	public InvestInfoAdapter(Context context, List<String> data) {
		super(context, R.layout.item_invest, data);
		this.context = context;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, String items) {

	}

}
