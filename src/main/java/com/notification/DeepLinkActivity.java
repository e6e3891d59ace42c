/*
 * Takes the payload a notification tap passes under "notification", opens its link in the store
 * app or a browser depending on its form, and finishes at once.
 */
package com.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.apptech.labs.picmixfree.R;

public class DeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        Intent appLinkIntent = getIntent();
        NotificationPayload payload = appLinkIntent.getParcelableExtra("notification");
        // A message without a link opens nothing.
        String deeplinkUrl = payload.deeplinkUrl == null ? "" : payload.deeplinkUrl;
        if (deeplinkUrl.trim().contains("market://")) {
            NotificationHelper.openPlayStore(deeplinkUrl, this);
        } else if (deeplinkUrl.trim().startsWith("https://play.google.com/")) {
            // Reached only for https links under play.google.com, which open in a browser; any
            // other link opens nothing.
            NotificationHelper.openUrl(deeplinkUrl, this);
        }
        finish();
    }
}
