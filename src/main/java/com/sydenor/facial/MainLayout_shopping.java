/*
 * Loads a fixed mall page into a WebView in the given view and keeps link navigation inside that
 * WebView. The host reaches the WebView through getWebView and goback.
 */
package com.sydenor.facial;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainLayout_shopping 
{
	private Context mContext = null;
	private View mallView = null;
	private WebView mWebView = null;
	public static final String mall_link = "http://mall.example/shop/index?code=AUTH_CODE_PLACEHOLDER&state=";
	
	public MainLayout_shopping(Context context, View view)
	{
		super();
		mContext = context;
		mallView = view;
		initView();
	}
	
	private void initView()
	{
		mWebView = (WebView) mallView.findViewById(R.id.webview_mall);
		mWebView.loadUrl(mall_link);
		// Loading the URL itself and returning true keeps each link inside this WebView.
		mWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	public WebView getWebView()
	{
		return mWebView;
	}
	
	public void goback()
	{
		mWebView.goBack();
	}
	
	/**
	 * Nothing is held here that needs releasing.
	 */
	public void onDestroy()
	{
		
	}
}
