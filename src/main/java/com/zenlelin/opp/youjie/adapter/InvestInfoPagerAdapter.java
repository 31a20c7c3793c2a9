/*
 * Pages through InvestInfo records, inflating one item_invest view per page that shows the
 * investor's name, amount and a position counter. Each page's view is also the key object returned
 * by instantiateItem, so isViewFromObject compares by identity and destroyItem removes the key
 * object itself. The userId given to the constructor decides whether names are masked.
 */
package com.zenlelin.opp.youjie.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.bean.InvestInfo;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import java.util.List;

public class InvestInfoPagerAdapter extends PagerAdapter {
	private List<InvestInfo> invests;
	private Context context;
	private LayoutInflater mInflater;
	private String userId;

	public InvestInfoPagerAdapter(Context context, List<InvestInfo> invests,
			String userId) {
		this.context = context;
		this.invests = invests;
		this.userId = userId;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return invests.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View)
			container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView;
		TextView investName, investMoney, sequenceNumber;
		mView = mInflater.inflate(R.layout.item_invest, null);

		investName = (TextView) mView.findViewById(R.id.invest_name);
		investMoney = (TextView) mView.findViewById(R.id.invest_money);
		sequenceNumber = (TextView) mView.findViewById(R.id.sequence_number);

		InvestInfo mInfo = invests.get(position);

		String userName = YoujieUtils.getUserNameWithoutStar(
				mInfo.getInvestRemarks(),
				mInfo.getInvestAddressBookUser(),
				mInfo.getInvestNickName(), mInfo.getInvestPhone());
		// When the pages belong to the logged-in user, a friend investor shows as the fixed
		// "好友***" label and anyone else shows only their first character plus "**", so userName
		// must not be empty; otherwise the full name shows.
		if (Preference.getInstance().getUserId().equals(userId)) {
			if ("好友".equals(mInfo.getFriendsType())) {
				investName.setText("好友***");
			} else {
				investName.setText(userName.substring(0, 1) + "**");
			}
		} else {
			investName.setText(userName);
		}

		investMoney.setText(String.valueOf(mInfo.getMoney()));
		// The counter is one-based, e.g. the third of five pages reads "3/5".
		sequenceNumber.setText((position + 1) + "/" + getCount());
		container.addView(mView);
		return mView;
	}

}
