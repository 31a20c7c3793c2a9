/*
 * Binds each Trend into an item_friend_trends list row and wires the row's tap actions. convert
 * fills text, progress, avatar and like icon from the Trend. It then hides the friend-relation and
 * comment views when the trend's user_id equals the signed-in id from Preference. When investments
 * are present, they page through an InvestInfoPagerAdapter inside the row. Taps open detail,
 * discussion, contact or share screens, and the like button goes through PraiseListener.
 * PraiseListener calls HomeAPI.praiseRequestHandler and, on success, updates the row and the Trend
 * and posts a sticky EventBus event.
 */
package com.zenlelin.opp.youjie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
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
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.Trend;
import com.zenlelin.opp.youjie.listener.IntermediatorListener;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class TrendsAdapter extends QuickAdapter<Trend> {
	private Context mContext;
	/**
	 * Loan money shows no fraction digits and rounds half-even, e.g. 12345.6 becomes 12346.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###0");
	/**
	 * Rate shows one fraction digit after scaling by 100, e.g. rate 0.125 gives 12.5 and displays
	 * as 12.5%.
	 */
	private DecimalFormat rateDecimalFormat = new DecimalFormat("###0.0");

	public TrendsAdapter(Context context) {
		super(context, R.layout.item_friend_trends); // 父类构造
		mContext = context;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final Trend item) {
		final String loanId = item.getId();
		final String userId = item.getUser_id();
		final boolean isAttention = item.getIsAttention();
		// The int cast truncates, so a progress of 99.9 shows as 99 in both the bar and the label.
		int loan_progress = (int) item.getJd();
		String nickName = YoujieUtils.getUserNameWithoutStar(item.getRemarks(),
				item.getAddressBookUser(), item.getLoannickname(), item.getUser_id());
		// The avatar URL is APIURL with the portrait path appended directly; no separator is
		// inserted between them.
		helper.setText(R.id.nickname, nickName).setText(R.id.status, item.getStatus()) // 根据子View类型不同分别设置值
				.setText(R.id.project_name, item.getName())
				.setText(R.id.loan_type, item.getGuaranty_type()).setText(R.id.loan_money, "¥" + decimalFormat.format(item.getLoanMoney()))
				.setProgress(R.id.progress, loan_progress).setText(R.id.progress_tv, loan_progress + "%")
				.setText(R.id.loan_deadline, item.getDeadline() + "个月")
				.setText(R.id.apr, rateDecimalFormat.format(item.getRate() * 100.0F) + "%").setImageUrl(R.id.avatar, HomeAPI.APIURL + item.getPortrait())
				.setText(R.id.relation, item.getFriendsType()) // 朋友关系
				.setText(R.id.amount_friends, item.getFriendsCount() + "") // 共同好友
				.setBackgroundRes(R.id.like,item.getIsPraise() ? R.drawable.project_like_on : R.drawable.project_like);
		// 自己发布的项目不显示好友关系和评论
		if (!userId.equals(Preference.getInstance().getUserId())) {
			// Both branches set all five views, so visibility never depends on what the row showed
			// before. For one's own trends the comment view is GONE and gives up its space, while
			// the others are INVISIBLE and keep theirs.
			helper.setVisible(R.id.relation, View.VISIBLE)
					.setVisible(R.id.amount_friends, View.VISIBLE)
					.setVisible(R.id.text_friends, View.VISIBLE)
					.setVisible(R.id.attent_status, View.VISIBLE)
					.setVisible(R.id.comment, View.VISIBLE)
			;
		} else {
			helper.setVisible(R.id.relation, View.INVISIBLE)
					.setVisible(R.id.amount_friends, View.INVISIBLE)
					.setVisible(R.id.text_friends, View.INVISIBLE)
					.setVisible(R.id.attent_status, View.INVISIBLE)
					.setVisible(R.id.comment, View.GONE);
		}

		// 关注状态显示
		if(item.getIsAttention()){
			helper.setText(R.id.attent_status,mContext.getResources().getString(R.string.contact_hasfocus));//已关注
		}else{
			helper.setText(R.id.attent_status,mContext.getResources().getString(R.string.contact_focus));//加关注
		}
		final LinearLayout mInvestLayout = helper.getView(R.id.invest_ll);
		// A null or empty investsList hides the pager area. The delete button below sets the list
		// to null, so later binds of this same Trend keep the area hidden.
		if ((item.getInvestsList()) == null || (item.getInvestsList().size()) == 0) {
			mInvestLayout.setVisibility(View.GONE);
		} else {
			mInvestLayout.setVisibility(View.VISIBLE);
			ViewPager viewPager = helper.getView(R.id.invest_view_pager);
			// A new pager adapter is built on every bind, given the trend owner's userId.
			viewPager.setAdapter(new InvestInfoPagerAdapter(mContext, item.getInvestsList(), userId));
		}
		helper.setOnClickListener(R.id.delete, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				item.setInvestsList(null);
				mInvestLayout.setVisibility(View.GONE);
			}
		});
		helper.setOnClickListener(R.id.like, new PraiseListener(item,helper))
				.setOnClickListener(R.id.text_friends, new IntermediatorListener(mContext, userId))
				.setOnClickListener(R.id.amount_friends, new IntermediatorListener(mContext, userId))
				.setOnClickListener(R.id.comment, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Ownership is checked again at tap time against the current Preference
						// id; for one's own loan a toast appears instead of the discussion screen.
						if (!userId.equals(Preference.getInstance().getUserId())) {
							Intent i = new Intent(mContext, DiscussActivity.class);
							i.putExtra("loanId", loanId);
							mContext.startActivity(i);
						} else {
							Toast.makeText(mContext, "本人不能看评论喔!!!", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setOnClickListener(R.id.avatar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the attention flag captured when the row was bound, not a value
						// re-read at tap time.
						YoujieUtils.goToContactDetail(mContext, userId, isAttention,true);
					}
				}).setOnClickListener(R.id.share, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YoujieUtils.goToCustomShareById(mContext, item.getId());
					}
				});
		// A tap anywhere else on the row opens project details for this loanId with type borrow.
		helper.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, ProjectDetailsActivity.class);
				i.putExtra("loanId", loanId);
				i.putExtra("type", "borrow");
				mContext.startActivity(i);
			}
		});
	}

	/**
	 * Toggles the like on the server. The row and the Trend change only after a successful
	 * response, so a failed request leaves the icon as it was and shows the server's message.
	 */
	class PraiseListener implements View.OnClickListener {
		String op;
		Trend friendTrend;
		BaseAdapterHelper helper;
		
		public PraiseListener(Trend friendTrend,BaseAdapterHelper helper) {
			this.friendTrend = friendTrend;
			this.helper = helper;
		}

		@Override
		public void onClick(View v) {
			// op is chosen from the Trend's state at each tap: a liked trend sends cancel,
			// otherwise dianzan.
			if(friendTrend.getIsPraise()){
				op = "cancel";
			}else {
				op = "dianzan";
			}
			praise(friendTrend, op, helper);
			
		}
		
		private void praise(final Trend friendTrend, final String op,final BaseAdapterHelper helper) {
			HomeAPI.praiseRequestHandler(friendTrend.getId(), op, new GsonRequest.GsonListener<Result>() {
				@Override
				public void onFailResponse(Result result) {
					LogUtil.i("msg", result.toString());
					Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccessResponse(Result result) {
					LogUtil.i("msg", result.toString());
					// After the matching branch, the sticky event carries the Trend's id and its
					// updated flag. EventBus keeps the last sticky event of a type, so screens
					// that register later still receive it.
					if ("dianzan".equals(op)) {
						helper.setBackgroundRes(R.id.like, R.drawable.project_like_on);
						friendTrend.setIsPraise("true");
					} else if ("cancel".equals(op)) {
						helper.setBackgroundRes(R.id.like, R.drawable.project_like);
						friendTrend.setIsPraise("false");
					} else {
						LogUtil.i("msg", "点赞op出错");
					}
					// 通知其他页面刷新点赞状态
					EventBus.getDefault().postSticky(new MessageEvent.FragmentPraiseEvent(friendTrend.getId(), friendTrend.getIsPraise()));
				}
			});
		}
	}

}
