/*
 * Shows a half-screen, two-column province and city picker: the left list holds the nodes from
 * AddressParse and the right list holds the children of the province tapped last. The right list
 * starts on the first province's children. Province taps update the shared cityList and province
 * fields, and city taps read them. A city tap sends that city's id, the province name and the city
 * name to the registered listener, then dismisses the dialog.
 */
package com.zenlelin.opp.frame.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlelin.opp.frame.utils.AddressParse;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.youjie.R;

import java.util.List;

public class DialogAddress extends Dialog implements AdapterView.OnItemClickListener {

	private List<AreaNode> list;
	private AreaAdapter adapter, cityAdapter;
	private ListView mProListView, mCityListView;
	private List<AreaNode> cityList;
	private OnAddressListener listener;
	private String province;

	public DialogAddress(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_address);
		setCanceledOnTouchOutside(false);
		setDialogHeight();
		list = AddressParse.getInstance();
		adapter = new AreaAdapter(context, list);
		mProListView = (ListView) findViewById(R.id.pro);
		mProListView.setAdapter(adapter);
		mProListView.setOnItemClickListener(this);

		mCityListView = (ListView) findViewById(R.id.city);
		// Needs at least one province; an empty list throws here.
		cityList = list.get(0).getChildren();
		cityAdapter = new AreaAdapter(getContext(), cityList);
		mCityListView.setAdapter(cityAdapter);
		mCityListView.setOnItemClickListener(this);
	}

	/**
	 * 城市选择
	 */
	public void setCityListener(OnAddressListener listener) {
		this.listener = listener;
	}

	private int getHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}

	private void setDialogHeight() {
		android.view.View view = findViewById(android.R.id.content);
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		// Half the screen height in pixels, so a 1920 px display gives a 960 px dialog.
		params.height = (int) (getHeight() * 0.5);
		view.setLayoutParams(params);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Both lists share this handler and are told apart by view id.
		switch (parent.getId()) {
		case R.id.pro:
			cityList = list.get(position).getChildren();
			province = list.get(position).getName();
			cityAdapter.refresh(cityList);
			break;
		case R.id.city:
			// Until a province is tapped, the city column still shows the first province's
			// children, so the first province's name is the matching default.
			if(StringUtil.isEmpty(province)){
				province = list.get(0).getName();
			}
			// With no listener set, a city tap does nothing and the dialog stays open.
			if (listener != null) {
				listener.onSelectedAddress(cityList.get(position).getId(), province, cityList.get(position).getName());
				dismiss();
			}
			break;
		}

	}

	public interface OnAddressListener {
		void onSelectedAddress(long id, String province, String city);
	}

}
