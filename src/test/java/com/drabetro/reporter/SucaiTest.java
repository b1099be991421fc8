/*
 * Drives the material-batch form opened from the main screen through Robolectric, then checks what
 * sending it leaves behind: one stored batch in the database, one entry per file in the
 * application's static upload queue, and a started UploadService. The second and third tests build
 * that service themselves against the server held in cms and count the files the server gains.
 * sendBatch is the shared step that fills, sends and reads back one batch, and it expects the
 * database to hold no other batch.
 */
package com.drabetro.reporter;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cytero.librarys.utils.PreferenceUtils;
import com.drabetro.reporter.activity.DrabeTroSucaiActivity;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.UploadFileEntityList;
import com.drabetro.reporter.model.UploadFileEntityString;
import com.drabetro.reporter.service.UploadService;
import com.drabetro.reporter_cjy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 material batch from the main screen and J9 its background upload. */
@RunWith(RobolectricTestRunner.class)
public class SucaiTest extends AppTestBase {

    @Before
    public void onWifiWithAnEmptyQueue() {
        // The queue is a static list that outlives one test's application.
        ReporterApplication.setUploadFiles(null);
        onWifi();
    }

    /** From the main screen: a batch with two photos, a clip and a video, sent; the stored batch. */
    private UploadFileEntityList sendBatch(DrabeTroSucaiActivity form) throws Exception {
        // attachPhotosClipAndVideo is given two image names. The first test expects the stored
        // files in the order image, image, audio, video, so attachments keep the order they were
        // added in.
        attachPhotosClipAndVideo(form, "a.jpg", "b.png");

        form.findViewById(R.id.newsbrokeedit_send).performClick();
        // Sending must finish the form synchronously, inside the click, so no wait is needed here.
        assertTrue(form.isFinishing());
        // Page 1 with room for 10 rows must hold exactly one row. A second send in the same test
        // would fail here, so sendBatch is called at most once per test.
        List<UploadFileEntityString> stored = DbFacade.queryUploadFiles(form, 1, 10);
        assertEquals(1, stored.size());
        // The row's content is the batch as JSON. Parsing it with fastjson gives the title, name
        // and file list that the callers check.
        return JSON.parseObject(stored.get(0).getContent(), UploadFileEntityList.class);
    }

    @Test
    public void titleSuggestionsFilterAsYouTypeAndSendStoresTheBatchAndStartsTheUpload() throws Exception {
        // Three titles are written to the database before the form is opened, and the suggestion
        // list is expected to show all three before anything is typed.
        List<SearchTitleEntity> titles = new ArrayList<>();
        for (String t : new String[]{"暴雨预警", "城市暴雨", "春节出行"}) {
            SearchTitleEntity title = new SearchTitleEntity();
            title.setTitle(t);
            titles.add(title);
        }
        DbFacade.replaceSearchTitles(RuntimeEnvironment.getApplication(), titles);

        DrabeTroSucaiActivity form = openFromMain(R.id.main_sucai);
        ListView suggestions = form.findViewById(R.id.searche_listview);
        assertEquals(3, suggestions.getAdapter().getCount());
        EditText title = form.findViewById(R.id.newsbrokeedit_title);
        title.setText("暴雨");
        // Two of the three seeded titles contain the typed text and the third does not, so the
        // count falls from 3 to 2.
        assertEquals(2, suggestions.getAdapter().getCount());
        // A tapped suggestion becomes the title.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        // After the click, item 0 is the same suggestion whose view was clicked. Only matching
        // titles remain, so it must contain the typed text.
        String picked = ((SearchTitleEntity) suggestions.getAdapter().getItem(0)).getTitle();
        assertTrue(picked.contains("暴雨"));
        assertEquals(picked, title.getText().toString());

        UploadFileEntityList batch = sendBatch(form);
        // The picked suggestion has to survive into the stored batch's title.
        assertEquals(picked, batch.getTitle());
        assertEquals(List.of("image", "image", "audio", "video"),
                batch.getUploadFiles().stream().map(f -> f.getType()).collect(Collectors.toList()));
        // Every file carries the batch's name. The second test reads the stored batch back by that
        // name.
        assertTrue(batch.getUploadFiles().stream().allMatch(f -> batch.getName().equals(f.getName())));
        // Four queue entries for four files: the queue holds files, not batches.
        assertEquals(4, ReporterApplication.getUploadFiles().size());
        // Only the next started service is checked, so sending is expected to start UploadService
        // before any other service.
        assertEquals(UploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceUploadsEachFileOnWifiRetriesThenAsksAndWritesTheIds() throws Exception {
        // The retry preference is set to the value the service is expected to read as three
        // retries. The upload count asserted below must then be 3.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("autoupdate_info", "3次");
        DrabeTroSucaiActivity form = openFromMain(R.id.main_sucai);
        ((EditText) form.findViewById(R.id.newsbrokeedit_title)).setText("素材");
        String name = sendBatch(form).getName();

        // The server already holds files before this batch, so only the entries after filesBefore
        // belong to it.
        int filesBefore = cms.files().size();
        // The first photo is refused on its first try and its three retries.
        cms.failNextUploads(4);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built from the same intent the send started, so it sees the same extras.
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        UploadService service = Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get();
        // Uploads run off the main thread, so the test polls until the question dialog shows
        // instead of asserting right after the start.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Three recorded attempts and no new server files mean the refused photo was retried and
        // never stored.
        assertEquals(3, DbFacade.getUploadFileEntity(form, name).getUploadCount());
        assertEquals(filesBefore, cms.files().size());
        // 确定 goes on uploading.
        Dialog ask = ShadowDialog.getLatestDialog();
        // Once the dialog is answered, the service can finish the queue and stop itself, and the
        // next wait depends on that.
        ask.findViewById(R.id.alertdialog_cancel).performClick();

        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The four new files are in upload order: the two images, then the clip, then the video.
        List<CmsServer.StoredFile> files = cms.files().subList(filesBefore, cms.files().size());
        assertEquals(4, files.size());
        UploadFileEntityList batch = JSON.parseObject(DbFacade.getUploadFile(form, name).getContent(), UploadFileEntityList.class);
        // Image ids are joined with a comma in upload order, while audio and video each hold a
        // single id.
        assertEquals(files.get(0).id + "," + files.get(1).id, batch.getImage());
        assertEquals(files.get(2).id, batch.getAudio());
        assertEquals(files.get(3).id, batch.getVideo());
        // An empty file list in the stored batch shows that every file was sent and removed from
        // it.
        assertTrue(batch.getUploadFiles().isEmpty());
        // Progress goes out as broadcasts with this action. Only the last one is checked, and it
        // must carry 100 under rate; a missing extra would read as 0.
        List<Intent> progress = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MY_RECEIVER".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(100, progress.get(progress.size() - 1).getIntExtra("rate", 0));
    }

    @Test
    public void aQueuedFileWithoutAStoredBatchIsSentOnce() throws Exception {
        // A photo is put straight into the static queue, without going through the form.
        UploadFileEntity photo = new UploadFileEntity(file(RuntimeEnvironment.getApplication(), "c.jpg", 100), "image", 0);
        // No batch was stored under this name, so the service has no stored batch to write an id
        // into.
        photo.setName("1700000000000");
        ReporterApplication.getUploadFiles().add(photo);
        int filesBefore = cms.files().size();
        // Built without an intent and without startCommand, so only onCreate runs. The test
        // expects that alone to send the queue and stop.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Exactly one more file: the photo is uploaded once, and the missing batch causes neither
        // a retry nor a repeat.
        assertEquals(filesBefore + 1, cms.files().size());
    }
}
