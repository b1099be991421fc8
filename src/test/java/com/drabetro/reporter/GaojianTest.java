/*
 * Drives the library screen opened from the main screen against the test CMS server: each test
 * seeds or edits server content, opens a tab through tab(), which waits until that tab's page has
 * loaded rows, and then checks the list, the detail screen or the resubmit form. publish() sends
 * content through the real API client and blocks until its submit callback fires. pullDown() fakes
 * a drag gesture to trigger a refresh. Lists are read through rows() and title(), which skip
 * footer views and cast the adapter items to ContentEntity.
 */
package com.drabetro.reporter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.reporter.activity.DrabeTroBoHuiCreateActivity;
import com.drabetro.reporter.activity.DrabeTroContentDetailActivity;
import com.drabetro.reporter.activity.DrabeTroGaojianActivity;
import com.drabetro.reporter.activity.DrabeTroQuickCreateActivity;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter_cjy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 稿件库, J5 content detail and J7 resubmitting a rejected item, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GaojianTest extends AppTestBase {

    /** Taps the tab at index and returns its page's list once the page has loaded rows. */
    private static ListView tab(DrabeTroGaojianActivity library, int index) {
        ((ViewGroup) library.findViewById(R.id.indicator)).getChildAt(index).performClick();
        // The tab's page is found by its catID argument, not by position, so the column id at the
        // same index in ReportOptions must match the tab order of the indicator.
        int catId = ReportOptions.getColumns().get(index).getId();
        // A one-element array lets the lambda below hand the found list back, since a lambda
        // cannot assign a local variable.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : library.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("catID") == catId && f.getView() != null) {
                    list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_item_news)).getRefreshableView();
                }
            }
            // Rows and laid-out children are both required, so a page whose adapter has data but
            // no drawn child views yet is not returned; tests tap getChildAt(0) right after.
            return list[0] != null && rows(list[0]) > 0 && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /**
     * Footer views such as a load-more row are counted by getCount(), so they are subtracted; for
     * example, 20 items plus one footer gives a count of 21 and 20 rows.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    private static String title(ListView list, int position) {
        return ((ContentEntity) list.getItemAtPosition(position)).getTitle();
    }

    private void publish(String title) {
        // The counter is only incremented in onSubmit; a result that arrives through onMessage
        // leaves it at 0, so the wait below is not satisfied by a failed publish.
        AtomicInteger done = new AtomicInteger();
        CmsApiClient.getInstance().publishContent(RuntimeEnvironment.getApplication(), title, "正文", "1001", "北京市",
                "116.40", "39.90", "", new Callbacks.SubmitResultCallback() {
                    @Override
                    public void onSubmit(BaseResultEntity result) {
                        done.incrementAndGet();
                    }

                    @Override
                    public void onMessage(String message) {
                    }
                });
        waitFor(() -> done.get() == 1);
    }

    private static void pullDown(View view) {
        // One gesture: DOWN at y=10, ten MOVEs 40 px and 10 ms apart ending at y=410, then UP at
        // t+120 at y=410, all at x=100, which is a 400 px drag downward.
        long t = SystemClock.uptimeMillis();
        float y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + 400, 0));
    }

    @Test
    public void tabsListTheMembersItemsByStatusPageOnScrollRefreshOnPullAndDraftsOpenAndDelete() throws Exception {
        // 24 new items plus the server's one seeded pending item make 25, so the first page (20)
        // is full and a second page of 5 must be loaded.
        for (int i = 1; i <= 24; i++) {
            publish("待审稿件" + i);
        }
        ContentEntity draft = new ContentEntity();
        draft.setContentid("draft1");
        draft.setTitle("本地草稿");
        draft.setContent("草稿正文");
        DbFacade.saveContent(RuntimeEnvironment.getApplication(), draft);

        DrabeTroGaojianActivity library = openFromMain(R.id.main_gaojian);
        ListView pending = tab(library, 0);
        assertEquals(20, rows(pending));
        // Page 1 is newest first, so the last published item comes first.
        assertEquals("待审稿件24", title(pending, 0));
        // Selecting the last row of page 1 scrolls to the end, which is what makes the list fetch
        // page 2.
        pending.setSelection(19);
        waitFor(() -> rows(pending) == 25);
        // The seeded item is older than all 24 published ones, so it ends up last, at position 24.
        assertEquals("市民广场新年活动", title(pending, 24));

        publish("刚刚提交");
        // The list is scrolled back to the top and the looper drained, so the drag is taken as a
        // pull-to-refresh rather than a scroll.
        pending.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown((View) pending.getParent());
        waitFor(() -> "刚刚提交".equals(title(pending, 0)));
        // After the refresh the list holds page 1 again, 20 rows, instead of appending to the 25
        // already shown.
        assertEquals(20, rows(pending));

        ListView published = tab(library, 1);
        assertEquals(1, rows(published));
        assertEquals("地铁新线开通试运营", title(published, 0));
        ListView rejected = tab(library, 2);
        assertEquals(1, rows(rejected));
        assertEquals("暴雨过后道路积水", title(rejected, 0));

        ListView drafts = tab(library, 3);
        assertEquals(1, rows(drafts));
        drafts.getChildAt(0).performClick();
        // Tapping a local draft opens the quick-create form filled from the stored draft.
        DrabeTroQuickCreateActivity form = follow(library);
        assertEquals("本地草稿", ((EditText) form.findViewById(R.id.newsbrokeedit_title)).getText().toString());

        // A long press asks for confirmation; the confirm button removes the draft both from the
        // list and from the local database.
        drafts.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain).performClick();
        assertEquals(0, rows(drafts));
        assertTrue(DbFacade.queryContents(library, 1, 20).isEmpty());

        // Offline, page 1 of each tab comes back from what was kept.
        cms.stop();
        DrabeTroGaojianActivity offline = launch(DrabeTroGaojianActivity.class, null);
        ListView kept = tab(offline, 0);
        assertEquals("刚刚提交", title(kept, 0));
    }

    @Test
    public void pendingShowsItsDetailPublishedLoadsItsUrlRejectedShowsTheReason() throws Exception {
        // An https thumbnail on the first pending item checks that the row hands that address to
        // the image loader.
        cms.contents("1001").get(0).thumb = "https://open.api.example/a.jpg";
        DrabeTroGaojianActivity library = openFromMain(R.id.main_gaojian);
        ListView pending = tab(library, 0);
        ImageView thumb = pending.getChildAt(0).findViewById(R.id.item_news_left_image);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(thumb).startsWith("https:"));
        pending.getChildAt(0).performClick();
        DrabeTroContentDetailActivity detail = follow(library);
        assertEquals("市民广场新年活动", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("市民广场举行新年游园活动。", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());
        String created = cms.contents("1001").get(0).created;
        // created holds seconds, so it is multiplied by 1000 for Date; the line shows "MM-dd
        // HH:mm", four spaces, then the place given when publishing.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(created) * 1000)) + "    北京市",
                ((TextView) detail.findViewById(R.id.time_tv)).getText().toString());
        // The edit button is only shown for rejected items, as the last part of this test checks.
        assertEquals(View.GONE, detail.findViewById(R.id.edit_text).getVisibility());

        tab(library, 1).getChildAt(0).performClick();
        detail = follow(library);
        // The published tab's item is the one the server stores with status 6; its detail loads
        // the item's url in a WebView instead of showing text fields.
        CmsServer.Content item = cms.contents("1001").stream().filter(c -> c.status == 6).findFirst().get();
        WebView web = detail.findViewById(R.id.news_content_webview);
        assertEquals(item.url, shadowOf(web).getLastLoadedUrl());
        // The page's confirm and prompt are answered by the user's tap.
        AtomicInteger answered = new AtomicInteger();
        JsResult confirm = new JsResult(r -> answered.incrementAndGet());
        shadowOf(web).getWebChromeClient().onJsConfirm(web, item.url, "撤回？", confirm);
        // Right after onJsConfirm the result is still open; it is only settled when the user taps
        // a dialog button.
        assertEquals(0, answered.get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, item.url, "署名", "张记者", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("李记者");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李记者", prompt.getStringResult());

        tab(library, 2).getChildAt(0).performClick();
        detail = follow(library);
        // For a rejected item the detail shows the rejection reason from the server and the edit
        // button.
        assertEquals("图片不清晰，请补充现场照片", ((TextView) detail.findViewById(R.id.title_bohui_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_text).getVisibility());
    }

    @Test
    public void pagesAreNotDoubledWhenTheScreenIsRecreated() throws Exception {
        mainScreen();
        ActivityController<DrabeTroGaojianActivity> screen = Robolectric.buildActivity(DrabeTroGaojianActivity.class).setup();
        tab(screen.get(), 0);
        // The number of fragments after the first load is the baseline; recreating the activity
        // must restore those pages rather than add a second set.
        int pages = screen.get().getSupportFragmentManager().getFragments().size();
        screen.recreate();
        tab(screen.get(), 0);
        assertEquals(pages, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rejectedItemEditedWithANewPhotoIsResubmittedAndListsAsPending() throws Exception {
        onWifi();

        // The rejected item is picked by status 2 and remembered by id so it can be found again
        // after its status changes.
        String rejectedId = cms.contents("1001").stream().filter(c -> c.status == 2).findFirst().get().contentid;
        DrabeTroGaojianActivity library = openFromMain(R.id.main_gaojian);
        tab(library, 2).getChildAt(0).performClick();
        DrabeTroContentDetailActivity detail = follow(library);
        detail.findViewById(R.id.edit_text).performClick();
        DrabeTroBoHuiCreateActivity form = follow(detail);
        EditText title = form.findViewById(R.id.newsbrokeedit_title);
        assertEquals("暴雨过后道路积水", title.getText().toString());
        title.setText("暴雨过后道路积水（补图）");

        form.findViewById(R.id.newsbrokeedit_image).performClick();
        // Option two picks from the gallery; the picker's answer is faked with a list of one
        // 1500-byte file under the selectPhotos key.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_two).performClick();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file(form, "scene.jpg", 1500));
        answer(form, new Intent().putStringArrayListExtra("selectPhotos", photos));

        form.findViewById(R.id.newsbrokeedit_send).performClick();
        // Sending finishes the form and the detail screen it came from, so the user returns to the
        // library.
        waitFor(form::isFinishing);
        assertTrue(detail.isFinishing());
        CmsServer.Content item = cms.contents("1001").stream().filter(c -> c.contentid.equals(rejectedId)).findFirst().get();
        assertEquals("暴雨过后道路积水（补图）", item.title);
        // The resubmitted item keeps its id and moves to status 3, which the pending tab lists
        // after a refresh; no item is left with status 2.
        assertEquals(3, item.status);
        assertEquals(1, item.images.size());
        assertFalse(cms.contents("1001").stream().anyMatch(c -> c.status == 2));

        ListView pending = tab(library, 0);
        pullDown((View) pending.getParent());
        waitFor(() -> rows(pending) == 2);
        // Both pending items are newer or older depending on server timestamps, so either of the
        // two positions is accepted.
        assertTrue(title(pending, 0).equals(item.title) || title(pending, 1).equals(item.title));
    }

    @Test
    public void rejectedItemWithAnImageKeepsItAndSendsACameraPhotoToo() throws Exception {
        onWifi();
        CmsServer.Content rejected = cms.contents("1001").stream().filter(c -> c.status == 2).findFirst().get();
        // Giving the rejected item an existing thumbnail on the server checks that resubmitting
        // keeps it rather than replacing it.
        rejected.thumb = cms.url() + "/old.jpg";
        DrabeTroGaojianActivity library = openFromMain(R.id.main_gaojian);
        tab(library, 2).getChildAt(0).performClick();
        DrabeTroContentDetailActivity detail = follow(library);
        detail.findViewById(R.id.edit_text).performClick();
        DrabeTroBoHuiCreateActivity form = follow(detail);

        // The camera app writes its photo where it was asked to.
        Robolectric.setupContentProvider(PhotosTest.MediaStandIn.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.newsbrokeedit_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_one).performClick();
        // The camera's output is faked by writing 1500 bytes into the one file the form created in
        // the image folder before asking the camera.
        try (FileOutputStream out = new FileOutputStream(new File(AppConstants.imageDirPath).listFiles()[0])) {
            out.write(new byte[1500]);
        }
        // An empty result intent is what the camera returns; the form must take the photo from the
        // file it chose, not from the intent.
        answer(form, new Intent());

        form.findViewById(R.id.newsbrokeedit_send).performClick();
        waitFor(form::isFinishing);
        assertEquals(1, rejected.images.size());
        // The new photo is uploaded as an image while the old thumbnail address stays as it was.
        assertEquals(cms.url() + "/old.jpg", rejected.thumb);
    }
}
