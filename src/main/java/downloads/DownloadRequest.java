/*
 * Holds the parameters of one download (URL, target file path, content identity, display title and
 * type, a time in seconds and a Context) in final fields that the constructor sets once and the
 * getters only read.
 */
package downloads;

import android.content.Context;

public class DownloadRequest {

    private final String url;
    private final String filePath;
    private final String sefTitle;
    private final int contentId;
    private final String title;
    private final String type;
    private final int timeSeconds;
    /**
     * Keeps a reference to the given Context for as long as this request is alive.
     */
    private final Context context;

    public DownloadRequest(String url, String filePath, String sefTitle, int contentId, String title, String type,
                           int timeSeconds, Context context) {
        this.url = url;
        this.filePath = filePath;
        this.sefTitle = sefTitle;
        this.contentId = contentId;
        this.title = title;
        this.type = type;
        this.timeSeconds = timeSeconds;
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSefTitle() {
        return sefTitle;
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public Context getContext() {
        return context;
    }
}
