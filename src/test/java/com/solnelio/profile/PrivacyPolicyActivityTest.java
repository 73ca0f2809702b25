/*
 * Checks that PrivacyPolicyActivity_ shows the "title" extra in its header and loads the bundled
 * asset page matching that title.
 */
package com.solnelio.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void pageScreenShowsThePageNamedByItsTitle() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.terms_conditions);
        PrivacyPolicyActivity_ activity = Robolectric.buildActivity(PrivacyPolicyActivity_.class,
                new Intent().putExtra("title", title)).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        // Passing the terms_conditions title selects terms_conditions.html from the app assets.
        assertEquals("file:///android_asset/terms_conditions.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
