/*
 * Forwards a tapped push notification to MainActivity and then closes without showing anything. It
 * copies the notify type and, when present, the serialized notification into a new-task intent
 * flagged with fromPush, so MainActivity can tell it was started from a push.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import logging.AppLogger;

public class NotifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            String notifyType = intent.getStringExtra("notifyType");
            Bildirimler bildirim = (Bildirimler) intent.getSerializableExtra("notifyContent");
            // finish() only marks this activity to close when onCreate returns; the code after it
            // still runs and starts MainActivity.
            finish();

            Intent notifyIntent = new Intent(NotifyActivity.this, MainActivity.class);
            // The new-task flag lets MainActivity start in its own task.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("fromPush", true);
            notifyIntent.putExtra("notifyType", notifyType);
            if (bildirim != null)
                notifyIntent.putExtra("notifyContent", bildirim);
            AppLogger.log("Uygulama açık değildi ve aksiyon alındı");
            startActivity(notifyIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
