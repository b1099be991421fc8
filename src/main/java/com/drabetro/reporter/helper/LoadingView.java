/*
 * Drives the same loading, empty and network-error overlay that NewsFirstFragment uses, but finds
 * its views in an activity's layout by the same IDs. Build it with the two-argument constructor,
 * because the no-argument one leaves every view null.
 */
package com.drabetro.reporter.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

public class LoadingView {

    private RelativeLayout layout;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingView() {
    }

    public LoadingView(Activity activity, View.OnClickListener mOnClickListener) {
        // The activity's layout must already contain these IDs; taps on the overlay go to the
        // given listener, for example to retry.
        layout = (RelativeLayout) activity.findViewById(R.id.re_content_with_imageView);
        layout.setOnClickListener(mOnClickListener);

        imageView = (ImageView) activity.findViewById(R.id.add_load_image);
        progressBar = (ProgressBar) activity.findViewById(R.id.add_load_progress);
        progressBar.setVisibility(View.GONE);

        textView = (TextView) activity.findViewById(R.id.add_load_text);

    }

    public void showLoading() {
        ViewStyleUtils.showLoadState(layout, textView, imageView,
                progressBar, R.drawable.icon_load_loading, R.string.loading);
    }

    /**
     * A false flag shows the no-data icon with the collectisnull text.
     */
    public void showError(boolean isNetworkError) {
        if (isNetworkError) {
            ViewStyleUtils.showLoadState(layout, textView,
                    imageView, progressBar, R.drawable.icon_load_net_down,
                    R.string.net_error);
        } else {
            ViewStyleUtils.showLoadState(layout, textView, imageView,
                    progressBar, R.drawable.icon_load_data_none,
                    R.string.collectisnull);
        }
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }
}
