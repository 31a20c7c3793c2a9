/*
 * Renders each InvestData item into an item_projcect row with the owner's name, loan figures,
 * progress, avatar, social fields and a like button that reflects the item's praise flag. Clicks
 * on the row, avatar, share, comment and friend fields open screens keyed by the item's loan id or
 * user id. A like tap goes through PraiseListener to praise, which calls HomeAPI; on success it
 * flips the item's flag and posts a sticky FragmentPraiseEvent through EventBus. Rows whose owner
 * is the logged-in user hide the social fields and the comment button.
 */
package com.zenlelin.opp.youjie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.home.DiscussActivity;
import com.zenlelin.opp.youjie.activity.home.ProjectDetailsActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.InvestData;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.listener.IntermediatorListener;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class InvestProjectAdapter extends QuickAdapter<InvestData> {

	public InvestProjectAdapter(Context context) {
		super(context, R.layout.item_projcect);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final InvestData item) {
		// Copied into finals so the anonymous listeners below can read them; each convert call
		// installs new listeners, so a reused row always acts on the item it was last bound to.
		final String loanId = item.getLoanId();
		final String userId = item.getUserId();
		final boolean isAttention = item.getIsAttention();
		// The progress value is cut to an int, e.g. 37.8 becomes 37, and that one number drives
		// both the bar and the "37%" label.
		int loan_progress = (int) item.getJd();
		// "###0" prints a whole number with no grouping, e.g. 12345.6 becomes "12346" under
		// DecimalFormat's default half-even rounding; the amount is then shown after "¥".
		DecimalFormat decimalFormat = new DecimalFormat("###0");
		helper.setText(
				R.id.nickname,
				YoujieUtils.getUserNameWithoutStar(
						item.getRemarks(), item
								.getAddressBookUser(), item
								.getLoanUserNickName(), item
								.getUserId()))
				.setText(R.id.status, item.getStatus())
				.setText(R.id.project_name, item.getLoanName())
				.setText(R.id.loan_type, item.getLoanType())
				.setText(
						R.id.loan_money,
						"¥"
								+ decimalFormat.format(item.getLoanMoney()))
				.setProgress(R.id.progress, loan_progress)
				.setText(R.id.progress_tv,
						loan_progress + "%")
				.setText(R.id.loan_deadline,
						item.getDeadline() + "个月")
				.setText(R.id.apr, item.getRatePercent() + "%")
				.setImageUrl(
						R.id.avatar,
						HomeAPI.APIURL
								+ item.getPortrait());

		// user不是自己
		if (!userId.equals(Preference.getInstance().getUserId())) {
			// The friend count becomes text through string concatenation; both it and the friend
			// type come straight from the item.
			String friend_count = item.getFriendsCount() + "";
			String friend_type = item.getFriendsType();
			helper.setText(R.id.relation, friend_type);
			helper.setText(R.id.amount_friends, friend_count);
			// The label comes from string resources: contact_hasfocus when the item is already
			// followed, contact_focus when it is not.
			if (item.getIsAttention()) {
				helper.setText(
						R.id.attent_status,
						context.getResources().getString(
								R.string.contact_hasfocus));
			} else {
				helper.setText(
						R.id.attent_status,
						context.getResources().getString(
								R.string.contact_focus));
			}
			// 都显示
			helper.setVisible(R.id.relation, View.VISIBLE)
					.setVisible(R.id.amount_friends, View.VISIBLE)
					.setVisible(R.id.text_friends, View.VISIBLE)
					.setVisible(R.id.attent_status, View.VISIBLE)
					.setVisible(R.id.comment, View.VISIBLE);
		} else {
			// 都隐藏
			helper.setVisible(R.id.relation, View.INVISIBLE)
					.setVisible(R.id.amount_friends, View.INVISIBLE)
					.setVisible(R.id.text_friends, View.INVISIBLE)
					.setVisible(R.id.attent_status, View.INVISIBLE)
					.setVisible(R.id.comment, View.GONE);
		}

		// The like background is chosen from the flag each time the row is bound, so a changed
		// flag shows once the row is bound again.
		if (item.getIsPraise()) {
			helper.setBackgroundRes(R.id.like, R.drawable.project_like_on);
		} else {
			helper.setBackgroundRes(R.id.like, R.drawable.project_like);
		}

		// Both friend fields share one target, an IntermediatorListener for the loan owner, while
		// share passes only the loan id.
		helper.setOnClickListener(R.id.like, new PraiseListener(item, helper))
				.setOnClickListener(R.id.text_friends,
						new IntermediatorListener(context, item.getUserId()))
				.setOnClickListener(R.id.amount_friends,
						new IntermediatorListener(context, item.getUserId()))
				.setOnClickListener(R.id.share, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						YoujieUtils.goToCustomShareById(
								context, loanId);
					}
				})
				.setOnClickListener(R.id.comment, new View.OnClickListener() {

					// The owner check is repeated against the logged-in id at click time; the
					// owner gets a toast instead of the discussion screen.
					@Override
					public void onClick(View arg0) {
						// 如果不是自己
						if (!userId.equals(Preference
								.getInstance().getUserId())) {
							Intent i = new Intent(
									context,
									DiscussActivity.class);
							i.putExtra("loanId", loanId);
							context.startActivity(i);
						} else {
							Toast.makeText(
									context,
									"本人不能看评论喔!!!",
									Toast.LENGTH_SHORT)
									.show();

						}
					}
				})
				.setOnClickListener(R.id.avatar, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YoujieUtils.goToContactDetail(
								context, userId,
								isAttention, true);
					}
				});
		// A click anywhere else on the row opens ProjectDetailsActivity with the loan id under the
		// "loanId" key.
		helper.getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, ProjectDetailsActivity.class);
				i.putExtra("loanId", loanId);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Sends op for the item's loan id. On success "dianzan" stores "true", "cancel" stores "false"
	 * and any other op only logs; then the current flag is posted as a sticky event, which
	 * EventBus keeps for subscribers that register later. On failure the server's message is shown
	 * as a toast and the item stays unchanged.
	 */
	private void praise(final InvestData invest, final String op,
			final BaseAdapterHelper helper) {
		HomeAPI.praiseRequestHandler(invest.getLoanId(), op,
				new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

					@Override
					public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
						LogUtil.i("msg", result.toString());

						if ("dianzan".equals(op)) {
							invest.setIsPraise("true");
						} else if ("cancel".equals(op)) {
							invest.setIsPraise("false");
						} else {
							LogUtil.i("msg", "点赞op出错");
						}
						EventBus.getDefault().postSticky(
								new MessageEvent.FragmentPraiseEvent(
										invest.getLoanId(), invest
												.getIsPraise()));
					}

					@Override
					public void onFailResponse(com.zenlelin.opp.youjie.bean.Result response) {
						LogUtil.i("msg", response.toString());
						Toast.makeText(context, response.getResultMsg(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Chooses op from the item's flag when the click happens: an item already praised sends
	 * "cancel", any other sends "dianzan"; op is a field that each click overwrites.
	 */
	class PraiseListener implements View.OnClickListener {

		InvestData invest;
		BaseAdapterHelper helper;
		String op;

		public PraiseListener(InvestData invest, BaseAdapterHelper helper) {
			this.invest = invest;
			this.helper = helper;
		}

		@Override
		public void onClick(View v) {
			if (invest.getIsPraise()) {
				op = "cancel";
			} else {
				op = "dianzan";
			}
			praise(invest, op, helper);
		}

	}
}
