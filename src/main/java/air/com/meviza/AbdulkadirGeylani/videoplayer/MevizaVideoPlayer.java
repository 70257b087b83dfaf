/*
 * Four children are stacked in the frame in order (video view, thumbnail, progress bar, play
 * button), so each draws over the one before. The static current field marks the single player
 * that is playing. play() releases any other player before claiming it, and release(), a playback
 * error and a detach clear it. The cover state (thumbnail and button shown, spinner hidden)
 * returns after load, a completion without loop, an error and a release.
 */
package air.com.meviza.AbdulkadirGeylani.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * A video view with a thumbnail and a play button over it. load() sets the source; the play button
 * hides the thumbnail and starts playback. Only one player plays at a time; release() stops it.
 */
public class MevizaVideoPlayer extends FrameLayout {

    /**
     * Shared by all instances; it keeps a reference to the playing view until release() or a
     * detach clears it.
     */
    private static MevizaVideoPlayer current;

    public final ImageView thumbnail;
    public final ImageView playButton;
    private final VideoView videoView;
    private final ProgressBar loading;
    private String url;
    private boolean loop;

    public MevizaVideoPlayer(Context context) {
        this(context, null);
    }

    public MevizaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shared image loader is set up with default settings only if nothing has set it up
        // yet, and not in the layout editor.
        if (!isInEditMode() && !ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        // The video is the bottom layer; the thumbnail hides it until play() hides the thumbnail.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setBackgroundColor(Color.BLACK);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setContentDescription("Oynat");
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(150, 0, 0, 0));
        playButton.setBackground(circle);
        int size = dp(64);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
        playButton.setOnClickListener(v -> play());

        videoView.setMediaController(new MediaController(context));
        // The loop flag is applied to the media player only once it is prepared.
        videoView.setOnPreparedListener(player -> {
            loading.setVisibility(GONE);
            player.setLooping(loop);
        });
        videoView.setOnCompletionListener(player -> {
            // Without looping, the cover comes back when playback ends, so the button can start it
            // again.
            if (!loop) showCover();
        });
        // Returning true marks the error as handled by this listener; current is cleared only if
        // it still points at this player.
        videoView.setOnErrorListener((player, what, extra) -> {
            showCover();
            if (current == this) current = null;
            Toast.makeText(getContext(), "Video oynatılamıyor", Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    /** Sets the video to play; loop repeats it when it ends. */
    public void load(String url, String title, boolean loop) {
        // A new source stops this player first if it is the one playing; load itself never starts
        // playback.
        if (current == this) release();
        this.url = url;
        this.loop = loop;
        videoView.setContentDescription(title);
        showCover();
    }

    /** Stops the video that is playing, if any, and shows its thumbnail again. */
    public static void release() {
        // current is cleared before the old player is stopped, so no player is marked as playing
        // while it is stopping.
        MevizaVideoPlayer player = current;
        current = null;
        if (player != null) {
            player.videoView.stopPlayback();
            player.showCover();
        }
    }

    private void play() {
        // Does nothing before load() has given a URL.
        if (url == null) return;
        if (current != null && current != this) release();
        current = this;
        thumbnail.setVisibility(GONE);
        playButton.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
        // The URI is set again on every play, so playback starts from the beginning.
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
    }

    private void showCover() {
        loading.setVisibility(GONE);
        thumbnail.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window stops playback only when this player is the one playing.
        if (current == this) release();
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
