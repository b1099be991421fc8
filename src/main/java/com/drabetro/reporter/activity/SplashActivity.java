/*
 * Runs the launch sequence through Handler messages. onCreate starts location, builds the welcome
 * pages and posts 7. Message 7 fetches search titles into the database, then shows the welcome
 * pager on first launch or posts 0 at once. The start button on the last page clears the
 * first-launch flag and posts 0. Message 0 fades the splash in over two seconds and then posts 3.
 * Message 3 opens the main screen when a stored account has a member id, and the login screen
 * otherwise.
 */
package com.drabetro.reporter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter.view.PageIndicatorView;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    private static boolean firstLaunch = true;
    private DisplayMetrics displayMetrics;

    private View splashLayout;
    private PageIndicatorView pageIndicator;

    private RelativeLayout introLayout;
    private ViewPager viewPager;
    private ImageView startButton;
    private PagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private int[] welcomeImages;

    /**
     * 处理启动流程：0-启动页淡入，3-进入下一界面，7-初始化
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Fill-after keeps the splash fully visible after the fade, and the end
                    // callback moves on to step 3.
                    AlphaAnimation pic_alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    pic_alphaAnimation.setFillAfter(true);
                    pic_alphaAnimation.setDuration(2000);
                    pic_alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AppUtils.sendHandlerMessage(handler, 3);
                        }
                    });
                    SplashActivity.this.splashLayout.startAnimation(pic_alphaAnimation);
                    break;

                case 3:
                    openNextScreen();
                    break;

                case 7:
                    // The search-title request is only started here and not awaited, so the flow
                    // continues without waiting for the reply.
                    loadSearchTitles();

                    if (AppUtils.isFirstCome(activity)) {
                        introLayout.setVisibility(View.VISIBLE);
                    } else {
                        introLayout.setVisibility(View.GONE);
                        AppUtils.sendHandlerMessage(handler, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Location is started before the splash so it can run during the whole launch sequence.
        LocationHelper.getInstance().startLocation(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        splashLayout = findViewById(R.id.splash_layout);
        splashLayout.setOnClickListener(this);

        // One intro page is built per drawable here; the start button appears only on the last
        // page.
        welcomeImages = new int[]{R.drawable.welcome1,R.drawable.welcome2, R.drawable.welcome3};
        initIntroPages();

        // initIntroPages must run before message 7, because that handler sets introLayout's
        // visibility.
        AppUtils.sendHandlerMessage(handler, 7);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        // Request code 0 forwards to the next screen only while there is no network connection;
        // any other result is passed to the superclass alone.
        if (reqCode == 0) {
            if (!AppUtils.isNetworkConnected(activity)) {
                openNextScreen();
            }
        }
        super.onActivityResult(reqCode, resultCode, intent);
    }

    // 进入下一个界面：已登录进入主界面，否则进入登录界面
    public void openNextScreen() {
        Intent intent = new Intent();
        // Login is the default target, so a missing account or an exception while loading it both
        // lead to the login screen.
        intent.setClass(activity, DrabeTroLoginActivity.class);

        try {
            AccountEntity accountEntity = AppUtils.loadAccount(activity);

            // 本地保存有用户信息，直接进入主界面
            if (!AppUtils.isObjectEmpty(accountEntity) && !AppUtils.isStringEmpty(accountEntity.getMemberid())) {
                // A stored account counts as logged in only when it has a member id, the same
                // check the profile screen uses.
                intent.setClass(activity, DrabeTroActivity.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The splash finishes after starting the target, so it is not left in the back stack.
        activity.startActivity(intent);
        activity.finish();
    }

    // 初始化引导界面
    private void initIntroPages() {
        introLayout = (RelativeLayout) findViewById(R.id.introduction_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setOffscreenPageLimit(1);
        startButton = (ImageView) findViewById(R.id.welcomebtn);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag means later launches skip the pager and go straight to the
                // fade.
                AppUtils.setFirstCome(activity, false);
                introLayout.setVisibility(View.GONE);
                AppUtils.sendHandlerMessage(handler, 0);
            }
        });

        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        pageViews = new ArrayList<View>();

        int length = welcomeImages.length;
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(welcomeImages[i]);
            pageViews.add(imageView);
        }

        pageIndicator.setup(pageViews.size(), 50, 50, 5);
        pageIndicator.setCurrentPage(0);

        pagerAdapter = new BasePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last page shows the start button; INVISIBLE keeps its layout space on
                // the other pages.
                if (position == pageViews.size() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }
                pageIndicator.setCurrentPage(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;
        }
    }

    /**
     * Serves the prebuilt page views directly and never creates new ones.
     */
    public class BasePagerAdapter extends PagerAdapter {
        private List<View> pages = new ArrayList<View>();

        public BasePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each view is its own page key, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            // The added view itself is returned as the page key, which isViewFromObject relies on.
            return pages.get(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    // 获取搜索标题列表并保存到本地
    public void loadSearchTitles() {
        // Error messages are ignored; titles are written to the database only when a non-null list
        // arrives.
        CmsApiClient.getInstance().searchContents(activity, new Callbacks.SearchTitleCallback() {
            @Override
            public void onMessage(String message) {
                //Do nothing
            }

            @Override
            public void onSearchTitles(List<SearchTitleEntity> searchTitles) {
                // A null list is skipped, so the titles already stored stay in place.
                if (searchTitles != null) {
                    DbFacade.replaceSearchTitles(activity, searchTitles);
                }
            }
        });
    }
}
