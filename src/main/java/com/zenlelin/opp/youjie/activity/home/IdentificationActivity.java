/*
 * Shows the life photo of a loan's user and, from the title's commit button, checks the balance
 * and then places an investment. initComponent fetches the user named by the "loanUserId" extra
 * and posts it as a sticky EventBus event, which onEventMainThread turns into the photo. The
 * commit button runs queryBalance. When the balance covers the amount stored in preference, it
 * calls invest. Otherwise it shows the shortfall dialog, whose OK button opens the recharge
 * screen. A successful invest passes the reply's result to a web view and finishes this activity.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.view.View;
import android.widget.ImageView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

public class IdentificationActivity extends FrameActivity {

	@ViewInject(id = R.id.life_photo)
	private ImageView lifePhoto;
	@ViewInject(id = R.id.title_view)
	private TitleView titleView;
	/**
	 * Shortfall dialog, built in initComponent. initListener calls setDialogListener on it with no
	 * null check, so it must exist by then.
	 */
	private DialogMain mDialogMain;

	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_identification);
	
		titleView.setRightTv(R.string.commit);
		
		mDialogMain = new DialogMain(getActivity());
		mDialogMain.setTitleText(getResources().getString(R.string.lack_of_balance));
		
		// The "" default makes a missing key skip the fetch. getExtras() itself must not be null.
		String loanUserId = getIntent().getExtras().getString("loanUserId","");
		if(!CheckUtil.isNull(loanUserId)){
			getPersonInfo(loanUserId);
		}
		
	}

	
	private void getPersonInfo(String loanUserId) {
		showLoadingDialog();
		UserAPI.getPersonalInfo(loanUserId, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
				
				User mUser = JsonUtil.fromJson(result.getResult(),User.class);
				// Posted sticky, so EventBus keeps the user and can still deliver it to a
				// subscriber registered later.
				EventBus.getDefault().postSticky(mUser);
				
			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
			}
		});
		
	}


	private void queryBalance() {
		showLoadingDialog();
		MineAPI.queryBalance(new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				// 先关掉查询余额的加载框，投资请求会再打开它
				hideLoadingDialog();
				// Both the balance result and the stored invest amount must parse as numbers. A
				// balance equal to the amount is enough.
				double curBalance = Double.valueOf(result.getResult());
				double investMoney = Double.valueOf(preference.getInvestMoney());
				// Example: a balance of 100 with an amount of 100 goes to invest, while a balance
				// of 99.99 shows the dialog instead.
				if (curBalance >= investMoney) {
					invest(investMoney);
				} else {
					if(mDialogMain != null)
					    mDialogMain.show();
				}
			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
			}
		});
	}
	
	
	/**
	 * The loan id comes from preference, not from this activity's intent.
	 */
	private void invest(double investMoney) {
		showLoadingDialog();
		// The amount is sent as plain decimal text, e.g. 100.0 becomes "100.0" and 1.0E7 "10000000".
		HomeAPI.PnrpayInvestRequest(preference.getLoanId(),BigDecimal.valueOf(investMoney).toPlainString(), new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
				// The reply's result text is handed to goToWebView under the title "投资". finish
				// then removes this screen from the back stack.
				YoujieUtils.goToWebView(getActivity(), "投资", "", result.getResult());
				finish();
			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
				showToast(result.getResultMsg());
			}
		});
	}


	@Override
	protected void initListener() {
		titleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleView.setRightTvListener(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				queryBalance();
			}
		});

		mDialogMain.setDialogListener(new DialogMain.onMainListener() {
			@Override
			public void onSelected(int tag) {
				// Only OK_BTN is handled here; any other tag does nothing in this listener.
				switch (tag) {
				case DialogMain.OK_BTN:
					openActivityNotClose(RechargeActivity.class,null);
					break;
				}
			}
		});
	}

	public void onEventMainThread(User event) {
		// Skips a null user or an empty photo path. The photo URL is APIURL followed by that path.
		if (event != null && !CheckUtil.isNull(event.getPhoto())) {
			ImageLoader.getInstance().displayImage(HomeAPI.APIURL+event.getPhoto(), lifePhoto,
					UniversalImageLoaderUtil.getPhotoBackground());
		}
	}

}
