/*
 * Shows the image paths from the "photoList" extra in a full-size pager, starting at the "index"
 * extra, with an "n/total" counter in the title. When opened with "isFromNewsBrokeEdit", a delete
 * button removes the current photo. In that mode every exit (back key, back text, pager direction
 * 0, deleting the last photo) returns the remaining paths as "selectPhotos". Without the flag the
 * same exits close the screen without a result.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.fragments.PicPreviewFragment;
import com.drabetro.reporter.view.PhotoViewPager;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.util.ArrayList;
import java.util.List;

public class PicPreviewActivity extends BaseFragmentActivity implements PicPreviewFragment.OnPagerSelectListener, PhotoViewPager.OnDirectListener
{
	private TextView backButton, titleText, deleteButton;
	private RelativeLayout titleLayout;

	private PicPreviewFragment previewFragment;
	private ArrayList<String> photoPaths;
	private int startIndex;
	private boolean fromNewsBrokeEdit;

	/************************************************** Activity Override methods******************************************************************/

	@Override
	protected int getLayoutId()
	{
		return R.layout.aty_picpreview;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		// A missing list becomes empty and the start index 0, so the fragment is always handed a
		// list.
		photoPaths = getIntent().getStringArrayListExtra("photoList");
		startIndex = getIntent().getIntExtra("index", 0);
		if (photoPaths == null)
		{
			startIndex = 0;
			photoPaths = new ArrayList<String>();
		}
		fromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
	}

	@Override
	protected void initViews()
	{
		titleLayout = findView(R.id.title_layout);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
		backButton = findView(R.id.back_text);
		backButton.setOnClickListener(this);
		titleText = findView(R.id.title_text);
		titleText.setText(R.string.picture_gallery);
		titleText.setVisibility(View.INVISIBLE);
		ViewStyleUtils.setIconText(this, backButton, R.string.txicon_top_back_48);

		deleteButton = findView(R.id.picpreview_delete);
		deleteButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners()
	{
		// Deleting is offered only to the edit flow, the one whose exits return the list.
		if (fromNewsBrokeEdit)
			deleteButton.setVisibility(View.VISIBLE);
		else
			deleteButton.setVisibility(View.GONE);
		previewFragment = new PicPreviewFragment();
		previewFragment.showPhotos(photoPaths, startIndex);
		previewFragment.setDirectListener(this);
		if (!photoPaths.isEmpty())
		{
			titleText.setText(1 + "/" + photoPaths.size());
		}
		else
		{
			// An empty list shows "0/0".
			titleText.setText("0/0");
		}
		previewFragment.setOnPagerSelectListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.picpreview_layout, previewFragment).commit();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_text:
				finishWithResult();
				break;
			case R.id.picpreview_delete:
				// Removes the current path, then shows the previous one, or the first when the
				// first was deleted; e.g. deleting index 2 of 4 leaves 3 paths and opens index 1.
				// Deleting the last remaining path exits with the empty list.
				int position = previewFragment.getCurrentIndex();
				photoPaths.remove(position);
				if (!photoPaths.isEmpty())
				{
					titleText.setText(1 + "/" + photoPaths.size());
					position = (position == 0) ? 0 : position - 1;
					previewFragment.showPhotos(photoPaths, position);
				}
				else
				{
					finishWithResult();
				}
				break;
			default:
				break;
		}
	}

	private void finishWithResult()
	{
		// A result is set only for the edit flow; otherwise the caller receives the default
		// RESULT_CANCELED.
		if (fromNewsBrokeEdit)
		{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selectPhotos", photoPaths);
			setResult(RESULT_OK, intent);
		}
		finishActivity(this, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here so the edit flow's list is returned, as with the back
		// text.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishWithResult();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/************************************************** 本界面需要实现的接口监听器方法******************************************************************/

	// PicPreviewFragment.OnPagerSelectListener
	@Override
	public void onPagerSelected(int index, List<String> photos)
	{
		titleText.setText((index + 1) + "/" + photos.size());
	}

	@Override
	public void onPageDirection(int direct)
	{
		// Only direction 0 from the pager is handled, and it exits the same way as back.
		switch (direct)
		{
			case 0:
			{
				finishWithResult();
				break;
			}
		}
	}
}
