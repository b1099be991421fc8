/*
 * Builds the app's custom-styled dialogs from inflated layouts: a non-cancelable progress dialog,
 * a two-button alert with an optional listener, and a two-option picker that shows itself. All
 * three go through one shared instance whose context is replaced on every getInstance call, so
 * each dialog is created with whatever context was passed last. Callers get the progress and alert
 * dialogs back unshown and must call show themselves.
 */
package com.cytero.librarys.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.reporter_cjy.R;

/**
 * 对话框的包装类
 */
public class DialogUtils {
    /**
     * Context used for inflation and dialog creation; every getInstance call overwrites it, so it
     * must still be valid when a create method runs.
     */
    private Context context;
    private static DialogUtils instance;

    private DialogUtils() {
    }

    /**
     * Lazily creates the single instance, then always swaps in the given context, so calling
     * getInstance(a) and then getInstance(b) makes later dialogs use b.
     */
    public static DialogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DialogUtils();
        }
        instance.context = context;
        return instance;
    }

    /**
     * 加载圈
     */
    public Dialog createProgressDialog(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_progressdialog, null);
        TextView messageTv = (TextView) view.findViewById(R.id.progressdialog_message);

        // A null or whitespace-only message hides the text view entirely, so only the rest of the
        // layout shows.
        if (message == null || message.trim().equals("")) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }

        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        // Neither a back press nor an outside touch closes it; the caller has to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        return dialog;
    }

    /**
     * 提示对话框
     */
    public Dialog createAlertDialog(String title, String message, String positive, String negative, final OnAlertDialogListener onAlertDialogListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        TextView titleTv = (TextView) view.findViewById(R.id.alertdialog_title);
        TextView messageTv = (TextView) view.findViewById(R.id.alertdialog_message);
        TextView cancelTv = (TextView) view.findViewById(R.id.alertdialog_cancel);
        TextView certainTv = (TextView) view.findViewById(R.id.alertdialog_certain);

        // Blank title, positive or negative text leaves the layout's own text in place rather than
        // clearing it.
        if (title != null && !title.trim().equals("")) {
            titleTv.setText(title);
        }

        if (message == null || message.trim().equals("")) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }

        if (positive != null && !positive.trim().equals("")) {
            certainTv.setText(positive);
        }

        if (negative != null && !negative.trim().equals("")) {
            cancelTv.setText(negative);
        }

        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        // With a listener, the click is handed over and the dialog is not dismissed here, so the
        // listener must close it; without one, the click just dismisses a showing dialog.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertDialogListener != null) {
                    onAlertDialogListener.onNegativeClick(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertDialogListener != null) {
                    onAlertDialogListener.onPositiveClick(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View v);

        void onNegativeClick(Dialog dialog, View v);
    }

    /**
     * 两个选项的对话框
     *
     * @param oneOptionTitle
     * @param twoOptionTitle
     * @param hasCancelButton 是否有取消按钮
     */
    public void showTwoOptionDialog(String oneOptionTitle, String twoOptionTitle, boolean hasCancelButton, final OnOptionClickListener listener) {
        // Unlike the other builders, this one shows the dialog itself and returns nothing; the
        // option rows report 0 for the first and 1 for the second.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_two_option, null);

        LinearLayout oneLayout = (LinearLayout) view.findViewById(R.id.alertdialog_option_one);
        TextView oneTv = (TextView) view.findViewById(R.id.alertdialog_option_one_text);
        oneTv.setText(oneOptionTitle);

        LinearLayout twoLayout = (LinearLayout) view.findViewById(R.id.alertdialog_option_two);
        TextView cancelTv = (TextView) view.findViewById(R.id.alertdialog_option_cancel);

        TextView twoTv = (TextView) view.findViewById(R.id.alertdialog_option_two_text);
        twoTv.setText(twoOptionTitle);


        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        // The cancel row only dismisses and never calls the listener.
        if (hasCancelButton) {
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        oneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing; the listener is called without a null check and must be non-null.
                dialog.dismiss();
                listener.onOptionClick(0);
            }
        });
        twoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionClick(1);
            }
        });
        dialog.show();

    }

    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }
}
