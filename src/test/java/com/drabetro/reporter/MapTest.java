package com.drabetro.reporter;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.cloud.activities.NewsBrokeMapActivity;
import com.drabetro.reporter.activity.DrabeTroQuickCreateActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 place on the map: the screen's answer to the map page's drabetro:// links, back in the form. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

    @Test
    public void pageAnswerReturnsPlaceDecodedAndCancelReturnsNothing() throws Exception {
        // Opened from the quick article's place row (request 107).
        DrabeTroQuickCreateActivity form = openFromMain(R.id.main_quick);
        form.findViewById(R.id.newsbrokeedit_location_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(107, open.requestCode);
        NewsBrokeMapActivity map = launch(NewsBrokeMapActivity.class, open.intent);
        WebView web = map.findViewById(R.id.newsbrokemap_webview);
        assertEquals("http://maps.example/map/index/index?title=" + map.getString(R.string.location)
                + "&complete=drabetro://", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is never really loaded here, so onPageFinished is called by hand; after that,
        // images must load automatically.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getLoadsImagesAutomatically());

        // True means the client consumed the link rather than letting the WebView navigate; the
        // %20 comes back as a space in the address extra.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "drabetro://?lat=39.9087&lng=116.3975&address=%E5%8C%97%E4%BA%AC%E5%B8%82%20%E5%A4%A9%E5%AE%89%E9%97%A8"));
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("39.9087", result.getStringExtra("lat"));
        assertEquals("116.3975", result.getStringExtra("lng"));
        assertEquals("北京市 天安门", result.getStringExtra("address"));
        // The result goes back to the form under the original request intent, as the system would
        // deliver it.
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals("北京市 天安门", ((TextView) form.findViewById(R.id.newsbrokeedit_location)).getText().toString());

        // A second map screen from the same intent covers the cancel case, a callback with no
        // query parameters at all.
        NewsBrokeMapActivity cancelled = launch(NewsBrokeMapActivity.class, open.intent);
        WebView web2 = cancelled.findViewById(R.id.newsbrokemap_webview);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "drabetro://");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
