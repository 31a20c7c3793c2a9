/*
 * Screen that shows a web address or an HTML string under a title bar. onCreate reads the
 * launching data URI on a fresh start. init then takes url, content and title from the extras,
 * where a URI-derived address replaces both url and title. initWebView sets up the WebView and
 * loads the page, and Back walks the page history before closing.
 */
package com.zenlelin.opp.frame.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 加载网页
 * 
 */
public class WebViewActivity extends FrameActivity {

	private String url;
	private String content;
	private String title;
	/**
	 * Set only from the launching data URI, and used in place of the extras' url.
	 */
	private String protocolUrl; // 这是获取使用协议 的URL

	@ViewInject(id = R.id.web_view)
	private WebView webview;// 该加载的Web控件

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView; // 标题控件

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		// On a recreated activity the data URI is not read again, so protocolUrl stays null and
		// only extras decide what loads.
		if (savedInstanceState == null) {// 判断正常启动时
			String uriString = getIntent().getDataString();
			if (StringUtils.isNotEmpty(uriString)) {
				// Each occurrence of the custom scheme prefix is rewritten to http so the WebView
				// can load it.
				protocolUrl = uriString.replace("myscheme://", "http://");
			}
		}
		init();

		}
	

	/**
	 * 初始化数据
	 */
	private void init() {
		// 从链接 (myscheme://) 打开时没有 extras
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		url = bundle.getString("url");
		content = bundle.getString("content");
		title = bundle.getString("title");
		boolean canLoad = false;
		// Either a url or an HTML content string is enough to load.
		if (StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(content)) {
			canLoad = true;
		}
		if (StringUtils.isNotEmpty(protocolUrl)) {
			title = "使用协议";
			url = protocolUrl;
			canLoad = true;
		}

		if (canLoad) {
			initWebView();
		} else {
			// With nothing to load, the title from extras (possibly null) is still shown and a
			// toast reports bad data.
			mTitleView.setTitleText(title);
			showToast("数据有误");
		}
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);// 设置web可用JavaScript
		settings.setBlockNetworkImage(false);// 设置是否显示图片
		settings.setDefaultTextEncodingName("utf-8");// 设置默认编码

		// SINGLE_COLUMN makes the WebView lay content out to fit the screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(client);// 设置Web处理类
		// 加载Http Url
		if (StringUtils.isNotEmpty(url)) {
			webview.loadUrl(url);
		} else if (StringUtils.isNotEmpty(content)) {
			webview.loadData(content, "text/html", "utf-8");
		}
		if (StringUtils.isNotEmpty(title)) {
			mTitleView.setTitleText(title);
		}
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Each callback only logs the URL or error and then defers to the default WebViewClient
	 * behaviour.
	 */
	private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.i("msg", "onPageFinished----" + url);

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i("msg", "onPageStarted----" + url);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("msg", "shouldOverrideUrlLoading----" + url);

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.i("msg",
					"onReceivedError----failingUrl:" + failingUrl + "---errorCode:" + errorCode + "---description:"
							+ description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	/**
	 * 点击返回，判断一下当前的页面， 如果能后返回就回退一个页面 如果不能就直接销毁了
	 */
	@Override
	public void onBackPressed() {
		// History inside the WebView is used first, so Back leaves the screen only from the first
		// page.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	/**
	 * These base-class hooks do nothing here; setup runs through init from onCreate.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initComponent() {

	}

	@Override
	protected void initListener() {

	}

}
