/*
 * Lets the user pick device images, grouped by album, up to maxSelectCount, and returns the chosen
 * paths as the "selectPhotos" extra. A background task scans the MediaStore into GalleryEntity
 * albums headed by an all-photos entry. Three fragments (one album's photos, the album list and a
 * full-size preview) are added once and then shown or hidden in one container. The inItemMode,
 * inGroupMode and inPreviewMode flags record which view is visible and steer back navigation.
 * selectedPhotos is edited from both the photo grid and the preview and is handed to the photo
 * fragment whenever it is refilled.
 */
package com.drabetro.cloud.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.fragments.PicGroupFragment;
import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.cloud.fragments.PicPreviewFragment;
import com.drabetro.reporter.AppConstants;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicGalleryActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, PicItemFragment.OnItemSelectListener, PicPreviewFragment.OnPagerSelectListener
{
	private ContentResolver contentResolver;

	private TextView backButton, titleText;
	private RelativeLayout titleLayout, bigImageLayout;
	private ImageView loadImage, selectImage;
	private TextView loadText;
	private ProgressBar loadProgress;
	private Button submitButton, previewButton;
	private FrameLayout galleryLayout;

	/**
	 * inPreviewMode marks the full-size preview and inGroupMode the album list; inItemMode stays
	 * true under the preview when it was opened over an album's photos, so back knows to return
	 * there.
	 */
	private boolean inItemMode, inGroupMode, inPreviewMode;
	private FragmentManager fragmentManager;
	private PicItemFragment itemFragment;
	private PicGroupFragment groupFragment;
	private PicPreviewFragment previewFragment;
	/**
	 * Albums from the latest scan, with index 0 the all-photos entry whenever any image was read;
	 * replaced by a new empty list at the start of each scan.
	 */
	private List<GalleryEntity> galleryEntities;
	/**
	 * True from onPreExecute until onPostExecute; it blocks a second scan and makes back leave the
	 * screen.
	 */
	private boolean loadingPhotos = false;
	/**
	 * currentAlbumIndex indexes galleryEntities for the album in itemFragment and is reset to 0
	 * after each scan.
	 */
	private int maxSelectCount = 9, currentAlbumIndex = 0;
	private ArrayList<String> selectedPhotos;
	/**
	 * Set to a copy in showPreview, so deselecting a photo while previewing the selection leaves
	 * this list, and the index lookup in onClick, unchanged.
	 */
	private List<String> previewPhotos;

	/******************************************************Activity Override methods******************************************************************/

	@Override
	protected int getLayoutId()
	{
		return R.layout.aty_gallery;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		contentResolver = getContentResolver();
		fragmentManager = getSupportFragmentManager();

		// An incoming "selectPhotos" list pre-selects those paths; without it the selection starts
		// empty.
		selectedPhotos = getIntent().getStringArrayListExtra("selectPhotos");
		if (selectedPhotos == null) selectedPhotos = new ArrayList<String>();
		// The max extra falls back to AppConstants.maxImages, replacing the initial 9.
		maxSelectCount = getIntent().getIntExtra("max", AppConstants.maxImages);
	}

	@Override
	protected void initViews()
	{
		titleLayout = findView(R.id.title_layout);
		titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
		backButton = findView(R.id.back_text);
		backButton.setOnClickListener(this);
		titleText = findView(R.id.title_text);
		titleText.setText(R.string.picture_gallery);
		ViewStyleUtils.setIconText(this, backButton, R.string.txicon_top_back_48);

		submitButton = findView(R.id.gallery_submit);
		previewButton = findView(R.id.gallery_preview);
		// Runs only after both buttons are found, since it styles both.
		updateSubmitButton();
		submitButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

		bigImageLayout = findView(R.id.news_content_BigImageView);
		bigImageLayout.setOnClickListener(this);
		loadImage = findView(R.id.add_load_image);
		loadText = findView(R.id.add_load_text);
		loadProgress = findView(R.id.add_load_progress);
		galleryLayout = findView(R.id.gallery_layout);
		selectImage = findView(R.id.gallery_select);
		selectImage.setOnClickListener(this);
		selectImage.setVisibility(View.GONE);
	}

	private void updateSubmitButton()
	{
		// An empty selection disables and greys both buttons; otherwise submit is enabled and its
		// label carries the count, e.g. 3 paths give certain + left text + "3" + right text.
		if (selectedPhotos.size() == 0)
		{
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			submitButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
			submitButton.setText(getString(R.string.certain));
			previewButton.setEnabled(false);
			previewButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
		}
		else
		{
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(getResources().getColor(R.color.color_04be02));
			submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
			submitButton.setText(getString(R.string.certain) + getString(R.string.gallery_submit_left) + selectedPhotos
					.size() + getString(R.string.gallery_submit_right));
			previewButton.setEnabled(true);
			previewButton.setTextColor(getResources().getColor(R.color.color_04be02));
		}
	}

	@Override
	protected void initListeners()
	{
		// The fragments are added to the same container once and afterwards only shown or hidden;
		// the album photos start visible with the other two hidden.
		itemFragment = new PicItemFragment();
		itemFragment.setOnItemSelectListener(this);
		groupFragment = new PicGroupFragment();
		groupFragment.setOnItemClickListener(this);
		previewFragment = new PicPreviewFragment();
		previewFragment.setOnPagerSelectListener(this);
		inItemMode = true;
		inGroupMode = false;
		inPreviewMode = false;
		fragmentManager.beginTransaction().add(R.id.gallery_layout, itemFragment).add(R.id.gallery_layout, groupFragment).add(R
				.id.gallery_layout, previewFragment).hide(groupFragment).hide(previewFragment).show(itemFragment).commit();
		// The scan starts only after the fragments exist, because onPostExecute fills itemFragment
		// and groupFragment.
		new LoadPhotosTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// The back key goes to handleBackPress and is consumed, so the default back handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBackPress();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_text:
				handleBackPress();
				break;
			case R.id.gallery_submit:
			{
				Intent intent = new Intent();
				// Returns the selection as it stands; the button is enabled only while at least
				// one path is selected.
				intent.putStringArrayListExtra("selectPhotos", selectedPhotos);
				setResult(RESULT_OK, intent);
				finishActivity(this, 1);
				break;
			}
			case R.id.gallery_select:
			{
				// The path comes from the list the preview pages through (an album or the selection).
				String path = previewPhotos.get(previewFragment.getCurrentIndex());
				// At the limit only a new path is refused; a selected path can still be removed,
				// e.g. with max 9 and 9 chosen, tapping a chosen photo deselects it.
				if (selectedPhotos.size() >= maxSelectCount && !selectedPhotos.contains(path))
				{
					showMaxCountToast();
				}
				else
				{
					if (selectedPhotos.contains(path))
					{
						selectedPhotos.remove(path);
						selectImage.setImageResource(R.drawable.picture_no_selected);
					}
					else
					{
						selectedPhotos.add(path);
						selectImage.setImageResource(R.drawable.picture_selected);
					}
					updateSubmitButton();
				}
				break;
			}
			case R.id.gallery_preview:
				// Previews the current selection from its first item; previewButton is disabled
				// while the selection is empty, so index 0 exists.
				showPreview(selectedPhotos, 0);
				break;
			case R.id.news_content_BigImageView:
				// The load-state area also serves as a retry after an empty scan, ignored while a
				// scan is running.
				if (!loadingPhotos)
				{
					new LoadPhotosTask().execute();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Back leaves the activity only from the album list or when no albums loaded (or are still
	 * loading); otherwise it steps back one view.
	 */
	private void handleBackPress()
	{
		// galleryEntities is created in onPreExecute, so this must not run before the load task
		// starts; while the scan still fills it on its thread, it is not read here.
		if (inGroupMode || loadingPhotos || galleryEntities.isEmpty())
		{
			setResult(RESULT_CANCELED);
			finishActivity(this, 1);
		}
		else
		{
			// These slide animations mark a step back; showPreview and onItemClick use the
			// opposite pair going forward.
			FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_left_in, R
					.anim.slide_right_out);
			// inPreviewMode inItemMode
			// true true itemFragment show, 恢复到本相册图片浏览，titleText显示本相册名，不在大图模式，预览显示，选择隐藏
			// true false groupFragment show，恢复到相册列表，titleText显示相册列表标题，不在大图模式，预览显示，选择隐藏
			// false false groupFragment show，恢复到相册列表，titleText显示相册列表标题，不在大图模式，预览显示，选择隐藏
			if (inPreviewMode)
			{
				inPreviewMode = false;
				// Clearing the preview's photos before hiding it drops the old list from the
				// pager.
				previewFragment.setPhotos(new ArrayList<String>());
				transaction.hide(previewFragment);
				if (inItemMode)
				{
					// Refills the album grid with the current selection, which the preview may
					// have changed.
					itemFragment.setItems(galleryEntities.get(currentAlbumIndex).getPhotoPaths(), selectedPhotos);
					transaction.show(itemFragment);
					titleText.setText(galleryEntities.get(currentAlbumIndex).getAlbumName());
				}
				else
				{
					inGroupMode = true;
					transaction.show(groupFragment);
					titleText.setText(R.string.picture_gallery);
				}
			}
			else
			{
				// Outside the preview, back from an album's photos goes to the album list.
				inItemMode = false;
				inGroupMode = true;
				transaction.hide(itemFragment).show(groupFragment);
				titleText.setText(R.string.picture_gallery);
			}
			transaction.commit();
			// Neither branch leaves the preview visible, so the select toggle is hidden and the
			// preview button returns.
			previewButton.setVisibility(View.VISIBLE);
			selectImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	private void showPreview(List<String> photos, int index)
	{
		// Hides whichever list is visible, copies photos into previewPhotos and opens the preview
		// at index. inItemMode is left as it is, so handleBackPress can return to the album or to
		// the list.
		FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim
				.slide_right_in, R.anim.slide_left_out);
		// 在相册列表时隐藏相册列表，否则隐藏相册图片列表
		if (inGroupMode)
		{
			inGroupMode = false;
			transaction.hide(groupFragment);
		}
		else
		{
			transaction.hide(itemFragment);
		}
		previewPhotos = new ArrayList<String>(photos);
		previewFragment.showPhotos(photos, index);
		transaction.show(previewFragment).commit();
		inPreviewMode = true;
		previewButton.setVisibility(View.GONE);
		selectImage.setVisibility(View.VISIBLE);
		// The title becomes a page counter, e.g. index 2 of 5 shows "3/5", and the toggle icon
		// follows the path's selection state.
		updatePhotoIndicator(index, photos);
	}

	/******************************************************其它自定义方法******************************************************************/

	private void setLoadState(int drawableId, int textId)
	{
		loadText.setText(textId);
		// Passing R.drawable.loading shows the spinner in place of an image; any other drawable is
		// shown in loadImage with the spinner hidden.
		if (drawableId == R.drawable.loading)
		{
			loadProgress.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.GONE);
		}
		else
		{
			loadImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadImage.setImageResource(drawableId);
		}
	}

	public void showMaxCountToast()
	{
		// The message wraps maxSelectCount between two localized strings.
		ToastUtils.showToast(this, getString(R.string.select_image_left) + maxSelectCount + getString(R.string.select_image_right));
	}
	/******************************************************本界面需要实现的接口监听器方法******************************************************************/

	// PicItemFragment.OnItemSelectListener
	@Override
	public void onItemSelected(int position)
	{
		// position indexes the current album's photos, which the preview then pages through.
		showPreview(galleryEntities.get(currentAlbumIndex).getPhotoPaths(), position);
	}

	@Override
	public void onSelectionToggled(int position)
	{
		// Same limit rule as the preview's select toggle: only adding a new path beyond
		// maxSelectCount is refused.
		String path = galleryEntities.get(currentAlbumIndex).getPhotoPaths().get(position);
		if (selectedPhotos.size() >= maxSelectCount && !selectedPhotos.contains(path))
		{
			showMaxCountToast();
		}
		else
		{
			if (selectedPhotos.contains(path))
			{
				selectedPhotos.remove(path);
			}
			else
			{
				selectedPhotos.add(path);
			}
			updateSubmitButton();
		}
	}

	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is used directly as an index into galleryEntities, the list given to
		// groupFragment.
		currentAlbumIndex = position;
		inGroupMode = false;
		inItemMode = true;
		itemFragment.setItems(galleryEntities.get(currentAlbumIndex).getPhotoPaths(), selectedPhotos);
		fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out).hide(groupFragment)
				.show(itemFragment).commit();
		titleText.setText(galleryEntities.get(currentAlbumIndex).getAlbumName());
	}

	// PicPreviewFragment.OnPagerSelectListener
	@Override
	public void onPagerSelected(int index, List<String> photos)
	{
		// Keeps the counter and the select icon in step with swipes in the preview.
		updatePhotoIndicator(index, photos);
	}

	private void updatePhotoIndicator(int pos, List<String> photoList)
	{
		titleText.setText((pos + 1) + "/" + photoList.size());
		String path = photoList.get(pos);
		if (selectedPhotos.contains(path))
		{
			selectImage.setImageResource(R.drawable.picture_selected);
		}
		else
		{
			selectImage.setImageResource(R.drawable.picture_no_selected);
		}
	}

	/*************************************************私有类******************************************************************/

	private class LoadPhotosTask extends AsyncTask<Void, Void, Object>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before the scan, so a new empty list and the loading flag are
			// in place before doInBackground writes to galleryEntities; the gallery is hidden
			// behind the loading view.
			galleryEntities = new ArrayList<GalleryEntity>();
			loadingPhotos = true;
			galleryLayout.setVisibility(View.INVISIBLE);
			bigImageLayout.setVisibility(View.VISIBLE);
			setLoadState(R.drawable.loading, R.string.loading);
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			return loadAllPhotos(params);
		}

		/**
		 * Queries all external images sorted by bucket display name and groups the rows by album
		 * name through albumMap. Each album keeps its photos in cursor order with its first photo
		 * as cover, albums are listed in order of first appearance, and each path also goes into
		 * allPhotos.
		 */
		protected Object loadAllPhotos(Void... param)
		{
			List<String> allPhotos = new ArrayList<String>();
			Cursor cursor = contentResolver.query(MediaStore.Images.Media
					.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			String dataKey = MediaStore.Images.Media.DATA, albumKey = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
			Map<String, GalleryEntity> albumMap = new HashMap<String, GalleryEntity>();
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					String photoPath = cursor.getString(cursor.getColumnIndex(dataKey));
					String albumName = cursor.getString(cursor.getColumnIndex(albumKey));
					int position = 0;
					GalleryEntity entity;
					List<String> oneAlbumPhotos = new ArrayList<String>();
					// For a known album the path is appended to the entity found through albumMap,
					// e.g. rows (A,p1), (B,p2), (A,p3) give A=[p1,p3] and B=[p2].
					if (albumMap.containsKey(albumName))
					{
						entity = albumMap.remove(albumName);
						if (galleryEntities.contains(entity)) position = galleryEntities.indexOf(entity);
						entity.getPhotoPaths().add(photoPath);
						galleryEntities.set(position, entity);
						albumMap.put(albumName, entity);
					}
					else
					{
						entity = new GalleryEntity();
						oneAlbumPhotos.clear();
						oneAlbumPhotos.add(photoPath);
						entity.setCoverPath(photoPath);
						entity.setAlbumName(albumName);
						entity.setPhotoPaths(oneAlbumPhotos);
						galleryEntities.add(entity);
						albumMap.put(albumName, entity);
					}
					allPhotos.add(photoPath);
				}
				while (cursor.moveToNext());
				// The combined entry is inserted at index 0 only when some image was read, so an
				// empty or failed query leaves galleryEntities empty and onPostExecute shows the
				// no-data state.
				if (allPhotos.size() > 0)
				{
					GalleryEntity allPhotoEntity = new GalleryEntity();
					allPhotoEntity.setCoverPath(allPhotos.get(0));
					allPhotoEntity.setAlbumName(getString(R.string.gallery_allphoto));
					allPhotoEntity.setPhotoPaths(allPhotos);
					galleryEntities.add(0, allPhotoEntity);
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// Clearing the flag first lets back and the retry tap act again. A non-empty result
			// opens album 0, the all-photos entry, in the grid and hands every album to the list.
			loadingPhotos = false;
			if (galleryEntities != null && !galleryEntities.isEmpty())
			{
				galleryLayout.setVisibility(View.VISIBLE);
				bigImageLayout.setVisibility(View.GONE);
				currentAlbumIndex = 0;
				itemFragment.setItems(galleryEntities.get(currentAlbumIndex).getPhotoPaths(), selectedPhotos);
				groupFragment.setGroups(galleryEntities);
				titleText.setText(galleryEntities.get(currentAlbumIndex).getAlbumName());
			}
			else
			{
				galleryLayout.setVisibility(View.INVISIBLE);
				// The loading view stays visible and now shows the no-data image and text, which
				// can be tapped to scan again.
				setLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
			}
		}
	}

	/**
	 * One album: cover path, name and photo paths. getPhotoPaths returns the stored list itself,
	 * so appending to it changes the album, as loadAllPhotos does.
	 */
	public class GalleryEntity
	{
		private String coverPath;        // 封面路径
		private String albumName;        // 相册名
		private List<String> photoPaths;        // 某一相册集下的照片路径

		public String getCoverPath()
		{
			return coverPath;
		}

		public void setCoverPath(String coverPath)
		{
			this.coverPath = coverPath;
		}

		public String getAlbumName()
		{
			return albumName;
		}

		public void setAlbumName(String albumName)
		{
			this.albumName = albumName;
		}

		public List<String> getPhotoPaths()
		{
			return photoPaths;
		}

		public void setPhotoPaths(List<String> photoPaths)
		{
			this.photoPaths = photoPaths;
		}
	}
}
