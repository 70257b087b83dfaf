/*
 * Lists stored notifications with a fade-in animation, keeps them in sync with the server, and
 * opens each one according to its type. setupViews loads every notification from AppDatabase into
 * the shared notifications list that the adapter displays; onResume reloads it through the
 * adapter. Pull-to-refresh or the refresh menu item sends the sync IDs of the listed items to
 * NotifyCheckTask. A click routes by notify type to a video, audio, quotes or YouTube view. Audio
 * and video are looked up in the local database first; if absent and online, a background task
 * fetches them and reports back through onAudioLoaded or onVideoLoaded, and if offline a retry
 * dialog is shown.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;
import air.com.meviza.AbdulkadirGeylani.tooltip.Tooltip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.NotificationAdapter;
import app.settings2.AppUtils;
import app.settings2.MessageDialogTask;
import app.settings2.PreferenceStore;

import tasks.LoadMoreTask;
import app.sync.NotifyCheckTask;
import app.sync.OgutNotifyCheckTask;
import tasks.VideoLookupTask;

import logging.AppLogger;

import data.AppDatabase;

import listeners.AudioLoadListener;
import listeners.VideoLoadListener;

import java.util.ArrayList;
import java.util.List;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

public class NotificationsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        VideoLoadListener, AudioLoadListener, Tooltip.Callback {
  /**
   * Used both as the delay before a swipe refresh runs and as the initial delay of the list's
   * fade-in animation.
   */
  private int refreshDelayMs = 300;
  private SwipeRefreshLayout refreshLayout;
  private AppDatabase database;
  private PreferenceStore preferences;
  /**
   * The same list object is given to the adapter and to NotifyCheckTask, so both work on the items
   * loaded in setupViews.
   */
  private List<Bildirimler> notifications = new ArrayList<>();
  private NotificationAdapter adapter;
  private ListView listView;
  private Tooltip.ClosePolicy tooltipClosePolicy = Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME;

  @Override
  public void onTooltipHidden(Tooltip.TooltipView view) {
  }

  @Override
  public void onTooltipFailed(Tooltip.TooltipView view) {
  }

  @Override
  public void onTooltipShown(Tooltip.TooltipView view) {
  }

  @Override
  public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
    // Marks the refresh tip as seen however it was closed, so it is not shown again.
    PreferenceStore.getInstance(getApplicationContext()).setShowRefreshHelpTip(true);
  }

  /**
   * Sets up the views for given activity
   */
  private void setupViews() {
    try {
      overridePendingTransition(R.anim.open_next, R.anim.close_main);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Bildirimler");
      }
      preferences = PreferenceStore.getInstance(this);
      preferences.setAppOn(true);
      Tooltip.dbg = false;
      database = AppDatabase.getInstance(this);
      listView = findViewById(R.id.notifiysListView);
      // Must be loaded before the adapter is built, because the adapter is constructed around this
      // list.
      notifications = database.getAllNotifications();
      adapter = new NotificationAdapter(this, R.layout.bildirimler_item, notifications);

      refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_notify_container);
      refreshLayout.setOnRefreshListener(this);

      // wrap adapter for animation
      AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
      // The animation adapter wraps the notification adapter and needs the list view to animate
      // rows as they appear.
      animAdapter.setAbsListView(listView);
      // The list gets an adapter and a click listener only when a view animator exists; otherwise
      // it stays empty and items cannot be clicked.
      if (animAdapter.getViewAnimator() != null) {
        animAdapter.getViewAnimator().setInitialDelayMillis(refreshDelayMs);
        listView.setAdapter(animAdapter);

        listView.setOnItemClickListener(this::onNotificationClicked);
      }
      // Runs after the initial list is shown and only asks for more items under the conditions
      // checked in loadMoreNotifications.
      loadMoreNotifications();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showRefreshTooltip(View view) {
    if (!PreferenceStore.getInstance(getApplicationContext()).isRefreshHelpTipShown()) {
      Tooltip.make(
              this,
              new Tooltip.Builder(101)
                      .anchor(view, Tooltip.Gravity.BOTTOM)
                      .closePolicy(tooltipClosePolicy, 7000)
                      .text("Buradan bildirimleri güncelleyebilirsiniz.")
                      .withStyleId(R.style.ToolTipLayoutCustomStyle)
                      .fadeDuration(200)
                      .fitToScreen(true)
                      .activateDelay(2000)
                      .withCallback(this)
                      .floatingAnimation(Tooltip.AnimationBuilder.SLOW)
                      .showDelay(400)
                      .build()
      ).show();
    }
  }

  private void findRefreshAndShowTooltip() {
    View menuItemView = findViewById(R.id.meviza_notify_refresh);
    if (menuItemView != null) {
      showRefreshTooltip(menuItemView);
    } else {
      AppLogger.log("menuItemView null geldi.");
    }
  }

  @Override
  public void onRefresh() {
    // Holds the spinner for refreshDelayMs (300 ms) before the sync starts and the spinner is
    // cleared.
    new Handler().postDelayed(() -> onRefreshDone(), refreshDelayMs);
  }

  /**
   * Cancels refreshing state and notifies of any changes in notifications
   */
  private void onRefreshDone() {
    syncNotifications();
    refreshLayout.setRefreshing(false);
  }

  /**
   * The dialog arguments are ignored; a retry simply repeats the whole open path, including the
   * local lookup and the network check.
   */
  private void retryVideo(Bildirimler notification, DialogInterface dialog, int which) {
    openVideo(notification);
  }

  private static void cancelDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private void retryAudio(Bildirimler notification, DialogInterface dialog, int which) {
    openAudio(notification);
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private void onNotificationClicked(AdapterView adapterView, View view, int position, long id) {
    // The item comes from the list view, which reads through the animation adapter at the same
    // position.
    Bildirimler content = (Bildirimler) listView.getItemAtPosition(position);
    if (content != null) {
      AppLogger.log("Content: " + content.toString());
      String type = content.getNotifyType();
      // Unknown notify types fall through the switch, so clicking them does nothing.
      switch (type) {
        case "altinogutler":
          openVideo(content);
          break;
        case "sohbetler":
        case "gunyetuttalibin":
        case "genelbildirimler":
          openAudio(content);
          break;
        case "hikmetlisozler":
          Intent hikmetliSozlerIntent = new Intent(NotificationsActivity.this, HikmetliSozlerActivity.class);
          // The quotes screen receives the whole notification object as an extra.
          hikmetliSozlerIntent.putExtra("bildirimContent", content);
          startActivity(hikmetliSozlerIntent);
          break;
        case "youtube":
          openYoutube(content);
          break;
      }
    }
  }

  /**
   * Sends the sync IDs of all listed items to get notification updates
   */
  private void syncNotifications() {
    try {
      if (AppUtils.isNetworkConnected(getApplicationContext())) {
        List<String> list = new ArrayList<>();
        // Collects the sync ID of every row; for rows with IDs 5, 9 and 12, the joined string is
        // "5, 9, 12".
        for (int i = 0; i < adapter.getCount(); i++) {
          Bildirimler bildirim = (Bildirimler) listView.getItemAtPosition(i);
          list.add(Integer.toString(bildirim.getSyncID()));
        }
        // Nothing is sent when the list is empty or the device is offline.
        if (list.size() > 0) {
          String ids = TextUtils.join(", ", list);
          new NotifyCheckTask(this, adapter, notifications).execute(ids);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openAudio(Bildirimler notification) {
    try {
      // The notification's content field is the key for finding the media in the local database.
      Videolar video = database.findVideo(notification.getNotifyContent());
      if (video != null) {
        // The notification is marked old and saved only when the media was found locally; the
        // network path does not update it here.
        notification.setNotifyStatus("old");
        database.updateNotify(notification);
        Intent intent = new Intent(NotificationsActivity.this, AudioPlayer.class);
        intent.putExtra("audioContent", video);
        startActivity(intent);
      } else {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
          // The service URL is chosen from the notify type. Setting the listener routes the result
          // to onAudioLoaded.
          VideoLookupTask task = new VideoLookupTask(this, database, AppUtils.getServiceUrl(notification.getNotifyType()), notification.getNotifyType());
          task.listener = this;
          task.execute(notification);
        } else {
          showAudioRetryDialog("İnternete Bağlı Değilsiniz", "Bildirimi görüntülemek için internet bağlantısı gerekmektedir.", notification);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      MessageDialogTask.show(this, "Bildirim görüntülenemiyor", "Bildirimlerde oluşan teknik bir sorun nedeniyle bu içerik görüntülenemiyor.", false);
    }
  }

  private void openVideo(Bildirimler notification) {
    try {
      Videolar video = database.findVideo(notification.getNotifyContent());
      if (video != null) {
        AppLogger.log("Video varsa: " + video.getSunucu2());
        notification.setNotifyStatus("old");
        database.updateNotify(notification);
        Intent intent = new Intent(NotificationsActivity.this, VideoPlayer.class);
        intent.putExtra("videoContent", video);
        startActivity(intent);
      } else {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
          // Video lookups use a different task than audio; its result arrives in onVideoLoaded.
          OgutNotifyCheckTask task = new OgutNotifyCheckTask(this, database);
          task.listener = this;
          task.execute(notification);
        } else {
          showVideoRetryDialog("İnternete Bağlı Değilsiniz", "Bildirimi görüntülemek için internet bağlantısı gerekmektedir.", notification);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openYoutube(Bildirimler notification) {
    try {
      // The install check only chooses the log message; both branches start the same ACTION_VIEW
      // intent for the notification's image URL and let the system choose the handler.
      Boolean isAppInstalled = AppUtils.isPackageInstalled(this, "com.google.android.youtube");
      // The notification is marked old before the link opens, so it is saved even if starting the
      // intent fails.
      notification.setNotifyStatus("old");
      database.updateNotify(notification);
      if (isAppInstalled) {
        AppLogger.logInfo("Youtube Application is already installed.");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getNotifyImageURL()));
        startActivity(appIntent);
      } else {
        AppLogger.logInfo("Youtube Application is not currently installed.");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getNotifyImageURL()));
        startActivity(browserIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadMoreNotifications() {
    if (AppUtils.isNetworkConnected(getApplicationContext())) {
      // More items are requested only when online and at least 30 are already stored; with 29
      // stored, no request is made.
      if (notifications.size() >= 30) {
        new LoadMoreTask(this, database, adapter).execute();
      }
    }
  }

  /**
   * Shows a dialog offering a retry when the video cannot be loaded without a connection
   */
  private void showVideoRetryDialog(String title, String text, Bildirimler notification) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog cannot be dismissed by tapping outside it, so the user must choose retry or
      // cancel.
      builder.setTitle(title)
              .setMessage(text)
              .setCancelable(false)
              .setPositiveButton("Tekrar Dene", (dialog, which) -> {
                this.retryVideo(notification, dialog, which);
              });
      builder.setNegativeButton("Vazgeç", (dialog, which) -> {
        cancelDialog(dialog, which);
      });
      AlertDialog alert = builder.create();
      alert.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows a dialog offering a retry when the audio cannot be loaded without a connection
   */
  private void showAudioRetryDialog(String title, String text, Bildirimler notification) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Same structure as the video dialog, except that retry reruns the audio path.
      builder.setTitle(title)
              .setMessage(text)
              .setCancelable(false)
              .setPositiveButton("Tekrar Dene", (dialog, which) -> {
                this.retryAudio(notification, dialog, which);
              });
      builder.setNegativeButton("Vazgeç", (dialog, which) -> {
        dismissDialog(dialog, which);
      });
      AlertDialog alert = builder.create();
      alert.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.open_main, R.anim.close_next);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifications);
    setupViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.refresh_menu, menu);
    // Posting waits until the menu is laid out so the refresh item's view can be found for the
    // tooltip.
    new Handler().post(this::findRefreshAndShowTooltip);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    preferences.setAppOn(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.meviza_notify_refresh:
        syncNotifications();
        // Tapping refresh counts as having seen the tip, so the tooltip stops appearing.
        PreferenceStore.getInstance(getApplicationContext()).setShowRefreshHelpTip(true);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onPause() {
    preferences.setAppShown(false);
    super.onPause();
  }

  @Override
  protected void onResume() {
    preferences.setAppShown(true);
    super.onResume();
    // Reloads from the database on every resume so status changes made by the players or
    // background tasks appear in the list.
    adapter.updateItems(database.getAllNotifications());
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onAudioLoaded(Videolar video) {
    try {
      // A null result means the server lookup failed, so an error dialog is shown instead of the
      // player.
      if (video != null) {
        Intent intent = new Intent(NotificationsActivity.this, AudioPlayer.class);
        intent.putExtra("audioContent", video);
        startActivity(intent);
      } else
        MessageDialogTask.show(this, "Bağlantı Hatası", "Sunucu bağlantısı esnasında teknik bir hata oluştu.", false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onVideoLoaded(Videolar video) {
    try {
      if (video != null) {
        AppLogger.log("Video: " + video.getSunucu2());
        Intent intent = new Intent(NotificationsActivity.this, VideoPlayer.class);
        intent.putExtra("videoContent", video);
        startActivity(intent);
      } else
        MessageDialogTask.show(this, "Bağlantı Hatası", "Sunucu bağlantısı esnasında teknik bir hata oluştu.", false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
