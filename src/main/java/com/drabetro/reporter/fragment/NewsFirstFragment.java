/*
 * Shows one category of content items in a pull-to-refresh list, with the category chosen by the
 * "catID" argument. Category 3 reads pages of 20 from the local database through DbFacade, and
 * every other category asks CmsApiClient for pages of 20 using the logged-in member id. The first
 * network page is cached as JSON in preferences under a key made of the member id and the
 * category. onActivityCreated restores that cache before starting a refresh, so the list is not
 * blank while it loads. Pull-down reloads page 1 and scroll loading asks for the next page;
 * isLoading keeps requests from overlapping, and finishLoading ends every load.
 */
package com.drabetro.reporter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.adapter.ContentAdapter;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.DateFormatUtils;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.JsonUtils;
import com.cytero.librarys.utils.PreferenceUtils;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBase;
import com.cytero.librarys.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsFirstFragment extends Fragment implements View.OnClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ContentAdapter adapter;
    List<ContentEntity> contentList = new ArrayList<ContentEntity>();
    public boolean shouldLoad = true;
    public Thread loadThread = null;
    /**
     * Seconds since the epoch when the fragment was last paused or hidden; 0 means no away time is
     * pending.
     */
    private long lastPauseTime = 0;
    Activity activity;
    /**
     * True for a pull-down reload of page 1 and false for loading the next page; showEmptyState
     * also reads it.
     */
    private boolean isRefresh = true;
    /**
     * pageIndex is the 1-based page last requested; catId and requestType are set in onCreate.
     */
    private int pageIndex = 1, catId = 1, requestType = 0;
    /**
     * Set when a load starts and cleared only in finishLoading, so every load path must end there
     * or all later loads are skipped.
     */
    private boolean isLoading = false;

    /**
     * Overlay that shows the loading, empty and network-error states over the list; tapping it
     * retries.
     */
    private RelativeLayout contentLayout;

    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    /**
     * The handler is created on the thread that builds the fragment, normally the main thread, so
     * queued messages update views there. Each case below handles one code sent through
     * AppUtils.sendHandlerMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    showEmptyState(false);
                    break;
                // Ends any pending load, which clears isLoading, before showing the network-error
                // state; that state appears only when a refresh left the list empty.
                case 8:
                    finishLoading();
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    showEmptyState(true);
                    break;
                // Unlike case 8, this does not call finishLoading, so it is used where no load has
                // started, such as a retry tap while offline.
                case 4:
                    ViewStyleUtils.showLoadState(contentLayout, loadText,
                            loadImage, loadProgress, R.drawable.icon_load_net_down,
                            R.string.net_error);
                    AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    break;
                default:
                    break;
            }

        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments catId becomes -1, which matches no case below and leaves requestType
        // at 0.
        catId = (getArguments() != null ? getArguments().getInt("catID") : -1);

        // Maps the category to the request type passed to listContents: 1 gives 3, 2 gives 6, 3
        // gives 0 and 4 gives 2.
        switch (catId) {
            case 1:
                requestType = 3;
                break;
            case 2:
                requestType = 6;
                break;
            case 3:
                requestType = 0;
                break;
            case 4:
                requestType = 2;
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_fragment, container, false);
        // Each new view starts again from the first page.
        pageIndex = 1;
        contentLayout = (RelativeLayout) view.findViewById(R.id.re_content_with_imageView);
        contentLayout.setOnClickListener(this);
        loadImage = (ImageView) view.findViewById(R.id.add_load_image);
        loadProgress = (ProgressBar) view.findViewById(R.id.add_load_progress);
        loadProgress.setVisibility(View.GONE);
        loadText = (TextView) view.findViewById(R.id.add_load_text);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        // Next pages come from scroll loading rather than a pull-up gesture.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefresh must be set before loadData, because it picks page 1 or the next page
                // and later controls showEmptyState.
                isRefresh = true;

                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;

                loadData();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only category 3 deletes on long-click: the entry is removed from the database by
                // content id and then from the list, and returning true consumes the click.
                // Returning false for other categories lets normal handling continue.
                if (catId == 3 && requestType == 0) {
                    // 删除草稿箱
                    DbFacade.deleteContent(activity, contentList.get(position).getContentid());
                    contentList.remove(position);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        // Labels the list with the current time before any load finishes.
        updateRefreshTime();
        return view;
    }

    /**
     * Category 3 reads from the local database; every other category goes to the network.
     */
    public void loadData() {
        if (catId == 3) {
            loadFromLocal(isRefresh);
        } else {
            loadFromNetwork(isRefresh);
        }
    }

    /**
     * 从网络获取内容
     */
    private void loadFromNetwork(boolean isFirst) {
        // When offline, message 8 is queued and the page index is left unchanged.
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.sendHandlerMessage(handler, 8);
            return;
        }
        // While a request is in flight this call does nothing; finishLoading clears the flag.
        if (isLoading) {
            return;
        }

        // pageIndex is moved before the request; a failed next-page request moves it back, so
        // the next scroll asks for that page again.
        if (isFirst) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        isLoading = true;

        // Pages hold 20 items, and the same count is used below to decide whether more pages
        // exist.
        CmsApiClient.getInstance().listContents(activity, requestType, pageIndex,
                20, account.getMemberid(), new Callbacks.ContentListCallback() {

                    @Override
                    public void onMessage(String message) {
                        // Failure path: ends loading, shows the server message, and shows the
                        // network-error state if a refresh left the list empty.
                        finishLoading();
                        if (!isFirst) {
                            pageIndex--;
                        }
                        ToastUtils.showLongToast(activity, message);
                        showEmptyState(true);
                    }

                    @Override
                    public void onContentList(List<ContentEntity> list) {
                        finishLoading();
                        // Page 1 replaces the whole list; later pages are appended.
                        if (pageIndex == 1)
                            contentList.clear();
                        // A null or empty first page leaves the list cleared and shows the empty
                        // state; an empty later page falls into this branch too and ends loading
                        // more.
                        if (!AppUtils.isObjectEmpty(list) && !list.isEmpty()) {
                            // For the first page, the result is cached as JSON for categories 1, 2
                            // and 4 under the member id plus a per-category suffix; category 3 has
                            // no cache. Serialization or storage errors are only printed, and the
                            // list is still updated.
                            if (pageIndex == 1) {
                                try {
                                    String json = JsonUtils.toJson(list);
                                    switch (catId) {
                                        case 3:
                                            break;
                                        case 4:
                                            PreferenceUtils.getInstance(activity).putString(
                                                    account.getMemberid() + "boHui_first_info", json);
                                            break;
                                        case 1:
                                            PreferenceUtils.getInstance(activity).putString(
                                                    account.getMemberid() + "daiSend_first_info", json);
                                            break;
                                        case 2:
                                            PreferenceUtils.getInstance(activity).putString(
                                                    account.getMemberid() + "hadSend_first_info", json);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contentList.clear();
                                contentList.addAll(0, list);
                                if (contentList.size() > 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    // A short page is treated as the last one: for example, 12
                                    // items on page 1 is under 20, so scroll loading is switched
                                    // off.
                                    if (contentList.size() < 20) {
                                        refreshListView.setHasMoreData(false);
                                    }
                                }
                                showEmptyState(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // For a later page the items are appended; a full page of 20 keeps
                                // loading on, and fewer ends it.
                                if (list.size() > 0) {
                                    if (list.size() < 20) {
                                        refreshListView.setHasMoreData(false);
                                    }
                                    contentList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshListView.setHasMoreData(false);
                                }
                            }

                        } else {
                            // For page 1 this only redraws the cleared list and shows the empty
                            // state.
                            if (pageIndex != 1) {
                                refreshListView.setHasMoreData(false);
                            }
                            showEmptyState(false);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });

    }

    /**
     * Reads one page from DbFacade synchronously on the calling thread, using the same paging and
     * more-data rules as loadFromNetwork.
     */
    private void loadFromLocal(boolean isFirst) {
        if (isLoading) {
            return;
        }
        if (isFirst) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        isLoading = true;

        try {
            List<ContentEntity> mList = DbFacade.queryContents(activity, pageIndex,
                    20);
            // The query has already returned, so loading ends before the results are applied.
            finishLoading();
            // A null result shows a failure toast and, after a refresh, the empty state.
            if (!AppUtils.isObjectEmpty(mList)) {
                if (pageIndex == 1) {
                    contentList.clear();
                    contentList.addAll(0, mList);
                    if (contentList.size() > 0) {
                        contentLayout.setVisibility(View.GONE);
                        if (contentList.size() < 20) {
                            refreshListView.setHasMoreData(false);
                        }
                    }
                    showEmptyState(false);
                    adapter.notifyDataSetChanged();
                } else {
                    if (mList.size() > 0) {
                        if (mList.size() < 20) {
                            refreshListView.setHasMoreData(false);
                        }
                        contentList.addAll(mList);
                        adapter.notifyDataSetChanged();
                    } else {
                        refreshListView.setHasMoreData(false);
                    }
                }

            } else {
                ToastUtils.showLongToast(activity, "请求失败");
                showEmptyState(false);
            }
        } catch (Exception e) {
            // A query error ends loading and shows a toast instead of changing the list.
            finishLoading();
            ToastUtils.showLongToast(activity, "查询草稿箱失败");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account must be loaded before the cache is read, because each cache key starts with
        // the member id.
        initAccount();
        String localString = "";
        switch (catId) {
            case 3:
                break;
            case 4:
                localString = PreferenceUtils.getInstance(activity).getString(
                        account.getMemberid() + "boHui_first_info", "");
                break;
            case 1:
                localString = PreferenceUtils.getInstance(activity).getString(
                        account.getMemberid() + "daiSend_first_info", "");
                break;
            case 2:
                localString = PreferenceUtils.getInstance(activity).getString(
                        account.getMemberid() + "hadSend_first_info", "");
                break;
            default:
                break;
        }
        // The cached first page is restored only when it parses to a non-empty list; parse errors
        // are ignored and the list stays empty.
        if (!AppUtils.isStringEmpty(localString)) {
            try {
                List<ContentEntity> list = JsonUtils.fromJsonArray(localString,
                        ContentEntity.class);
                if (list != null && !list.isEmpty()) {
                    contentList = list;
                }
            } catch (Exception e) {
            }

        }
        // The adapter is built here, after the views exist and after the cache is restored, so
        // restored items show at once. Later loads change contentList with clear and addAll and
        // then call notifyDataSetChanged.
        adapter = new ContentAdapter(contentList, activity, catId);
        listView.setAdapter(adapter);
        // With a network, shows the loading state and starts a pull-down refresh; offline, message
        // 8 shows the network-error state.
        if (AppUtils.isNetworkAvailable(activity)) {
            ViewStyleUtils.showLoadState(contentLayout, loadText, loadImage,
                    loadProgress, R.drawable.icon_load_loading, R.string.loading);
            refreshListView.doPullRefreshing(true, 50);
        } else {
            AppUtils.sendHandlerMessage(handler, 8);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 相差时间（秒）
            long awaySeconds = (System.currentTimeMillis() / 1000 - lastPauseTime);
            // A lastPauseTime of 0 means nothing is pending; a short absence resets it to 0 so the
            // same absence is not counted again.
            if (lastPauseTime != 0 && awaySeconds > 5 * 60) {
                refreshListView.doPullRefreshing(true, 50);
            } else {
                lastPauseTime = 0;
            }
        } else {
            // Hiding records the time here; onPause records it as well.
            lastPauseTime = (System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Loaded once by initAccount and then kept; it stays null until then or if loading fails.
     */
    private AccountEntity account = null;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Updates the activity reference on every call but loads the account only while it is still
     * null; a missing member id only shows a toast.
     */
    private void initAccount() {
        activity = getActivity();
        if (account == null) {
            try {
                account = AppUtils.loadAccount(activity);
                if (!AppUtils.isObjectEmpty(account)) {
                    if (AppUtils.isStringEmpty(account.getMemberid())) {
                        ToastUtils.showToast(activity, "用户信息为空");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initAccount();

        // Categories 3 and 4 refresh on every resume and clear lastPauseTime so setUserVisibleHint
        // does not refresh again; other categories rely on the five-minute check.
        switch (catId) {
            case 4:
                lastPauseTime = 0;
                refreshListView.doPullRefreshing(true, 50);
                break;
            case 3:
                lastPauseTime = 0;
                refreshListView.doPullRefreshing(true, 50);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_content_with_imageView:
                // Category 3 has no tap retry; other categories retry when online and otherwise
                // show the network-error state through message 4.
                if (catId != 3) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        ViewStyleUtils.showLoadState(contentLayout, loadText,
                                loadImage, loadProgress, R.drawable.icon_load_loading,
                                R.string.loading);
                        refreshListView.doPullRefreshing(true, 50);
                    } else {
                        AppUtils.sendHandlerMessage(handler, 4);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 完成刷新调用方法
     */
    private void finishLoading() {
        // Both pull directions are completed, since either one could have started the load.
        isLoading = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        updateRefreshTime();
    }

    private void updateRefreshTime() {
        String text = DateFormatUtils.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        lastPauseTime = (System.currentTimeMillis() / 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showEmptyState(boolean networkError) {
        // The state overlay appears only after a refresh that left the list empty; during
        // next-page loads it stays hidden.
        if ((isRefresh && (AppUtils.isObjectEmpty(contentList) || contentList.size() == 0))) {
            if (networkError) {
                ViewStyleUtils.showLoadState(contentLayout, loadText,
                        loadImage, loadProgress, R.drawable.icon_load_net_down,
                        R.string.net_error);
            } else {
                // For an empty result, category 3 shows a different message from the other
                // categories.
                ViewStyleUtils.showLoadState(contentLayout, loadText, loadImage,
                        loadProgress, R.drawable.icon_load_data_none,
                        catId == 3 ? R.string.collectisnull
                                : R.string.load_fail_null);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }
}
