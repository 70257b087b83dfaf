/*
 * Manages the app's single SQLite database. On first use it copies a prepared database file from
 * the assets; when nothing usable is there, the helper's onCreate builds the schema from an SQL
 * script instead. The class then serves reads and writes for videos, notifications, reading
 * bookmarks, page texts, downloads, duas, the liked list, books and saved play positions. Each
 * table has a paired Cursor-to-object mapper and object-to-ContentValues builder. The shared
 * helpers turn missing or NULL columns into "" or 0 and leave null strings out of writes, so an
 * update keeps the stored value of any field that is null on the object.
 */
package data;

import air.com.meviza.AbdulkadirGeylani.models.Bildirimler;
import air.com.meviza.AbdulkadirGeylani.models.BookMark;
import air.com.meviza.AbdulkadirGeylani.models.Dosyalar;
import air.com.meviza.AbdulkadirGeylani.models.Dualar;
import air.com.meviza.AbdulkadirGeylani.models.Kitaplar;
import air.com.meviza.AbdulkadirGeylani.models.MediaBookmark;
import air.com.meviza.AbdulkadirGeylani.models.Playlist;
import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.settings2.AppUtils;
import app.settings2.PreferenceStore;
import logging.AppLogger;

/**
 * The constructor is private, so every caller gets the one helper through getInstance.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Both the asset copy and the helper use this name, so the copied file is the one that gets
     * opened.
     */
    public static final String DATABASE_NAME = "mevizaDBv39.sqlite";
    // Must equal "PRAGMA user_version" of assets/databaseFiles/mevizaDBv39.sqlite
    public static final int DATABASE_VERSION = 1;
    /**
     * This script is run by runSchema. Its whole-line "--" comments are dropped and its statements
     * are split on ';'.
     */
    private static final String SCHEMA_ASSET = "databaseFiles/mevizaDBv39.sql";

    /**
     * STATUS_NEW is written as the default status of stored videos and notifications and is the
     * value counted as unread.
     */
    public static final String STATUS_NEW = "new";
    public static final String STATUS_OLD = "old";

    // Bookmark types that are kept per language (dualar); all others are kept per content.
    private static final String SECTION_TYPES = "('dua','vird','salavat')";

    /**
     * The single shared helper, created once under the class lock in getInstance.
     */
    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot copy the file or create the helper at the same time.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context outlives activities, so the singleton does not keep an
            // activity alive.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            PreferenceStore prefs = PreferenceStore.getInstance(appContext);
            File dbFile = appContext.getDatabasePath(DATABASE_NAME);
            // The file is copied again when the created flag was never set or the file no longer
            // exists.
            if (!prefs.isDatabaseCreated() || !dbFile.exists()) {
                File dir = dbFile.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // Leftover journal, WAL and shared-memory files from an earlier database could
                // otherwise be applied to the freshly copied file.
                for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
                    new File(dbFile.getPath() + suffix).delete();
                }
                // A failed copy is only logged, and startup continues.
                if (!AppUtils.copyDatabaseFromAssets(appContext)) {
                    AppLogger.logError("Veritabanı kopyalanamadı, şema yeniden oluşturulacak.");
                }
            }
            instance = new AppDatabase(appContext);
            // Opening runs onCreate when the copy failed, so the schema exists either way.
            instance.getWritableDatabase();
            // The flag is recorded only after the open succeeded, so an exception while opening
            // leaves it unset.
            prefs.setDatabaseCreated(true);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the helper finds no database at the path.
        runSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same script as onCreate when the stored version differs from DATABASE_VERSION.
        runSchema(db);
    }

    private void runSchema(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // The whole script is read first. Any read failure becomes an IllegalStateException, which
        // aborts the open.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(SCHEMA_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Only whole-line comments are dropped; a "--" after SQL on the same line is kept.
                if (!trimmed.startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Şema okunamadı: " + SCHEMA_ASSET, e);
        }
        // Every ';' ends a statement, so the script must not contain ';' inside string literals or
        // trigger bodies.
        for (String statement : sql.toString().split(";")) {
            String trimmed = statement.trim();
            if (!trimmed.isEmpty() && !trimmed.toUpperCase(Locale.ROOT).startsWith("PRAGMA")) {
                db.execSQL(trimmed);
            }
        }
    }

    /* Helpers */

    private static String args(Object value) {
        // Turns a number into a selection argument, because rawQuery and update take string
        // arguments.
        return String.valueOf(value);
    }

    /**
     * A missing column or a NULL value reads as "", so mapped string fields are never null.
     */
    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return "";
        }
        return c.getString(index);
    }

    /**
     * A missing column or a NULL value reads as 0; lng below does the same for longs.
     */
    private static int num(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static long lng(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
    }

    /**
     * Null strings are left out, so an update keeps the stored column instead of writing NULL.
     */
    private static void put(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /* Videos */

    private static Videolar toVideo(Cursor c) {
        // The syncID column fills both syncID and id.
        Videolar v = new Videolar();
        v.setSyncID(num(c, "syncID"));
        v.setId(num(c, "syncID"));
        v.setTur(str(c, "tur"));
        v.setSef_baslik(str(c, "sef_baslik"));
        v.setBaslik(str(c, "baslik"));
        v.setAciklama(str(c, "aciklama"));
        v.setSunucu1(str(c, "sunucu1"));
        v.setSunucu2(str(c, "sunucu2"));
        v.setYoutubeURL(str(c, "youtubeURL"));
        v.setSure(str(c, "sure"));
        v.setFileSize(num(c, "fileSize"));
        v.setStatus(str(c, "status"));
        v.setTarih(num(c, "tarih"));
        v.setDownload(str(c, "download"));
        v.setDownloadsTime(num(c, "downloadsTime"));
        return v;
    }

    /**
     * Numeric fields are always written, even when 0; only null strings are left out.
     */
    private static ContentValues videoValues(Videolar v) {
        ContentValues values = new ContentValues();
        values.put("syncID", v.getSyncID());
        put(values, "tur", v.getTur());
        put(values, "sef_baslik", v.getSef_baslik());
        put(values, "baslik", v.getBaslik());
        put(values, "aciklama", v.getAciklama());
        put(values, "sunucu1", v.getSunucu1());
        put(values, "sunucu2", v.getSunucu2());
        put(values, "youtubeURL", v.getYoutubeURL());
        put(values, "sure", v.getSure());
        values.put("fileSize", v.getFileSize());
        put(values, "status", v.getStatus());
        values.put("tarih", v.getTarih());
        put(values, "download", v.getDownload());
        values.put("downloadsTime", v.getDownloadsTime());
        return values;
    }

    /**
     * Videos of one category ordered by date ("ASC" or "DESC"). lineNumber is the item's
     * number in date order (1 = oldest), whatever the order of the list.
     */
    public List<Videolar> getVideos(String tur, String order) {
        // Only "ASC" or "DESC" reach the query, since the direction is joined into the SQL text.
        // Any other value, including null, means DESC.
        String direction = "ASC".equalsIgnoreCase(order) ? "ASC" : "DESC";
        List<Videolar> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM videolar WHERE tur = ? ORDER BY tarih " + direction + ", syncID " + direction,
                new String[]{tur})) {
            while (c.moveToNext()) {
                result.add(toVideo(c));
            }
        }
        int count = result.size();
        for (int i = 0; i < count; i++) {
            // Example with 3 rows: ASC gives 1, 2, 3, while DESC lists the newest first and gives
            // 3, 2, 1. Either way the oldest row gets 1.
            result.get(i).setLineNumber(direction.equals("ASC") ? i + 1 : count - i);
        }
        return result;
    }

    /** Inserts the video if its syncID is new; true when it was inserted. */
    public boolean saveVideo(Videolar video) {
        // An existing syncID is reported as false before any insert is tried.
        if (findVideo(video.getSyncID()) != null) {
            return false;
        }
        ContentValues values = videoValues(video);
        // These defaults apply only to new rows: status "new" and an empty download value.
        if (video.getStatus() == null) {
            values.put("status", STATUS_NEW);
        }
        if (video.getDownload() == null) {
            values.put("download", "");
        }
        // CONFLICT_IGNORE returns -1 instead of throwing if a constraint clash still happens.
        long rowId = getWritableDatabase().insertWithOnConflict("videolar", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return rowId != -1;
    }

    /** Updates the stored video; fields that are null (e.g. after passing through an Intent) keep their value. */
    public void updateVideo(Videolar video) {
        // syncID is also in the values and is rewritten with the same value. An unknown syncID
        // changes nothing.
        getWritableDatabase().update("videolar", videoValues(video), "syncID = ?", new String[]{args(video.getSyncID())});
    }

    public Videolar findVideo(int syncID) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM videolar WHERE syncID = ?",
                new String[]{args(syncID)})) {
            // Returns null when no row has this syncID.
            return c.moveToFirst() ? toVideo(c) : null;
        }
    }

    /* Notifications */

    private static Bildirimler toNotify(Cursor c) {
        Bildirimler b = new Bildirimler();
        b.setSyncID(num(c, "syncID"));
        b.setNotifyTitle(str(c, "notifyTitle"));
        b.setNotifyType(str(c, "notifyType"));
        b.setNotifyStatus(str(c, "notifyStatus"));
        b.setNotifyContent(num(c, "notifyContent"));
        b.setNotifyImageURL(str(c, "notifyImageURL"));
        b.setNotifyDate(num(c, "notifyDate"));
        b.setNotifyDesc(str(c, "notifyDesc"));
        return b;
    }

    private static ContentValues notifyValues(Bildirimler b) {
        ContentValues values = new ContentValues();
        values.put("syncID", b.getSyncID());
        put(values, "notifyTitle", b.getNotifyTitle());
        put(values, "notifyType", b.getNotifyType());
        put(values, "notifyStatus", b.getNotifyStatus());
        values.put("notifyContent", b.getNotifyContent());
        put(values, "notifyImageURL", b.getNotifyImageURL());
        values.put("notifyDate", b.getNotifyDate());
        put(values, "notifyDesc", b.getNotifyDesc());
        return values;
    }

    /** Stores a notification that is not stored yet (status "new" unless it has one). */
    public void saveNotify(Bildirimler notify) {
        ContentValues values = notifyValues(notify);
        // A null or empty status becomes "new", so the notification counts in
        // getUnreadNotifyCount.
        if (TextUtils.isEmpty(notify.getNotifyStatus())) {
            values.put("notifyStatus", STATUS_NEW);
        }
        // A row that clashes with a unique constraint is left unchanged, and the call reports
        // nothing.
        getWritableDatabase().insertWithOnConflict("bildirimler", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** All notifications, newest first. */
    public List<Bildirimler> getAllNotifications() {
        List<Bildirimler> result = new ArrayList<>();
        // syncID breaks ties between notifications with the same date.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM bildirimler ORDER BY notifyDate DESC, syncID DESC", null)) {
            while (c.moveToNext()) {
                result.add(toNotify(c));
            }
        }
        return result;
    }

    public void updateNotify(Bildirimler notify) {
        // Null string fields are left out and keep their stored values.
        getWritableDatabase().update("bildirimler", notifyValues(notify), "syncID = ?", new String[]{args(notify.getSyncID())});
    }

    public int getUnreadNotifyCount() {
        // COUNT(*) always returns one row, so the result is 0 when no notification is new.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM bildirimler WHERE notifyStatus = ?", new String[]{STATUS_NEW});
    }

    /* Page bookmarks */

    private static BookMark toBookMark(Cursor c) {
        BookMark b = new BookMark();
        b.setContentId(num(c, "contentId"));
        b.setTur(str(c, "tur"));
        b.setPageNumber(num(c, "pageNumber"));
        b.setContentTitle(str(c, "contentTitle"));
        b.setLang(num(c, "lang"));
        b.setLastRead(num(c, "lastRead"));
        return b;
    }

    private static ContentValues bookMarkValues(BookMark b) {
        ContentValues values = new ContentValues();
        values.put("contentId", b.getContentId());
        put(values, "tur", b.getTur());
        values.put("pageNumber", b.getPageNumber());
        put(values, "contentTitle", b.getContentTitle());
        values.put("lang", b.getLang());
        values.put("lastRead", b.getLastRead());
        return values;
    }

    /**
     * Must name the same types as SECTION_TYPES, so that addBookmark and the queries agree on
     * which bookmarks are per language.
     */
    private static boolean isSectionType(String tur) {
        return "dua".equals(tur) || "vird".equals(tur) || "salavat".equals(tur);
    }

    /** Saves the page of a book (or other per-content reader): one bookmark per content and type. */
    public void saveBookmark(BookMark bookMark) {
        // A null type is matched as the empty string.
        String tur = bookMark.getTur() == null ? "" : bookMark.getTur();
        // Updates first and inserts only when no row matched, giving one row per content and type.
        int updated = getWritableDatabase().update("bookmark", bookMarkValues(bookMark),
                "contentId = ? AND tur = ?", new String[]{args(bookMark.getContentId()), tur});
        if (updated == 0) {
            getWritableDatabase().insert("bookmark", null, bookMarkValues(bookMark));
        }
    }

    /** Saves the page of a dua, vird or salavat: one bookmark per content and language. */
    public void saveSectionBookmark(BookMark bookMark) {
        // Matches any of the three section types. So with the same content and language, a
        // bookmark of one section type replaces a bookmark of another.
        int updated = getWritableDatabase().update("bookmark", bookMarkValues(bookMark),
                "contentId = ? AND lang = ? AND tur IN " + SECTION_TYPES,
                new String[]{args(bookMark.getContentId()), args(bookMark.getLang())});
        if (updated == 0) {
            getWritableDatabase().insert("bookmark", null, bookMarkValues(bookMark));
        }
    }

    /** Adds the first bookmark of a content (kept unique like the save methods). */
    public void addBookmark(BookMark bookMark) {
        // Section types go to the per-language save; every other type, including null, goes to the
        // per-content save.
        if (isSectionType(bookMark.getTur())) {
            saveSectionBookmark(bookMark);
        } else {
            saveBookmark(bookMark);
        }
    }

    /** The latest bookmark of a book (or other per-content reader). */
    public BookMark findBookmark(int contentId) {
        // Section bookmarks are excluded. The most recent lastRead wins, and the higher bookmarkId
        // decides ties.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM bookmark WHERE contentId = ? AND tur NOT IN " + SECTION_TYPES
                        + " ORDER BY lastRead DESC, bookmarkId DESC LIMIT 1",
                new String[]{args(contentId)})) {
            return c.moveToFirst() ? toBookMark(c) : null;
        }
    }

    /** The bookmark of a dua, vird or salavat in one language. */
    public BookMark findBookmarkByLang(int contentId, int lang) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM bookmark WHERE contentId = ? AND lang = ? AND tur IN " + SECTION_TYPES
                        + " ORDER BY lastRead DESC, bookmarkId DESC LIMIT 1",
                new String[]{args(contentId), args(lang)})) {
            return c.moveToFirst() ? toBookMark(c) : null;
        }
    }

    /** After the font or text size of a language changed, its bookmarks go back to the first page. */
    public void resetBookmarkPages(int lang) {
        // Resets both per-content and per-language bookmarks of that language; other languages are
        // untouched.
        ContentValues values = new ContentValues();
        values.put("pageNumber", 0);
        getWritableDatabase().update("bookmark", values, "lang = ?", new String[]{args(lang)});
    }

    /* Pages: the page texts of a content joined with PageReader.PAGE_MARKER ("" when none) */

    private String joinPages(String sql, String... selectionArgs) {
        List<String> texts = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                // A NULL text becomes an empty page, so later pages keep their positions.
                texts.add(c.isNull(0) ? "" : c.getString(0));
            }
        }
        // With no rows the list is empty and joins to "".
        return TextUtils.join(PageReader.PAGE_MARKER, texts);
    }

    public String getPagesByContent(int contentId) {
        // Book pages are stored under type "kitaplar", and rowid keeps their stored order.
        return joinPages("SELECT text FROM pages WHERE contentId = ? AND type = ? ORDER BY rowid",
                args(contentId), "kitaplar");
    }

    /**
     * The pages of a dua, vird or salavat in one language (1 meal, 2 reading, 3 arabic). Without
     * rows in the pages table the text comes from the dua itself.
     */
    public String getPagesByContentAndLang(int contentId, int lang) {
        String pages = joinPages("SELECT text FROM pages WHERE contentId = ? AND lang = ? AND type IN "
                + SECTION_TYPES + " ORDER BY rowid", args(contentId), args(lang));
        // An empty result, from no rows or a single empty page, falls back to the dualar table.
        if (!pages.isEmpty()) {
            return pages;
        }
        String column;
        // The column comes only from this switch, so no caller text is joined into the SQL.
        // Example: lang 2 reads latin; lang 1 and any unlisted value read turkish, or icerik when
        // turkish is NULL or empty.
        switch (lang) {
            case 2:
                column = "latin";
                break;
            case 3:
                column = "arabic";
                break;
            default:
                column = "CASE WHEN turkish IS NULL OR turkish = '' THEN icerik ELSE turkish END";
                break;
        }
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + column + " FROM dualar WHERE syncID = ?",
                new String[]{args(contentId)})) {
            // A missing dua row or a NULL value gives "".
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        }
    }

    /** The pages of a text kept by type, e.g. "meviza", "hayat", "eserler", "turbe". */
    public String getPagesByType(String type) {
        // All contents and languages of the type are joined into one string, ordered by content,
        // then language, then rowid.
        return joinPages("SELECT text FROM pages WHERE type = ? ORDER BY contentId, lang, rowid", type);
    }

    /* Files (downloads) */

    private static Dosyalar toFile(Cursor c) {
        // fetchID is read as a long; the other numbers are read as ints.
        Dosyalar d = new Dosyalar();
        d.setFetchID(lng(c, "fetchID"));
        d.setContentID(num(c, "contentID"));
        d.setDownloadSefBaslik(str(c, "downloadSefBaslik"));
        d.setDownloadTitle(str(c, "downloadTitle"));
        d.setDownloadType(str(c, "downloadType"));
        d.setDownloadStatus(num(c, "downloadStatus"));
        d.setDownloadDate(num(c, "downloadDate"));
        d.setDownloadURL(str(c, "downloadURL"));
        d.setDownloadFilePath(str(c, "downloadFilePath"));
        d.setDownloadHeaders(str(c, "downloadHeaders"));
        d.setWrittenBytes(num(c, "writtenBytes"));
        d.setFileSize(num(c, "fileSize"));
        d.setError(num(c, "error"));
        d.setPriority(num(c, "priority"));
        d.setProgress(num(c, "progress"));
        return d;
    }

    /**
     * fetchID is left out so that updateFile cannot change the key; saveFile adds it itself when
     * it is set.
     */
    private static ContentValues fileValues(Dosyalar d) {
        ContentValues values = new ContentValues();
        values.put("contentID", d.getContentID());
        put(values, "downloadSefBaslik", d.getDownloadSefBaslik());
        put(values, "downloadTitle", d.getDownloadTitle());
        put(values, "downloadType", d.getDownloadType());
        values.put("downloadStatus", d.getDownloadStatus());
        values.put("downloadDate", d.getDownloadDate());
        put(values, "downloadURL", d.getDownloadURL());
        put(values, "downloadFilePath", d.getDownloadFilePath());
        put(values, "downloadHeaders", d.getDownloadHeaders());
        values.put("writtenBytes", d.getWrittenBytes());
        values.put("fileSize", d.getFileSize());
        values.put("error", d.getError());
        values.put("priority", d.getPriority());
        values.put("progress", d.getProgress());
        return values;
    }

    private List<Dosyalar> queryFiles(String sql, String... selectionArgs) {
        List<Dosyalar> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                result.add(toFile(c));
            }
        }
        return result;
    }

    /** Downloads whose status is not doneStatus, oldest first (queue order). */
    public List<Dosyalar> getContinuingDownloads(int doneStatus) {
        // Every status other than doneStatus counts as continuing. The earliest downloadDate comes
        // first, and the lower fetchID comes first on ties.
        return queryFiles("SELECT * FROM dosyalar WHERE downloadStatus != ? ORDER BY downloadDate ASC, fetchID ASC",
                args(doneStatus));
    }

    /** Downloads whose status is doneStatus, newest first. */
    public List<Dosyalar> getCompletedDownloads(int doneStatus) {
        return queryFiles("SELECT * FROM dosyalar WHERE downloadStatus = ? ORDER BY downloadDate DESC, fetchID DESC",
                args(doneStatus));
    }

    public Dosyalar findFile(String url) {
        // A null URL is compared as "". When several rows share a URL, the one with the highest
        // fetchID is returned.
        List<Dosyalar> files = queryFiles("SELECT * FROM dosyalar WHERE downloadURL = ? ORDER BY fetchID DESC LIMIT 1",
                url == null ? "" : url);
        return files.isEmpty() ? null : files.get(0);
    }

    public Dosyalar getFile(long fetchID) {
        List<Dosyalar> files = queryFiles("SELECT * FROM dosyalar WHERE fetchID = ?", args(fetchID));
        return files.isEmpty() ? null : files.get(0);
    }

    /** Inserts the file row; its new fetchID is set on it and returned (-1 on failure). */
    public long saveFile(Dosyalar file) {
        ContentValues values = fileValues(file);
        // A positive fetchID is kept as the key; otherwise the column is left for the database to
        // fill.
        if (file.getFetchID() > 0) {
            values.put("fetchID", file.getFetchID());
        }
        long fetchID = getWritableDatabase().insert("dosyalar", null, values);
        // On failure the object keeps its previous fetchID.
        if (fetchID != -1) {
            file.setFetchID(fetchID);
        }
        return fetchID;
    }

    public void updateFile(Dosyalar file) {
        // Matches on the object's current fetchID; a row that was never saved is not found, so
        // nothing changes.
        getWritableDatabase().update("dosyalar", fileValues(file), "fetchID = ?", new String[]{args(file.getFetchID())});
    }

    public void deleteFile(long fetchID) {
        // Removes only the database row.
        getWritableDatabase().delete("dosyalar", "fetchID = ?", new String[]{args(fetchID)});
    }

    /* Dualar */

    public List<Dualar> getDualarList() {
        List<Dualar> result = new ArrayList<>();
        // lineNumber is the 1-based position in syncID order, taken from the list size before the
        // row is added.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM dualar ORDER BY syncID ASC", null)) {
            while (c.moveToNext()) {
                Dualar d = new Dualar();
                d.setSyncID(num(c, "syncID"));
                d.setBaslik(str(c, "baslik"));
                d.setSefBaslik(str(c, "sefBaslik"));
                d.setTur(str(c, "tur"));
                d.setTurkish(str(c, "turkish"));
                d.setLatin(str(c, "latin"));
                d.setArabic(str(c, "arabic"));
                d.setIcerik(str(c, "icerik"));
                d.setTarih(num(c, "tarih"));
                d.setStatus(str(c, "status"));
                d.setLineNumber(result.size() + 1);
                result.add(d);
            }
        }
        return result;
    }

    /** Sets the status ("new"/"old") of a dua. */
    public void updateStatus(int syncID, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Rows with another syncID are untouched, and an unknown syncID changes nothing.
        getWritableDatabase().update("dualar", values, "syncID = ?", new String[]{args(syncID)});
    }

    /* Playlist (liked contents) */

    private static Playlist toPlaylist(Cursor c, int lineNumber) {
        Playlist p = new Playlist();
        p.setContentID(num(c, "contentID"));
        p.setRateDate(num(c, "rateDate"));
        p.setLineNumber(lineNumber);
        return p;
    }

    public Playlist getFavorite(int contentID) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM playlist WHERE contentID = ?",
                new String[]{args(contentID)})) {
            // A single lookup has no list position, so lineNumber is 0.
            return c.moveToFirst() ? toPlaylist(c, 0) : null;
        }
    }

    public void addPlaylist(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("contentID", playlist.getContentID());
        values.put("rateDate", playlist.getRateDate());
        // A clash with a unique constraint replaces the old row with these values.
        getWritableDatabase().insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFromPlaylist(int contentID) {
        getWritableDatabase().delete("playlist", "contentID = ?", new String[]{args(contentID)});
    }

    /** Liked contents, latest first; lineNumber is the 0-based position. */
    public List<Playlist> getPlaylist() {
        List<Playlist> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM playlist ORDER BY rateDate DESC, contentID DESC", null)) {
            while (c.moveToNext()) {
                // The list size before adding gives positions 0, 1, 2 and so on.
                result.add(toPlaylist(c, result.size()));
            }
        }
        return result;
    }

    /**
     * One-time repair of the liked list (MainActivity runs it once, see
     * PreferenceStore.isRecoverPlaylistItems): entries whose content is no longer stored are
     * dropped and entries without a date get the current time, so that they sort and show again.
     */
    public void recoverPlaylistItems() {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so the delete and the date fill are kept together or rolled back
        // together.
        db.beginTransaction();
        try {
            // Keeps only entries whose contentID is the syncID of a stored video.
            db.delete("playlist", "contentID NOT IN (SELECT syncID FROM videolar)", null);
            ContentValues values = new ContentValues();
            // The time is stored in seconds; for example 5,000,000 ms becomes 5,000.
            values.put("rateDate", (int) (System.currentTimeMillis() / 1000));
            // Entries with no date, or a date of zero or less, get the current time; positive
            // dates are kept.
            db.update("playlist", values, "rateDate IS NULL OR rateDate <= ?", new String[]{"0"});
            // Without this call, endTransaction rolls back both steps, for example after an
            // exception.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* Books */

    private static Kitaplar toBook(Cursor c) {
        Kitaplar k = new Kitaplar();
        k.setId(num(c, "id"));
        k.setIsim(str(c, "isim"));
        k.setAciklama(str(c, "aciklama"));
        k.setDurum(str(c, "durum"));
        k.setKitapAdi(str(c, "kitapAdi"));
        k.setAuthor(str(c, "author"));
        k.setAuthorName(str(c, "authorName"));
        k.setSortName(str(c, "sortName"));
        return k;
    }

    public List<Kitaplar> getAllBooks() {
        List<Kitaplar> result = new ArrayList<>();
        // Sorted by sortName, with isim deciding between equal sort names.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM kitaplar ORDER BY sortName, isim", null)) {
            while (c.moveToNext()) {
                result.add(toBook(c));
            }
        }
        return result;
    }

    public Kitaplar getBookById(int id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM kitaplar WHERE id = ?",
                new String[]{args(id)})) {
            // Returns null when no book has this id.
            return c.moveToFirst() ? toBook(c) : null;
        }
    }

    /* Media bookmarks (saved play position) */

    public MediaBookmark getBookmark(int contentID) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM mediabookmark WHERE contentID = ?",
                new String[]{args(contentID)})) {
            // Returns null when no play position is saved for this content.
            if (!c.moveToFirst()) {
                return null;
            }
            MediaBookmark bookmark = new MediaBookmark();
            bookmark.setContentID(num(c, "contentID"));
            bookmark.setLastSavePosition(num(c, "lastSavePosition"));
            return bookmark;
        }
    }

    public void insertBookmark(MediaBookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("contentID", bookmark.getContentID());
        values.put("lastSavePosition", bookmark.getLastSavePosition());
        // A clash with a unique constraint replaces the stored position.
        getWritableDatabase().insertWithOnConflict("mediabookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateBookmark(MediaBookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("lastSavePosition", bookmark.getLastSavePosition());
        // Changes only an existing row; when none is saved it writes nothing, so insertBookmark
        // must come first.
        getWritableDatabase().update("mediabookmark", values, "contentID = ?", new String[]{args(bookmark.getContentID())});
    }

    public void deleteBookmark(int contentID) {
        // Removes the saved play position; the next getBookmark then returns null.
        getWritableDatabase().delete("mediabookmark", "contentID = ?", new String[]{args(contentID)});
    }
}
