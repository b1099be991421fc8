/*
 * Lets the user collect photos up to a limit, either by shooting with the camera or by picking in
 * PicGalleryActivity, and hands the chosen paths back to the caller. initListeners builds the two
 * path lists and the strip adapter, then at once launches the camera or the gallery depending on
 * the "isCamera" extra. onActivityResult merges each result into selectedPhotos (what is returned)
 * and displayPhotos (what the strip shows). Toggling a strip item edits only selectedPhotos, and
 * refreshSendButton keeps the send control in step with its size. Send returns the list under
 * "strSelectPhotos", while back and cancel return RESULT_CANCELED.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PicGridAdapter;
import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.reporter.AppConstants;
import com.drabetro.reporter.view.HorizontalListView;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ActivityAnimUtils;
import com.cytero.librarys.utils.CameraUtils;
import com.cytero.librarys.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PicUploadActivity extends BaseFragmentActivity implements PicItemFragment.OnItemSelectListener {
    private LinearLayout cameraLayout;
    private LinearLayout galleryLayout;
    private HorizontalListView photoList;
    private TextView cancelText;
    private TextView sendText;
    private LinearLayout sendLayout;
    /**
     * Upper bound on selectedPhotos, checked before opening the camera or the gallery and when an
     * item is toggled.
     */
    private int maxCount = 9;
    private ArrayList<String> selectedPhotos;
    /**
     * Can hold more paths than selectedPhotos, since deselecting an item removes it from
     * selectedPhotos only.
     */
    private List<String> displayPhotos;
    private PicGridAdapter pickerAdapter;
    /**
     * Bare file name of the pending camera shot, set in openCamera and joined with
     * AppConstants.imageDirPath when the camera result arrives.
     */
    private String currentPhotoPath = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and treated as cancel, so the caller gets RESULT_CANCELED and no paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult(boolean result) {
        if (result) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("strSelectPhotos", selectedPhotos);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finishActivity(this, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pictureupload_send_layout:
                finishWithResult(true);
                break;
            case R.id.pictureupload_camera:
                openCamera();
                break;
            case R.id.pictureupload_gallery:
                openGallery();
                break;
            case R.id.pictureupload_cancel:
                finishWithResult(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_camerapic;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a "max" extra the limit falls back to AppConstants.maxImages, not the field's
        // initial 9.
        maxCount = getIntent().getIntExtra("max", AppConstants.maxImages);
    }

    @Override
    protected void initViews() {
        cameraLayout = findView(R.id.pictureupload_camera);
        galleryLayout = findView(R.id.pictureupload_gallery);
        photoList = findView(R.id.pictureupload_list);
        cancelText = findView(R.id.pictureupload_cancel);
        sendText = findView(R.id.pictureupload_send);
        sendLayout = findView(R.id.pictureupload_send_layout);
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The lists and adapter are created before openCamera or openGallery runs below, because
        // both read selectedPhotos.size().
        selectedPhotos = new ArrayList<>();
        displayPhotos = new ArrayList<>();
        pickerAdapter = new PicGridAdapter();
        pickerAdapter.setData(this, displayPhotos);
        photoList.setAdapter(pickerAdapter);

        boolean isCamera = getIntent().getBooleanExtra("isCamera", false);

        if (isCamera) {
            openCamera();
        } else {
            openGallery();
        }
    }

    private void openCamera() {
        // With a limit of 9 and 9 photos already selected, the tip is shown and the camera is not
        // started.
        if (selectedPhotos.size() < maxCount) {
            // A millisecond timestamp name keeps successive shots from overwriting each other.
            currentPhotoPath = System.currentTimeMillis() + ".jpg";
            CameraUtils.takePhoto(this, 100, currentPhotoPath);
        } else {
            showMaxCountTip();
        }
    }

    private void openGallery() {
        if (selectedPhotos.size() < maxCount) {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            intent.putExtra("max", maxCount);
            // The current selection goes along so the gallery can start from it; its result then
            // replaces both lists.
            intent.putStringArrayListExtra("selectPhotos", selectedPhotos);
            startActivityForResult(intent, 101);

            ActivityAnimUtils.overridePageTransition(this, 0);
        } else {
            showMaxCountTip();
        }
    }

    public void showMaxCountTip() {
        ToastUtils.showToast(this,
                getString(R.string.select_image_left) + maxCount + getString(R.string.select_image_right));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:// 摄像头
                    // The new file is announced to the system gallery before it is added to the
                    // strip.
                    CameraUtils.refreshGallery(this, AppConstants.imageDirPath + currentPhotoPath);

                    // A camera shot is both shown and selected.
                    selectedPhotos.add(AppConstants.imageDirPath + currentPhotoPath);
                    displayPhotos.add(AppConstants.imageDirPath + currentPhotoPath);
                    pickerAdapter.setData(PicUploadActivity.this, displayPhotos,
                            selectedPhotos, PicUploadActivity.this);
                    break;
                case 101:// 图片库
                    // The gallery result is taken as the whole selection, so earlier camera shots
                    // that it does not include are dropped.
                    selectedPhotos.clear();
                    displayPhotos.clear();
                    selectedPhotos.addAll(data.getStringArrayListExtra("selectPhotos"));
                    displayPhotos.addAll(data.getStringArrayListExtra("selectPhotos"));
                    pickerAdapter.setData(PicUploadActivity.this, displayPhotos,
                            selectedPhotos, PicUploadActivity.this);
                    break;
                default:
                    break;
            }
        } else {
            // A non-OK result with nothing selected closes the screen, e.g. when the camera or
            // gallery opened at start-up is dismissed.
            if (selectedPhotos.isEmpty())
                finishWithResult(false);
        }

        refreshSendButton();
    }

    @Override
    public void onSelectionToggled(int position) {
        String key = displayPhotos.get(position);

        // A new item is refused at the limit, but a selected one can still be removed: with a
        // limit of 9 and 9 selected, tapping a selected item leaves 8.
        if (selectedPhotos.size() >= maxCount && !selectedPhotos.contains(key)) {
            showMaxCountTip();
        } else {
            if (selectedPhotos.contains(key)) {
                selectedPhotos.remove(key);
            } else {
                selectedPhotos.add(key);
            }

            refreshSendButton();
        }
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Empty selection gives a disabled control with a dark plain label; otherwise it is enabled,
     * green, and the label carries the count, e.g. with 3 selected the submit text, the left
     * string, "3" and the right string.
     */
    private void refreshSendButton() {
        if (selectedPhotos.isEmpty()) {
            sendLayout.setEnabled(false);
            sendText.setTextColor(getResources().getColor(R.color.color_262626));
            sendText.setText(getString(R.string.gallery_submit));
        } else {
            sendLayout.setEnabled(true);
            sendText.setTextColor(getResources().getColor(R.color.color_04be02));
            sendText.setText(getString(R.string.gallery_submit)
                    + getString(R.string.gallery_submit_left)
                    + selectedPhotos.size()
                    + getString(R.string.gallery_submit_right));
        }
    }
}
