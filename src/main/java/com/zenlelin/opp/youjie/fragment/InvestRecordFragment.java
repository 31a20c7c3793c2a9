/*
 * Shows the user's investment records in a pull-to-refresh list, paging through results from
 * MineAPI. getMyInvest requests page currentPage + 1. Its success callback updates the page
 * counters and posts the decoded rows as an InvestRecordEvent. onEventMainThread then replaces or
 * appends those rows in the adapter, depending on toClear. Pull-down resets the counters and sets
 * toClear, while pull-up fetches the next page until currentPage reaches maxPage, and a loading
 * dialog covers only the first load, tracked by isLoaded.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.InvestData;
import com.zenlelin.opp.youjie.bean.InvestRecord;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/**
 * 投资记录
 */
public class InvestRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

  /**
   * Cached instance returned by getInstance, so every caller shares one fragment together with its
   * adapter and paging state.
   */
  private static InvestRecordFragment fragment;

  @ViewInject(id = R.id.list_view) private PullToRefreshListView mListView;


  private QuickAdapter<InvestData> mAdapter;

  /**
   * False until the first batch of rows is delivered; while false, getMyInvest shows the loading
   * dialog and onEventMainThread hides it.
   */
  private boolean isLoaded = false;
  private DialogLoading mDialogLoading;

  public static InvestRecordFragment getInstance() {
    if (fragment == null) {
      fragment = new InvestRecordFragment();
    }
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return setContentView(inflater, R.layout.fragment_invest_record);
  }

  @Override protected void receiveDataFromPreActivity() {
    mDialogLoading = new DialogLoading(getActivity());

    // Built only once, so repeated calls on the shared instance keep the same adapter and its
    // rows.
    if (mAdapter == null) {
      mAdapter = new QuickAdapter<InvestData>(getActivity(), R.layout.item_invest_record) {
        @Override protected void convert(BaseAdapterHelper helper, InvestData item) {
          // Captured per row so each row's click handler opens the agreement page for that row's
          // own loan, with the stored user id added to the address.
          final String loanId = item.getLoanId();
          helper.setText(R.id.invest_project, item.getLoanName())
              .setText(R.id.money, "¥" + item.getInvestMoney())
              .setText(R.id.expect_money, "¥" + item.getInterest())
              .setText(R.id.apr, item.getRatePercent() + "%")
              .setOnClickListener(R.id.op, new View.OnClickListener() {
                @Override public void onClick(View v) {
                  String url =
                      "https://www.lending-site.example/loanAgreement/loanAgreement.htm?id=loanAgreement&loanId="
                          + loanId + "&userId=" + preference.getUserId();
                  YoujieUtils.goToWebView(context, "借款合同", url, "");
                }
              });
        }
      };
    }
  }

  @Override protected void initComponent() {
    //刷新方式设置
    mListView.setMode(PullToRefreshBase.Mode.BOTH);
    // Relies on mAdapter having been created in receiveDataFromPreActivity; getMyInvest likewise
    // needs mDialogLoading from there.
    mListView.setAdapter(mAdapter);

    // Resets paging as a pull-down does: toClear makes the first response replace the adapter
    // contents instead of appending to them.
    isLoaded = false;
    toClear = true;
    currentPage = 0;
    maxPage = 1;
    //请求网络数据
    getMyInvest();
  }

  /**
   * currentPage is the last page received (0 before any), maxPage is the server's page count, and
   * toClear marks that the next rows start a fresh list.
   */
  private int currentPage = 0;
  private int maxPage = 1;
  private boolean toClear = false;

  private void getMyInvest() {
    if (!isLoaded) {
      try {
        mDialogLoading.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Pages are 1-based in the request: with currentPage 0 this asks for page 1, and after page 2
    // has arrived it asks for page 3.
    MineAPI.getMyInvest(String.valueOf(currentPage + 1), new GsonRequest.GsonListener<Result>() {
      @Override public void onSuccessResponse(Result result) {
        LogUtil.i("msg", "success---" + result.toString());
        InvestRecord mRecord = JsonUtil.fromJson(result.getResult(), InvestRecord.class);

        if (mRecord != null) {
          currentPage = mRecord.getCurPage();
          maxPage = mRecord.getMaxPage();

          // Rows reach the adapter through EventBus rather than directly. If mRecord is null,
          // nothing is posted and the refresh indicator is left running.
          EventBus.getDefault().post(new MessageEvent.InvestRecordEvent(mRecord.getData()));

          if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
          }
        }
      }

      @Override public void onFailResponse(Result result) {
        LogUtil.i("msg", "fail---" + result.toString());

        // On failure the dialog is hidden, and during a pull the refresh is ended with the
        // no-more-data toast.
        mDialogLoading.hide();
        if (mListView.isRefreshing()) {
          showToast("已经是最后一条数据了");
          mListView.onRefreshComplete();
        }
      }
    });
  }

  @Override protected void initListener() {
    mListView.setOnRefreshListener(mOnRefreshListener2);
    mListView.setOnItemClickListener(this);
  }

  private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Starts over from page 1, and toClear makes the result replace the current rows.
      toClear = true;
      currentPage = 0;
      maxPage = 1;
      getMyInvest();
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Equivalent to currentPage < maxPage: with curPage 2 and maxPage 3, page 3 is fetched; with
      // curPage 3 and maxPage 3, the else branch runs.
      if (currentPage <= maxPage - 1) {
        getMyInvest();
      } else {
        if (mListView.isRefreshing()) {
          // Delaying by a second lets the refresh animation finish. Pull-up is then turned off;
          // a fresh first page (initComponent or a pull-down) sets Mode.BOTH again.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              mListView.onRefreshComplete();
              mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
              showToast("已经是最后一条数据了");
            }
          }, 1000);
        }
      }
    }
  };

  @Override protected void initData() {
  }

  /**
   * EventBus delivers InvestRecordEvent here on the main thread, as the onEventMainThread name
   * requests. A fresh list (toClear) replaces all rows and turns pull-up back on, while later
   * pages are appended. A null batch matters only for a fresh list, where it empties the adapter.
   */
  public void onEventMainThread(MessageEvent.InvestRecordEvent event) {
    if (event.getInvestDatas() != null) {
      if (toClear) {
        mAdapter.replaceAll(event.getInvestDatas());
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        toClear = false;
      } else {
        mAdapter.addAll(event.getInvestDatas());
      }
    } else {
      if (toClear) {
        mAdapter.clear();
        toClear = false;
      }
    }
    // The first delivered batch, even a null one, ends the initial loading dialog.
    if (!isLoaded) {
      mDialogLoading.hide();
      isLoaded = true;
    }
  }

  @Override public void onDestroy() {
    // Closes the dialog before the fragment itself is destroyed.
    if (mDialogLoading != null) {
      mDialogLoading.dismiss();
    }
    super.onDestroy();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list position is shifted down by one before indexing the adapter data, so position 1
    // opens adapter item 0.
    YoujieUtils.goToMyLoanDetails(activity, mAdapter.getData().get(position - 1).getLoanId());
  }
}
