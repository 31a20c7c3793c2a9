/*
 * Shows the app users near the device's current position. initData asks the AMap location proxy
 * for a fix, and each successful fix calls getAroundUsers for page 1 with its coordinates. A
 * non-empty reply is posted on the EventBus, and onEventMainThread swaps it into the adapter and
 * into list. The title-bar popup passes the chosen row to filterBySex, which rebuilds the adapter
 * contents from list without changing list. Pulling the list only closes the refresh indicator,
 * and tapping a row opens that user's contact detail.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.AroundUser;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.PopupWindowView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactAroundActivity extends FrameActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;

    private int index;
    private List<AroundUser> list;
    private long total;
    private boolean reLoad = true;
    private boolean hasLoaded = false;
    private QuickAdapter<AroundUser> adapter;
    private int type;
    private PopupWindow popup;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Boxed copies of the last good fix. They stay null until the first fix with error code 0
     * arrives.
     */
    Double geoLat;
    Double geoLng;

    /**
     * Only the AMapLocation overload of onLocationChanged does any work. The plain Location
     * callback and the provider and status callbacks are empty.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The null check comes first so that getAMapException is never called on a null
            // location. Any fix with a non-zero error code is logged below but does not start a
            // query.
            if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                geoLat = amapLocation.getLatitude();
                geoLng = amapLocation.getLongitude();
                getAroundUsers(1, geoLat, geoLng);
            }
            // Logging runs for failed fixes too, so bad coordinates still show in the log.
            if (amapLocation != null) {
                LogUtil.i("msg", "经度坐标----" + amapLocation.getLongitude() + ",纬度坐标-----" + amapLocation.getLatitude());
            }
        }
    };


    @Override
    protected void initData() {

        // The proxy is created only once and reused if initData runs again.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
        }
        // The arguments are provider, minimum time and minimum distance, in that order. Each fix
        // goes to aMapLocationListener, which starts the user query.
        mAMapLocationManager.requestLocationData("lbs", -1, 10, aMapLocationListener);

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_contact_around);
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setTitleText(R.string.contact_around);

        // The popup is built once here. Its row selection reaches filterBySex through the listener
        // set in getPopupWindow.
        popup = getPopupWindow();
        mTitleView.setRightTv("全部");
        mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                // The same title button opens the popup and closes it again.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    popup.showAsDropDown(mTitleView);
                }
            }
        });
        // `list` holds the complete last result, and filterBySex filters from it. Case 0 can then
        // restore everyone even after a male or female filter has narrowed the adapter.
        list = new ArrayList<>();

        if (adapter == null) {
            // The adapter starts on the empty list. The data it shows is later replaced through
            // replaceAll, not by changing this list object.
            adapter = new QuickAdapter<AroundUser>(this, R.layout.item_contact_address, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, AroundUser item) {
                    helper.setText(R.id.name, item.getNickname())
                            .setVisible(R.id.invite, false)
                            .setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());

                    // When the nickname is empty, the user id overwrites the name text set just
                    // above.
                    if (StringUtil.isEmpty(item.getNickname())) {
                        helper.setText(R.id.name, item.getId());
                    }
                }
            };
        }
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Both pull directions are enabled, but both handlers only call onRefreshComplete, so no
        // pull ever reloads data.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Blank labels and a null drawable keep the pull header and footer free of text and icon.
        mListView.getLoadingLayoutProxy(true, true).setPullLabel("");
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
        mListView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * type is the popup row. 0 shows everyone, 1 keeps sex "M" and 2 keeps sex "F", and any other
     * value changes nothing. For users with sex M, F and null, option 1 shows one user, option 2
     * shows one and option 0 shows all three. A null sex matches neither filter.
     */
    private void filterBySex(int type) {
        // A single iterator is made before the switch, and at most one case walks it.
        Iterator<AroundUser> iterator = list.iterator();
        switch (type) {
            case 0:
                mTitleView.setRightTv("全部");
                adapter.replaceAll(list);
                break;
            case 1:
                mTitleView.setRightTv("只看男");
                List<AroundUser> maleList = new ArrayList<>();
                while (iterator.hasNext()) {
                    AroundUser aroundUser = iterator.next();
                    if ("M".equals(aroundUser.getSex())) {
                        maleList.add(aroundUser);
                    }
                }
                adapter.replaceAll(maleList);
                // An empty match still clears the adapter before the toast.
                if (maleList.size() == 0) {
                    showToast("没有男的哦");
                }

                break;
            case 2:
                mTitleView.setRightTv("只看女");
                List<AroundUser> femaleList = new ArrayList<>();
                while (iterator.hasNext()) {
                    AroundUser aroundUser = iterator.next();
                    if ("F".equals(aroundUser.getSex())) {
                        femaleList.add(aroundUser);
                    }
                }
                adapter.replaceAll(femaleList);
                if (femaleList.size() == 0) {
                    showToast("没有女的哦");
                }

                break;

        }
    }

    /**
     * index is the page number and the coordinates are the query point. The loading dialog is
     * hidden on both success and failure.
     */
    private void getAroundUsers(int index, final double geoLat, final double geoLng) {
        showLoadingDialog();
        UserAPI.getAroundUsers(index, geoLat, geoLng, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                hideLoadingDialog();
                LogUtil.i("msg", "getAroundUsers----" + response.toString());
                List<AroundUser> data = JsonUtil.fromJson(response.getResult(), new TypeToken<List<AroundUser>>() {
                });
                // An empty or unparseable reply returns before posting, so the previous users stay
                // on screen.
                if (data == null || data.size() == 0) return;
                // `distance` only reaches the log. It uses the first returned user and does not affect
                // the posted list.
                float distance = AMapUtils.calculateLineDistance(new LatLng(geoLat, geoLng), new LatLng(data.get(0).getLatitude(), data.get(0).getLongitude()));
                LogUtil.i("msg","dis="+distance);
                // The list is not applied here. It is posted and handled in onEventMainThread.
                EventBus.getDefault().post(new MessageEvent.ContactAroundUserEvent(data));
            }

            @Override
            public void onFailResponse(Result response) {
                hideLoadingDialog();
                LogUtil.i("msg", "getAroundUsers----" + response.toString());

            }
        });
    }

    /**
     * The adapter shows the full new result even if a sex filter was active. The title text keeps
     * whatever label the last filter set.
     */
    public void onEventMainThread(MessageEvent.ContactAroundUserEvent event) {
        if (adapter != null) {
            adapter.replaceAll(event.getUsers());
        }
        // list is replaced after the adapter so that later filters work from this latest result.
        list = event.getUsers();
    }

    /*
 * 获取popUpWindow
 */
    private PopupWindow getPopupWindow() {

        PopupWindowView view = new PopupWindowView(getActivity());
        // The order of titles and icons sets the popup positions to 0 all, 1 male and 2 female,
        // which match the cases in filterBySex.
        String[] title = new String[]{getResources().getString(R.string.contact_around_all), getResources().getString(R.string.contact_around_male), getResources().getString(R.string.contact_around_female)};
        int[] icon = new int[]{R.drawable.contact_around_all, R.drawable.contact_around_male, R.drawable.contact_around_female};
        PopupWindow popup = view.getPopupWindow(icon, title);

        view.setOnPopupWindowSelectedListener(new PopupWindowView.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                filterBySex(position);
            }

        });

        return popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header counts as position 0, so data rows start at 1. Rows are read
        // from adapter.getData(), so a tap matches the filtered list on screen.
        int row = position - 1;
        if (row >= 0) {
            YoujieUtils.goToContactDetail(this, adapter.getData().get(row).getId(), false, true);
        }
    }
}
