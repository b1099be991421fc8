/*
 * Shows one submitted news item, taken from the Serializable "mContentEntity" extra, in one of
 * three layouts picked by the integer "mCatid" extra. initData fills the views bound in initView,
 * so initView has to run first. Catid 1 (pending) and catid 4 (rejected) show the title, text,
 * time, location and big image in a local scroll view, and catid 4 also shows the reject reason
 * and an edit button. Catid 2 (published) loads the item's URL in an ArticleWebView instead. The
 * handler and the retry click both use loadingView and webView, which only the catid 2 branch
 * creates.
 */
package com.drabetro.reporter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.reporter.helper.ActivityStack;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.DateFormatUtils;
import com.drabetro.reporter.helper.LoadingView;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.view.ArticleWebView;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.photoview.PhotoView;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.cytero.librarys.utils.WebCacheCleaner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrabeTroContentDetailActivity extends DrabeTroAbscractActivity implements
        View.OnClickListener {
    /**
     * Singleton fetched when the activity is built; the image loads below go through
     * AppUtils.getImageLoader() instead.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Banner that holds the reject reason; initData shows it only for catid 4.
     */
    private View bohuiLayout;

    private ContentEntity contentEntity;
    private TextView titleText;


    private WebSettings webSettings;
    private ArticleWebView webView;
    private LoadingView loadingView;
    private View localScrollView;
    private View webLayout;
    private TextView titleTv;
    private TextView timeTv;
    private TextView contentTv;
    private PhotoView photoView;
    /**
     * A TextView used as a button; only catid 4 shows it, and tapping it opens the reject edit
     * screen.
     */
    private TextView editText;
    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView bohuiTitleTv;

    /**
     * Message 3 hides the loading view and 4 reports no network. Both use loadingView, which is only
     * created on the catid 2 path, so these messages must only be sent after that path has run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    loadingView.hide();
                    break;
                case 4:
                    ToastUtils.showToast(activity, R.string.net_isnot_response);
                    loadingView.showError(true);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_detail;
    }

    @Override
    public void initView() {
        // Registered here and removed in onDestroy, so ActivityStack holds this screen only while
        // it is alive.
        ActivityStack.addActivity(this);
        titleLayout = findView(R.id.title_layout);
        findView(R.id.share_text).setVisibility(View.INVISIBLE);

        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        ViewStyleUtils.setIconTextWithColor(this, backText,
                R.string.txicon_top_back_48, R.color.black);

        titleText = findView(R.id.title_text);
        titleText.setText(R.string.send_newsbroke);
        titleText.setTextColor(activity.getResources().getColorStateList(R.color.black));

        localScrollView = findViewById(R.id.myscroll_local);

        webLayout = findViewById(R.id.my_neturl);
        // This replaces the send_newsbroke title set above, and initData overwrites it again for
        // catid 1, 2 and 4.
        titleText.setText("详情");
        titleTv = findViewById(R.id.title_tv);
        timeTv = findViewById(R.id.time_tv);
        contentTv = findViewById(R.id.content_tv);
        photoView = findViewById(R.id.image);
        editText = findViewById(R.id.edit_text);
        bohuiTitleTv = findViewById(R.id.title_bohui_tv);
        editText.setOnClickListener(this);
        bohuiLayout = findViewById(R.id.top_bohui_layout);
    }

    @Override
    public void initData() {
        // A missing or empty entity closes the screen with a toast, and the return matters because
        // every branch below reads contentEntity.
        contentEntity = (ContentEntity) getIntent().getSerializableExtra("mContentEntity");
        if (AppUtils.isObjectEmpty(contentEntity)) {
            ToastUtils.showToast(activity, getString(R.string.content_null));
            applyTransition(activity, 1);
            return;
        }
        // A missing extra falls back to 1, the pending layout; any value other than 1, 2 or 4 only
        // sets no texts and leaves the views as the layout inflates them.
        int mCatid = getIntent().getIntExtra("mCatid", 1);
        switch (mCatid) {
            case 1:
                bohuiLayout.setVisibility(View.GONE);
                titleText.setText("待审");
                localScrollView.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                webLayout.setVisibility(View.GONE);

                titleTv.setText(contentEntity.getTitle());
                contentTv.setText(contentEntity.getContent());
                // The line reads as the formatted creation time, four spaces, then the location.
                timeTv.setText(DateFormatUtils.formatTimestamp(contentEntity.getCreated()) + "    "
                        + contentEntity.getLocation());
                // With no big thumbnail the photo view is hidden; otherwise the image loads into
                // it with loading_default_bg as the placeholder.
                if (AppUtils.isStringEmpty(contentEntity.getBigthumb())) {
                    photoView.setVisibility(View.GONE);
                } else {
                    photoView.setVisibility(View.VISIBLE);

                    AppUtils.displayImage(AppUtils.getImageLoader(), contentEntity.getBigthumb(),
                            photoView, AppUtils.buildDisplayOptions(R.drawable.loading_default_bg));
                }
                break;
            case 2:
                editText.setVisibility(View.GONE);
                bohuiLayout.setVisibility(View.GONE);
                titleText.setText("已发");
                // Without a URL the screen closes before the WebView setup below.
                if (AppUtils.isObjectEmpty(contentEntity.getUrl())) {
                    ToastUtils.showToast(activity, getString(R.string.content_null));
                    applyTransition(activity, 1);
                    return;
                }
                localScrollView.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
                WebCacheCleaner.clearWebCache(activity);
                // loadingView is created only on this branch, and the handler and the retry click
                // dereference it.
                loadingView = new LoadingView(activity, this);
                loadingView.showLoading();
                webView = findViewById(R.id.news_content_webview);
                webView.setWebViewClient(new DetailWebViewClient());
                webView.setWebChromeClient(new DetailWebChromeClient());
                webSettings = webView.getSettings();
                /** 通过反射禁止 file URL 跨域访问 */
                try {
                    // setAllowUniversalAccessFromFileURLs exists from API 16 (JELLY_BEAN) on,
                    // hence the version check. Each reflection failure is only printed, so the
                    // rest of the WebView setup still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Class<?> clazz = webView.getSettings().getClass();
                        Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs",
                                boolean.class);
                        if (method != null) {
                            method.invoke(webView.getSettings(), false);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                /** 设置是否可以和js交互 */
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                /** 不支持缩放 */
                webSettings.setSupportZoom(false);
                /** 字体大小 */
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                // LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists, even an expired
                // one, and goes to the network only otherwise.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                /** 关闭文件存取api */
                webSettings.setAllowFileAccess(false);

                loadingView.hide();
                webView.loadUrl(contentEntity.getUrl());
                // When there is no network, message 4 shows a toast and the loading view's error
                // state, and the retry click checks the network again.
                if (AppUtils.isNetworkAvailable(activity)) {
                    webView.loadUrl(contentEntity.getUrl());

                } else {
                    AppUtils.sendHandlerMessage(handler, 4);
                }
                break;
            case 4:
                bohuiLayout.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                titleText.setText(" 被驳回");
                localScrollView.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
                titleTv.setText(contentEntity.getTitle());
                // The reject reason is shown in the top banner above the article.
                bohuiTitleTv.setText(contentEntity.getReject());
                contentTv.setText(contentEntity.getContent());
                timeTv.setText(DateFormatUtils.formatTimestamp(contentEntity.getCreated()) + "    "
                        + contentEntity.getLocation());
                if (AppUtils.isStringEmpty(contentEntity.getBigthumb())) {
                    photoView.setVisibility(View.GONE);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    AppUtils.displayImage(AppUtils.getImageLoader(), contentEntity.getBigthumb(),
                            photoView, AppUtils.buildDisplayOptions(R.drawable.loading_default_bg));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps navigation inside this WebView and leaves the other page events to the default
     * WebViewClient handling.
     */
    class DetailWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // A 404 is only logged, and the default error handling still runs after it.
            if (errorCode == 404) {
                AppUtils.printName("error");
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps the page from opening in
            // an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    /**
     * Shows load progress in the window title and answers page JavaScript dialogs with native
     * AlertDialogs on this activity.
     */
    class DetailWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The window progress range is 0 to 10000, so the percent is scaled by 100; for
            // example 45 becomes 4500. At 100 the title goes back to app_name.
            DrabeTroContentDetailActivity.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
            AppUtils.printName("进度" + newProgress + "%");
            DrabeTroContentDetailActivity.this.setProgress(newProgress * 100);
            if (newProgress == 100) {
                DrabeTroContentDetailActivity.this.setTitle(R.string.app_name);
            }

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.printName("test");
                        }
                    }).create().show();
            // The alert is confirmed as soon as the dialog is shown, so the page script goes on
            // without waiting, and the OK button only logs.
            result.confirm();
            return true;
        };

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result) {
            // The page gets OK or cancel only when the user taps; the dialog cannot be dismissed
            // without an answer.
            new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).create().show();
            // Returning true tells the WebView that this client handles the confirm and will
            // answer it through result.
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                final JsPromptResult result) {
            // The typed text, starting from defaultValue, goes back to the page on OK; cancel
            // returns no text.
            final EditText input = new EditText(activity);
            input.setText(defaultValue);
            new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setView(input).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(input.getText().toString());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).create().show();
            return true;
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This retry handler uses loadingView, webView and the entity URL, which exist only
            // after the catid 2 setup.
            case R.id.re_content_with_imageView:
                // The network is checked again on each tap, so a retry while offline only repeats
                // the no-network message.
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingView.hide();
                    webView.loadUrl(contentEntity.getUrl());
                } else {
                    AppUtils.sendHandlerMessage(handler, 4);
                }
                break;
            case R.id.back_text:
                applyTransition(activity, 1);
                break;
            case R.id.edit_text:
                // The activity's own intent is reused, so its mContentEntity and mCatid extras are
                // passed on to DrabeTroBoHuiCreateActivity.
                Intent intent = getIntent();
                intent.setClass(activity, DrabeTroBoHuiCreateActivity.class);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ActivityStack.addActivity in initView.
        ActivityStack.removeActivity(this);
    }
}
