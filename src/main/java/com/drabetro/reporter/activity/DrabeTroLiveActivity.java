/*
 * Lets the loaded account submit a topic, description and place for a live broadcast through
 * CmsApiClient.createLive. initData loads the stored account and builds the progress dialog that
 * submitLive relies on. initViews finds the views, reads the last known location and calls
 * initListeners, which enables the send control only while both fields have text and shows how far
 * the title is from its 36-character limit. A reply that parses to a LiveEntity with an rtmp name
 * opens DrabeTroLiveRecordActivity and closes this screen. Back presses always ask for confirmation,
 * and the map screen returns a new place through onActivityResult.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.NewsBrokeMapActivity;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.helper.StringUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.LiveEntity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.LocationHelper;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;

public class DrabeTroLiveActivity extends DrabeTroAbscractActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private RelativeLayout titleLayout;
	private TextView backText, titleText, sendText;
	private TextView locationIcon, locationText, titleSizeText, typeText;
	private EditText titleEdit, contentEdit;
	/**
	 * Read once in initViews; initListeners turns it into the place text and the coordinate
	 * strings.
	 */
	private TencentLocation locationInfo;

	private Dialog loadingDialog;

	/**
	 * Sent as-is with createLive; empty when no location was known at start, "0" when the map
	 * screen returns none.
	 */
	private String longitude, latitude;

	private AccountEntity account;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected int getLayoutId() {
		// The layout holds controls this screen does not use; initViews hides them.
		return R.layout.activity_report_sucai;
	}

	private void showExitDialog() {
		Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(
				getString(R.string.cancle_newsbrokeedit),
				getString(R.string.sure_exit_edit),
				null, null,
				new DialogUtils.OnAlertDialogListener() {
					@Override
					public void onPositiveClick(Dialog dialog, View view) {
						dialog.dismiss();
						// Confirming closes the screen with transition mode 1; cancelling only
						// dismisses the dialog and keeps the typed text.
						applyTransition(activity, 1);
					}

					@Override
					public void onNegativeClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed so the screen cannot close without the confirmation dialog.
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsbrokeedit_send:
			// Checks run in order: network first, then title length, and the request is sent only
			// if both pass. Example: a 40-character title shows title_not_gt_36 and nothing is
			// sent.
			if (!AppUtils.isNetworkAvailable(activity)) {
				ToastUtils.showToast(activity, R.string.net_isnot_response);
				return;
			}
			if (titleEdit.getText().toString().length() > 36) {
				showToast(R.string.title_not_gt_36);
				return;
			}

			submitLive();

			break;
		case R.id.newsbrokeedit_location_layout:
			// Request code 107 is the one matched in onActivityResult to read the picked place.
			Intent intent = new Intent(this, NewsBrokeMapActivity.class);
			startActivityForResult(intent, 107);
			ActivityAnimation.applyTransition(this, 0);
			break;
		case R.id.back_text:
			showExitDialog();
			break;

		default:
			break;
		}
	}

	private void submitLive() {
		// The dialog is shown before the call and dismissed on every path of both callbacks,
		// including the catch for a reply that fails to parse.
		loadingDialog.show();
		// Title and description are trimmed; the place text and coordinates are sent exactly as
		// held.
		CmsApiClient.getInstance().createLive(
				this,
				titleEdit.getText().toString().trim(),
				contentEdit.getText().toString().trim(),
				account.getMemberid(),
				locationText.getText().toString(), longitude, latitude,
				new Callbacks.SubmitResultCallback() {

					@Override
					public void onMessage(String message) {
						showToast(message);
						loadingDialog.dismiss();
					}

					@Override
					public void onSubmit(BaseResultEntity data) {
						try {
							LiveEntity liveEntity = JsonUtils.fromJson(data
									.getData().getContent(), LiveEntity.class);
							// When the parsed entity is empty or has no rtmp name, the reply is
							// rejected and the screen stays open for another try.
							if (AppUtils.isObjectEmpty(liveEntity)
									|| AppUtils.isStringEmpty(liveEntity
											.getRtmpname())
									|| AppUtils.isStringEmpty(liveEntity
											.getRtmpname())) {
								showToast(R.string.back_wrong_data);
								loadingDialog.dismiss();
							} else {
								showToast(R.string.send_success);
								loadingDialog.dismiss();

								// The parsed entity travels under the key "LiveEntity", and this
								// screen finishes with mode 0 after starting the next one.
								Intent intent = new Intent(activity,
										DrabeTroLiveRecordActivity.class);
								intent.putExtra("LiveEntity", liveEntity);
								startActivity(intent);
								applyTransition(activity, 0);

							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.back_wrong_data);
							loadingDialog.dismiss();
						}
					}

				});
	}

	@Override
	public void initData() {
		try {
			// A failure to load the stored account is only logged, which leaves account null.
			account = AppUtils.loadAccount(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
	}

	@Override
	public void initViews() {
		titleLayout = findView(R.id.title_layout);
		titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
		// INVISIBLE hides the share control but keeps its space in the layout.
		findView(R.id.share_text).setVisibility(View.INVISIBLE);
		backText = findView(R.id.back_text);
		backText.setOnClickListener(this);
		ViewStyleUtils.setIconText(this, backText,
				R.string.txicon_top_back_48);
		titleText = findView(R.id.title_text);
		titleText.setText(R.string.publish_live);
		sendText = findView(R.id.newsbrokeedit_send);
		sendText.setOnClickListener(this);
		sendText.setText(R.string.publish_photo);
		titleEdit = findView(R.id.newsbrokeedit_title);
		contentEdit = findView(R.id.newsbrokeedit_content);
		titleSizeText = findView(R.id.newsbrokeedit_titlesize);
		locationIcon = findView(R.id.newsbrokeedit_location_icon);
		ViewStyleUtils.setIconTextWithColor(this, locationIcon,
				R.string.txicon_location, R.color.color_999999);
		locationText = findView(R.id.newsbrokeedit_location);
		findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);
		typeText = findView(R.id.newsbrokeedit_type);
		typeText.setVisibility(View.GONE);
		findView(R.id.bottom_sucai_layout).setVisibility(View.GONE);
		findView(R.id.bottom_sucai_layout_line).setVisibility(View.GONE);
		typeText.setOnClickListener(this);
		// Must be read before initListeners, which uses it to fill the place text.
		locationInfo = LocationHelper.getInstance().getLastLocation();
		initListeners();
		contentEdit.setHint("描述");
		titleEdit.setHint("主题");
	}

	/**
	 * Runs after every edit of either field and once during setup, so the control's state always
	 * follows both fields.
	 */
	private void updateSendButton() {
		if (!StringUtils.isEmpty(titleEdit.getText().toString())
				&& !StringUtils.isEmpty(contentEdit.getText().toString())) {
			sendText.setEnabled(true);
			sendText.setTextColor(getResources().getColor(R.color.color_ffffff));
		} else {
			sendText.setEnabled(false);
			sendText.setTextColor(getResources().getColor(R.color.color_cccccc));
		}
	}

	protected void initListeners() {

		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows characters left in green, or the excess in red; 30 characters shows 6, 40
				// shows 4 in red.
				int nowTitleSize = titleEdit.getText().toString().length();
				if (nowTitleSize > 36) {
					titleSizeText.setTextColor(Color.RED);
					titleSizeText.setText((nowTitleSize - 36) + "");
				} else {
					titleSizeText.setTextColor(getResources().getColor(
							R.color.color_04be02));
					titleSizeText.setText((36 - nowTitleSize) + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton();
			}
		});
		titleEdit.setOnFocusChangeListener(this);
		contentEdit.setOnFocusChangeListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateSendButton();
			}

		});

		initCommonViews();

		// Run once so the control starts disabled while both fields are still empty.
		updateSendButton();

		// 位置信息
		if (locationInfo != null) {
			// The place text is the seven parts joined with no separator; the results of getLongitude() and
			// getLatitude() become the longitude and latitude strings.
			String address = locationInfo.getNation() + locationInfo.getProvince()
					+ locationInfo.getCity() + locationInfo.getDistrict() + locationInfo.getTown()
					+ locationInfo.getVillage() + locationInfo.getStreet();
			longitude = locationInfo.getLongitude() + "";
			latitude = locationInfo.getLatitude() + "";
			locationText.setText(address);
		} else {
			// Without a location, the coordinates go out empty and a fixed place name is shown
			// instead.
			longitude = "";
			latitude = "";
			locationText.setText("北京市");
		}
		// Set once to the full 36 at start, because the watcher only updates it after the first
		// edit.
		titleSizeText.setText(36 + "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 107:

				// 位置信息
				longitude = StringUtils.isEmpty(data.getStringExtra("lng")) ? "0"
						: data.getStringExtra("lng");
				latitude = StringUtils.isEmpty(data.getStringExtra("lat")) ? "0"
						: data.getStringExtra("lat");
				String address = StringUtils.isEmpty(data
						.getStringExtra("address")) ? locationText.getText()
						.toString() : data.getStringExtra("address");
				locationText.setText(address);
				break;

			case 108:
				// Stores the returned mobile number in the account and saves it as JSON; a failed
				// save is only logged.
				account.setMobile(data.getStringExtra("mobile"));
				try {
					AppUtils.saveAccount(activity,
							JsonUtils.toJson(account));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters: the counter shows for the title and hides for the
		// description, and losing focus changes nothing.
		if (hasFocus) {
			if (v.getId() == R.id.newsbrokeedit_title) {
				titleSizeText.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.newsbrokeedit_content) {
				titleSizeText.setVisibility(View.GONE);
			}
		}

	}
}
