/*
 * Runs the quick article form end to end against the CMS server object cms. One test fills the
 * title and body and attaches a photo, a clip and a video. It then makes the first upload fail,
 * confirms the send dialog, and checks that the files stored were of types image, audio and video
 * in that order, and that the content was published with status 3 and the image id. The other test
 * checks drafts: back keeps a draft under default settings, sending that draft removes it, and
 * with autosave_info set to 不保存 back stores nothing.
 */
package com.drabetro.reporter;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cytero.librarys.utils.PreferenceUtils;
import com.drabetro.reporter.activity.DrabeTroQuickCreateActivity;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6 quick article, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickArticleTest extends AppTestBase {

    @Test
    public void articleWithPhotoClipAndVideoIsUploadedAndPublishedRetryingARefusedUpload() throws Exception {
        onWifi();

        DrabeTroQuickCreateActivity form = openFromMain(R.id.main_quick);
        ((EditText) form.findViewById(R.id.newsbrokeedit_title)).setText("快讯标题");
        ((EditText) form.findViewById(R.id.newsbrokeedit_content)).setText("快讯正文");

        attachPhotosClipAndVideo(form, "photo.jpg");

        // Counting first lets the checks look only at the files this send stored.
        int filesBefore = cms.files().size();
        // One upload is refused; three stored files afterwards show the refused one was tried
        // again.
        cms.failNextUploads(1);
        form.findViewById(R.id.newsbrokeedit_send).performClick();
        // Sending opens a confirm dialog; the wait lasts until it is showing with its confirm
        // button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain).performClick();

        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        List<CmsServer.StoredFile> files = cms.files().subList(filesBefore, cms.files().size());
        assertEquals(3, files.size());
        assertEquals("image", files.get(0).type);
        assertEquals("audio", files.get(1).type);
        assertEquals("video", files.get(2).type);
        CmsServer.Content item = cms.contents(cms.account("reporter").memberid).stream()
                .filter(c -> "快讯标题".equals(c.title)).findFirst().get();
        assertEquals(3, item.status);
        assertEquals("快讯正文", item.content);
        // Only the image file's id is listed in images; the audio and video files are not.
        assertEquals(List.of(files.get(0).id), item.images);
    }

    @Test
    public void backKeepsADraftOnlyWhenAutosaveIsOnAndASentDraftIsDeleted() throws Exception {
        DrabeTroQuickCreateActivity form = openFromMain(R.id.main_quick);
        ((EditText) form.findViewById(R.id.newsbrokeedit_title)).setText("草稿标题");
        // onKeyDown is called directly with a back key; with autosave at its default, this stores
        // the title as a draft.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isFinishing());
        List<ContentEntity> drafts = DbFacade.queryContents(form, 1, 20);
        assertEquals(1, drafts.size());
        assertEquals("草稿标题", drafts.get(0).getTitle());

        // The draft opened again and sent is deleted.
        DrabeTroQuickCreateActivity again = launch(DrabeTroQuickCreateActivity.class,
                new Intent(form, DrabeTroQuickCreateActivity.class).putExtra("mContentEntity", drafts.get(0))
                        .putExtra("isFromLocal", true));
        ((EditText) again.findViewById(R.id.newsbrokeedit_content)).setText("正文");
        // The reopened draft, marked isFromLocal, is sent with body text; once that screen
        // finishes, the draft list is empty.
        again.findViewById(R.id.newsbrokeedit_send).performClick();
        waitFor(again::isFinishing);
        assertTrue(DbFacade.queryContents(form, 1, 20).isEmpty());

        // Written straight to preferences under the same key and value the settings screen stores
        // for this choice.
        PreferenceUtils.getInstance(form).putString("autosave_info", "不保存");
        DrabeTroQuickCreateActivity unsaved = launch(DrabeTroQuickCreateActivity.class, null);
        ((EditText) unsaved.findViewById(R.id.newsbrokeedit_title)).setText("不留草稿");
        unsaved.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(unsaved.isFinishing());
        // Only the 不留草稿 title is checked, since the earlier draft was already deleted when it was
        // sent.
        assertFalse(DbFacade.queryContents(form, 1, 20).stream().anyMatch(c -> "不留草稿".equals(c.getTitle())));
    }
}
