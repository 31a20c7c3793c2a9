/*
 * Withdrawal screen that shows total and available balance and the first bound bank card, and lets
 * the user bind a card, unbind it or withdraw money. Balances start from the intent extras and are
 * replaced on each onResume by refresh, which reads the account summary and then calls
 * queryBankCard. cardId is the shared state: queryBankCard sets it, a successful unbind clears it,
 * and unbind and withdraw requests send it. A withdrawal runs two requests in order: the fee
 * calculation, then the withdrawal built from that reply, whose result goes to a web view.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.BankCard;
import com.zenlelin.opp.youjie.bean.CenterResult;
import com.zenlelin.opp.youjie.bean.HtmlResult;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class WithdrawActivity extends FrameActivity implements View.OnClickListener{

	@ViewInject(id=R.id.title_view)
	private TitleView title_view;

	@ViewInject(id=R.id.bank_name_tv)
	private TextView bankNameTv;

	@ViewInject(id=R.id.bank_card_tv)
	private TextView bankCardTv;

	@ViewInject(id=R.id.current_balance)
	private TextView currentBalance;

	@ViewInject(id=R.id.can_carry)
	private TextView availableAmount;

	@ViewInject(id=R.id.binding_bank_btn)
	private Button bindingBankBtn;

	@ViewInject(id=R.id.withdraw_btn)
	private Button withdrawBtn;

	@ViewInject(id=R.id.withdraw_money)
	private EditText withdrawMoney;

	@ViewInject(id=R.id.bank_icon_iv)
	private ImageView bankIconIv;

	/**
	 * Id of the first card from the last queryBankCard reply; null before a card is found and
	 * after a successful unbind, and sent as is to delete and withdraw requests.
	 */
	private String cardId;

	@Override

	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Two decimals with at least one integer digit, so 15.5 formats as "15.50" and 0.5 as "0.50".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("###0.00");

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_withdraw);

		title_view.setTitleText("提现");

		getIntent().getExtras().getString("totalAmount");

		// The extras are shown as already-formatted text, falling back to "¥0.00" when a key is
		// absent, until refresh replaces them.
		currentBalance.setText(getIntent().getExtras().getString("totalAmount","¥0.00"));

		availableAmount.setText(getIntent().getExtras().getString("availableAmount","¥0.00"));

		queryBankCard();
	}

	@Override
	protected void initListener() {
		title_view.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		bindingBankBtn.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
		bankIconIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bank_icon_iv:

			// Unbinds the card whose id queryBankCard last stored. A message is shown only when
			// the reply has no HTML; once unbound the card row is emptied.
			MineAPI.deleteBoundCard(cardId,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogUtil.i("msg","delete------"+response);

					HtmlResult mResult = new HtmlResult(response);

					if (!mResult.isHasHtml()) {
						showToast(mResult.getResult().getResultMsg());
					}
					if (mResult.getResult().isOk()) {
						cardId = null;
						bankNameTv.setText("");
						bankCardTv.setText("");
						bankIconIv.setBackgroundResource(R.drawable.bank_default);
					}

				}
			});

			break;

		case R.id.binding_bank_btn:
			bindingBank();
			break;
		case R.id.withdraw_btn:
			withdrawDeposit();
			break;
		default:
			break;
		}


	}

	private void withdrawDeposit(){
		// Only emptiness is checked; the typed text goes unchanged to calculateWithdrawFee.
		if(StringUtil.isEmpty(withdrawMoney.getText().toString())){
			showToast("请输入提现金额吧!");
			return;
		}

		// The dialog stays up across both requests and is hidden by whichever callback ends the
		// chain.
		showLoadingDialog();
		MineAPI.calculateWithdrawFee(withdrawMoney.getText().toString(),new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result response) {
				LogUtil.i("msg",response.toString());
				try {
					// The fee reply must be a JSON object with "fee" and "money"; bad JSON or a
					// missing key throws JSONException, which the catch turns into a format-error
					// toast.
					JSONObject mObject=new JSONObject(response.getResult());


					// The amount sent is the "money" value from the fee reply, not the typed text.
					MineAPI.withdrawDeposit(cardId, mObject.getString("fee"), mObject.getString("money"), new GsonRequest.GsonListener<Result>() {
						@Override
						public void onSuccessResponse(Result response) {
							hideLoadingDialog();
							LogUtil.i("msg",response.toString());
							YoujieUtils.goToWebView(getActivity(), "提现", "",response.getResult());
						}

						@Override
						public void onFailResponse(Result response) {
							hideLoadingDialog();
							LogUtil.i("msg",response.toString());
							showToast(response.getResultMsg());
						}
					});




				} catch (Exception e) {
					e.printStackTrace();
					hideLoadingDialog();
					showToast("返回数据格式有误");
				}
			}

			@Override
			public void onFailResponse(Result response) {
				hideLoadingDialog();
				LogUtil.i("msg",response.toString());
				showToast(response.getResultMsg());
			}
		});


	}

	private void bindingBank(){
		MineAPI.bindingCard(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.i("msg","bindingBank-------"+response);
				HtmlResult mResult=new HtmlResult(response);

				if (mResult.isHasHtml()) {

					Bundle mBundle=new Bundle();
					mBundle.putString("title", "绑定银行卡");
					mBundle.putString("url","");
					mBundle.putString("content",mResult.getHtml());

					// Returning here runs onResume, whose refresh re-queries the card so a newly
					// bound card is shown.
					openActivityNotClose(WebViewActivity.class,mBundle);
				}else {
					showToast(mResult.getResult().getResultMsg());
				}
			}
		});
	}


	@Override
	protected void onResume() {
		// refresh starts before super.onResume and runs each time the screen returns to the front,
		// for example after the binding page.
		refresh();
		super.onResume();
	}

	private void refresh(){
		HomeAPI.CenterHandler(new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result response) {
				LogUtil.i("msg",response.toString());

				CenterResult mResult=JsonUtil.fromJson(response.getResult(),CenterResult.class);
				if (mResult!=null) {
					// Current balance is balance plus frozen, available is balance alone: balance
					// "12.5" and frozen "3" show "¥ 15.50" and "¥ 12.50".
					currentBalance.setText("¥ "+decimalFormat.format((Double.valueOf(mResult.getBalance())+Double.valueOf(mResult.getFrozen())))); 
					availableAmount.setText("¥ "+decimalFormat.format((Double.valueOf(mResult.getBalance()))));
				}else {
					showToast("返回数据格式有误");
				}	

				// Runs after both branches, so the card row is re-queried even when the summary
				// could not be parsed.
				queryBankCard();
			}
			@Override
			public void onFailResponse(Result response) {
				LogUtil.i("msg",response.toString());
				showToast("数据加载失败");
			}
		});
	}

	private void queryBankCard(){
		MineAPI.queryBankCard(new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result response) {
				LogUtil.i("msg",response.toString());

				ArrayList<BankCard> mResults=JsonUtil.fromJson(response.getResult(), new TypeToken<ArrayList<BankCard>>(){}.getType()) ;

				// With no cards the row and cardId keep their earlier values.
				if (mResults!=null && !mResults.isEmpty()) {
					// Only the first card is shown and stored; later entries are ignored.
					bankNameTv.setText(mResults.get(0).getName());
					// 卡号后4位
					bankCardTv.setText("尾号"+mResults.get(0).getCardNo().substring(mResults.get(0).getCardNo().length()-4));
					cardId=mResults.get(0).getId();

					// Only the "CCB" code has its own icon; any other code leaves the current icon
					// in place.
					if (mResults.get(0).getBankNo().equals("CCB")) {
						bankIconIv.setBackgroundResource(R.drawable.ccb_icon);
					}

				}
			}

			@Override
			public void onFailResponse(Result response) {
				LogUtil.i("msg",response.toString());
				hideLoadingDialog();
			}
		});
	}
}
