/*
 * Click listener that opens IntermediatorActivity, passing the loanUser string given at
 * construction as the "loanUser" extra.
 */
package com.zenlelin.opp.youjie.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlelin.opp.youjie.activity.home.IntermediatorActivity;

public class IntermediatorListener implements View.OnClickListener {
	private Context context;
	private String loanUser;

	public IntermediatorListener(Context context, String loanUser) {
		this.loanUser = loanUser;
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		Bundle mBundle = new Bundle();
		mBundle.putString("loanUser", loanUser);
		Intent intent = new Intent(context, IntermediatorActivity.class);
		intent.putExtras(mBundle);
		// The stored context is used as given, with no new-task flag added to the intent.
		context.startActivity(intent);
	}

}
