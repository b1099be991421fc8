/*
 * Wraps a DatePicker in a custom-styled dialog that setDate both positions and shows. The confirm
 * button hands the dialog and picker to the registered listener, which must dismiss the dialog
 * itself. Any other click, or confirm with no listener, just closes it.
 */
package com.drabetro.reporter.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.drabetro.reporter_cjy.R;

/**
 * 生日选择对话框. Confirm hands the DatePicker to the listener, which decides whether to dismiss;
 * cancel only closes the dialog.
 */
public class BirthdayPickerDialog extends Dialog implements View.OnClickListener {
    private final DatePicker datePicker;
    private OnConfirmListener onConfirmListener;

    public BirthdayPickerDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_birthday_picker);
        datePicker = findViewById(R.id.birthday_picker);
        findViewById(R.id.birthday_cancel).setOnClickListener(this);
        findViewById(R.id.birthday_confirm).setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Shows the dialog at the given date; month is 1-based.
     */
    public void setDate(int year, int month, int day) {
        // DatePicker counts months from 0, so setDate(1990, 3, 15) passes 2 here and shows 15
        // March 1990.
        datePicker.updateDate(year, month - 1, day);
        show();
    }

    @Override
    public void onClick(View v) {
        // When no listener is set, confirm falls through to the else branch and closes the dialog
        // like cancel does.
        if (v.getId() == R.id.birthday_confirm && onConfirmListener != null) {
            onConfirmListener.onConfirm(this, datePicker);
        } else {
            dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog, DatePicker datePicker);
    }
}
