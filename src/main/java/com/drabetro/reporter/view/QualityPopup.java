/*
 * Builds a vertical list of text rows, one per quality code, inside a focusable PopupWindow that
 * drops down below the anchor view. Each row reports its own code to the listener. The listener
 * can be set or replaced after construction, because the rows read the field only when tapped.
 */
package com.drabetro.reporter.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.reporter_cjy.R;

import java.util.List;

/**
 * A popup under an anchor view listing the given quality codes; a tap reports the code and closes.
 */
public class QualityPopup {

    public interface OnQualitySelectedListener {
        void onQualitySelected(int quality);
    }

    private final View anchor;
    private final PopupWindow popup;
    private OnQualitySelectedListener listener;

    public QualityPopup(Context context, View anchor, List<Integer> qualities) {
        this.anchor = anchor;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The popup's visible background is this list's color, because the window's own drawable
        // is transparent.
        list.setBackgroundColor(context.getResources().getColor(R.color.color_333333));
        for (final Integer quality : qualities) {
            TextView item = new TextView(context);
            item.setText(label(context, quality));
            item.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so the listener sees it already
                    // gone.
                    dismiss();
                    if (listener != null) {
                        listener.onQualitySelected(quality);
                    }
                }
            });
            list.addView(item);
        }
        // Passing true makes the window focusable, so it takes key events such as back while it is
        // shown.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A color of 0 is fully transparent, which leaves only the list's background showing.
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Codes 0 to 3 map to the four quality strings. Any other code shows as its number; for
     * example, 5 shows as "5".
     */
    private static String label(Context context, int quality) {
        switch (quality) {
            case 0:
                return context.getString(R.string.video_fluency);
            case 1:
                return context.getString(R.string.video_standard);
            case 2:
                return context.getString(R.string.video_high);
            case 3:
                return context.getString(R.string.video_higher);
            default:
                return String.valueOf(quality);
        }
    }

    public void setOnQualitySelectedListener(OnQualitySelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
