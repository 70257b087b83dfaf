/*
 * Shows one saying delivered as a notification: its title, its text and, when it has an image URL,
 * an image loaded off the main thread. Opening the screen marks the notification "old" in
 * AppDatabase. loadImage downloads the image into a cache file only when that file is missing or
 * empty, writing to a ".part" file first. decode then scales it, and the main thread shows the
 * image or hides the view with a toast. Sharing attaches the cached file through FileProvider when
 * it exists; otherwise it shares text alone.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;
import app.settings2.StorageUtils;

import data.AppDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A notified saying ("bildirimContent"): its image, title and text. The image is downloaded once
 * into StorageUtils.getHikmetFile and shared from there.
 */
public class HikmetliSozlerActivity extends AppCompatActivity {

    private PreferenceStore prefs;
    private Bildirimler bildirim;
    private File imageFile;
    private ImageView imageView;
    private ProgressBar imageProgress;

    private void setupViews() {
        try {
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
            bildirim = (Bildirimler) getIntent().getSerializableExtra("bildirimContent");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(R.string.screens_hikmetli_sozler);
            }

            prefs = PreferenceStore.getInstance(this);
            prefs.setAppOn(true);

            TextView titleView = findViewById(R.id.hikmetTitleView);
            TextView textView = findViewById(R.id.hikmetTextView);
            imageView = findViewById(R.id.hikmetImageView);
            imageProgress = findViewById(R.id.hikmetImageProgress);

            titleView.setText(bildirim.getNotifyTitle());
            textView.setText(bildirim.getNotifyDesc());

            // The write is skipped when the status is already "old", so reopening a saying does
            // not update the database again.
            if (!"old".equals(bildirim.getNotifyStatus())) {
                bildirim.setNotifyStatus("old");
                AppDatabase.getInstance(getApplicationContext()).updateNotify(bildirim);
            }

            String imageUrl = bildirim.getNotifyImageURL();
            if (AppUtils.isBlank(imageUrl)) {
                imageProgress.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                // The name joins the sync id and the file name guessed from the URL, e.g. id 42
                // and ".../gul.jpg" give "42_gul.jpg", so two sayings whose images share a name
                // still get separate files.
                imageFile = StorageUtils.getHikmetFile(getApplicationContext(),
                        bildirim.getSyncID() + "_" + URLUtil.guessFileName(imageUrl, null, null));
                // Network access is not allowed on the main thread, hence the background thread.
                new Thread(() -> loadImage(imageUrl)).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Runs on a background thread: downloads the image unless it is kept already, then shows it. */
    private void loadImage(String imageUrl) {
        Bitmap bitmap = null;
        try {
            // A zero-length file counts as missing and is downloaded again.
            if (!imageFile.exists() || imageFile.length() == 0) {
                download(imageUrl, imageFile);
            }
            bitmap = decode(imageFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final Bitmap image = bitmap;
        runOnUiThread(() -> {
            // The result can arrive after the user has left, so the views of a finishing activity
            // are not touched.
            if (isFinishing())
                return;
            imageProgress.setVisibility(View.GONE);
            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                imageView.setVisibility(View.GONE);
                AppUtils.showToast(this, getString(R.string.screens_image_failed));
            }
        });
    }

    private static void download(String imageUrl, File target) throws Exception {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        // Bytes go to a ".part" file that is renamed only after a complete copy. An interrupted
        // download therefore never leaves a non-empty file under the cached name, which loadImage
        // would otherwise accept.
        File partFile = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 fails the download, with the status and URL in the
            // message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + connection.getResponseCode() + " " + imageUrl);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        } finally {
            // The connection is closed whether the copy succeeds or throws.
            connection.disconnect();
        }
        if (!partFile.renameTo(target))
            throw new Exception("rename failed " + target);
    }

    /** Decodes the image at no more than about 2048 pixels wide. */
    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass reads only the size into outWidth and
        // decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // The sample size doubles until the scaled width is 2048 or less. A 5000-pixel width goes
        // 1, 2, then 4, and decodes at 1250. An undecodable file leaves outWidth at -1, so the
        // loop does not run and the second decode returns null.
        while (options.outWidth / options.inSampleSize > 2048)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private void shareSaying() {
        String imageUri = null;
        try {
            if (imageFile != null && imageFile.exists()) {
                // The authority is the package name plus ".fileprovider". Any failure here leaves
                // imageUri null, and the saying is shared as text alone.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                imageUri = uri.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The message puts the title in guillemets, then the description, then a Turkish line
        // naming the app it was shared from.
        String message = String.format("« %s »\n\n%s\n\n%s Android uygulaması ile paylaşıldı.",
                bildirim.getNotifyTitle(), bildirim.getNotifyDesc(), getString(R.string.app_name));
        AppUtils.shareTextOrImage(this, getString(R.string.action_menu_share), imageUri, message, bildirim.getNotifyTitle());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hikmetli_sozler);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screens_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.setAppOn(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.screens_action_share) {
            // Sharing does nothing when no saying came with the intent.
            if (bildirim != null)
                shareSaying();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        prefs.setAppShown(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefs.setAppShown(true);
        super.onResume();
    }
}
