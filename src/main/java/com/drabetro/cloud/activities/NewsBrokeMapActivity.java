package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NewsBrokeMapActivity extends BaseActivity
{
	private WebView webView;
	private ProgressBar progressBar;

	/******************************************************Activity Override methods******************************************************************/

	@Override
	protected int getLayoutId()
	{
		return R.layout.aty_newsbrokemap;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
	}

	@Override
	protected void initViews()
	{
		webView = findView(R.id.newsbrokemap_webview);
		progressBar = findView(R.id.newsbrokemap_progress);
	}

	@Override
	protected void initListeners()
	{
		// Opens at 110 percent zoom and drops cached content, so each visit fetches the page
		// again.
		webView.setInitialScale(110);
		webView.clearCache(true);
		ThemeUtil.initWebSettings(webView);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.equals("drabetro://"))
					finishActivity(NewsBrokeMapActivity.this, 1);
				else if (url.startsWith("drabetro://?") && url.contains("lat") && url.contains("lng") && url.contains("address"))
				{
					String[] args = url.replace("drabetro://?", "").split("&");
					String lat = args[0].replace("lat=", "");
					String lng = args[1].replace("lng=", "");
					String address = args[2].replace("address=", "");
					Intent intent = new Intent();
					try
					{
						intent.putExtra("address", URLDecoder.decode(address, "UTF-8"));
						intent.putExtra("lat", URLDecoder.decode(lat, "UTF-8"));
						intent.putExtra("lng", URLDecoder.decode(lng, "UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					// The intent is returned even if decoding threw, holding only the extras put
					// before the failure.
					setResult(RESULT_OK, intent);
					finishActivity(NewsBrokeMapActivity.this, 1);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if (!webView.getSettings().getLoadsImagesAutomatically())
				{
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl("http://maps.example/map/index/index?title=" + getString(R.string.location) + "&complete=" + "drabetro://");
	}

	@Override
	public void onClick(View v)
	{

	}

}
