/*
 * Renders each Loan into an item_projcect row with the owner's name, amount, progress, deadline,
 * rate, avatar, social fields and a like button. Clicks on the row, avatar, share, comment and
 * friend fields open screens keyed by the loan id or the owner's user id. A like tap goes through
 * PraiseListener, whose own praise method calls HomeAPI; on success it updates the Loan, redraws
 * the list and posts a sticky FragmentPraiseEvent. Rows for the logged-in user's own loans hide
 * the social fields and the comment button.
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
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.listener.IntermediatorListener;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class LoanProjectAdapter extends QuickAdapter<Loan> {

	/**
	 * Used by the listeners for resource strings, toasts and starting activities.
	 */
	private Context context;

	public LoanProjectAdapter(Context context) {
		super(context, R.layout.item_projcect);
		this.context = context;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final Loan loan) {

		// Copied into finals so the anonymous listeners can read them; each convert call installs
		// fresh listeners, so a reused row always acts on the loan it was last bound to.
		final String loanId = loan.getId();
		final String userId = loan.getUserId();
		final boolean isAttention = loan.getIsAttention();
		// The progress value is cut to an int, e.g. 62.9 becomes 62, and that one number drives
		// both the bar and the "62%" label.
		int loan_progress = (int) loan.getJd();
		// "###0" prints a whole number with no grouping, e.g. 5000.0 becomes "5000"; here the
		// amount is shown with no currency sign.
		DecimalFormat decimalFormat = new DecimalFormat("###0");
		helper.setText(
						R.id.nickname,
						YoujieUtils.getUserNameWithoutStar(loan.getRemarks(), loan.getAddressBookUser(),
								loan.getNickname(), loan.getUserId()))
				.setText(R.id.status, loan.getStatus())
				.setText(R.id.project_name, loan.getName())
				.setText(R.id.loan_type, loan.getGuarantyType())
				.setText(R.id.loan_money, decimalFormat.format(loan.getMoney()))
				.setProgress(R.id.progress, loan_progress)
				.setText(R.id.progress_tv, loan_progress + "%")
				.setText(R.id.loan_deadline, loan.getDeadline() + "个月")
				.setText(R.id.apr, loan.getRatePercent() + "%")
				.setImageUrl(R.id.avatar, HomeAPI.APIURL + loan.getPortrait());

		// user不是自己
		if (!userId.equals(Preference.getInstance().getUserId())) {
			String friend_count = loan.getFriendsCount() + "";
			String friend_type = loan.getFriendsType();
			helper.setText(R.id.relation, friend_type);
			helper.setText(R.id.amount_friends, friend_count);
			// The label comes from string resources: contact_hasfocus when the loan's owner is
			// already followed, contact_focus when not.
			if (loan.getIsAttention()) {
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
		// The owner check is repeated against the logged-in id at click time; the owner gets a
		// toast instead of DiscussActivity.
		helper.setOnClickListener(R.id.comment, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果不是自己
				if (!userId.equals(Preference.getInstance().getUserId())) {
					Intent i = new Intent(context, DiscussActivity.class);
					i.putExtra("loanId", loanId);
					context.startActivity(i);
				} else {
					Toast.makeText(context, "本人不能看评论喔!!!", Toast.LENGTH_SHORT)
							.show();

				}
			}
		});
		// The like background is chosen from the loan's flag; after a successful praise request
		// notifyDataSetChanged runs convert again, so the icon switches.
		if (loan.getIsPraise()) {
			helper.setBackgroundRes(R.id.like, R.drawable.project_like_on);
		} else {
			helper.setBackgroundRes(R.id.like, R.drawable.project_like);
		}
		// Both friend fields share one target, an IntermediatorListener for the loan owner, while
		// share passes only the loan id.
		helper.setOnClickListener(R.id.like, new PraiseListener(loan, helper))
				.setOnClickListener(R.id.text_friends,
						new IntermediatorListener(context, loan.getUserId()))
				.setOnClickListener(R.id.amount_friends,
						new IntermediatorListener(context, loan.getUserId()))
				.setOnClickListener(R.id.share, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						YoujieUtils.goToCustomShareById(context, loanId);
					}
				}).setOnClickListener(R.id.avatar, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YoujieUtils.goToContactDetail(context, userId,
								isAttention, true);
					}
				});
		// A click anywhere else on the row hands the loan id to YoujieUtils.goToProjectDetails.
		helper.getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				YoujieUtils.goToProjectDetails(context, loanId);
			}
		});
	}

	/**
	 * Chooses op from the loan's flag when the click happens: a praised loan sends "cancel", any
	 * other sends "dianzan"; op is a field that each click overwrites.
	 */
	class PraiseListener implements View.OnClickListener {

		Loan loan;
		BaseAdapterHelper helper;
		String op;

		public PraiseListener(Loan loan, BaseAdapterHelper helper) {
			this.loan = loan;
			this.helper = helper;
		}

		@Override
		public void onClick(View v) {
			if (loan.getIsPraise()) {
				op = "cancel";
			} else {
				op = "dianzan";
			}
			praise(loan, op, helper);
		}

		/**
		 * Sends op for the loan id. On success "dianzan" stores "true", "cancel" stores "false"
		 * and any other op only logs. The list is then redrawn and the current flag is posted as a
		 * sticky event, which EventBus keeps for later subscribers. On failure the server's
		 * message is toasted and the loan stays unchanged.
		 */
		private void praise(final Loan loan, final String op,
				final BaseAdapterHelper helper) {
			HomeAPI.praiseRequestHandler(loan.getId(), op,
					new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

						@Override
						public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
							LogUtil.i("msg", result.toString());

							if ("dianzan".equals(op)) {
								loan.setIsPraise("true");
							} else if ("cancel".equals(op)) {
								loan.setIsPraise("false");
							} else {
								LogUtil.i("msg", "点赞op出错");
							}
							// Binding the rows again runs convert, which picks the like drawable
							// from the updated flag.
							notifyDataSetChanged();
							EventBus.getDefault().postSticky(
									new MessageEvent.FragmentPraiseEvent(loan.getId(), loan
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

	}

}
