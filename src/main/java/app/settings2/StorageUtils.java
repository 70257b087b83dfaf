/*
 * Resolves and manages the app's media folder. getBasePath turns the stored location preference
 * into a root path ending in a fixed subfolder, or null when that location can't be used while
 * external storage is unmounted. Most other methods build on that root and return null, false or
 * -1 when it is null. Per-source folders come from source keys, with mapFolderName used for video
 * types, and file names are guessed from download URLs. Other helpers report storage space and
 * media size, create the root with a .nomedia marker, and move the whole tree to a new location by
 * copying and then deleting.
 */
package app.settings2;

import air.com.meviza.AbdulkadirGeylani.models.Videolar;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.URLUtil;

import logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StorageUtils {
    /**
     * Available and total space of the given storage path.
     *
     * @param storageDirectory path of the storage to inspect
     * @return A list with two Longs as: [0] -> available spcace , [1] -> total space
     */
    public static List<Long> getStorageStats(String storageDirectory) {
        StatFs statFs = new StatFs(storageDirectory);
        List<Long> result = new ArrayList<>();
        // The long-returning StatFs methods exist from API 18, which is what "greater than
        // JELLY_BEAN_MR1" selects.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            long totalSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            result.add(0, availableSize);
            result.add(1, totalSize);
        } else {
            // Methods were deprecated in API level 18 and above, Methods before then
            long availableSize = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            // Both factors are widened to long before multiplying, so large volumes don't overflow
            // int. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above
            // int's maximum.
            long totalSize = (long) statFs.getBlockCount() * (long) statFs.getBlockSize();
            result.add(0, availableSize);
            result.add(1, totalSize);
        }
        return result;
    }

    /**
     * Gives the same value as index 0 of getStorageStats. On older APIs the int results are
     * widened when assigned to the long locals, so the product is computed in long.
     */
    public static long getAvailableBytes(String storageDirectory) {
        StatFs statFs = new StatFs(storageDirectory);
        long availableBlocks, blockSize;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            availableBlocks = statFs.getAvailableBlocksLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            availableBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Copies one file in 1 KB chunks, creating or truncating dest. try-with-resources closes both
     * streams even when a read or write throws, and the IOException still reaches the caller.
     */
    private static void copyFile(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Copies a tree depth-first. A directory is created before its children are copied into it,
     * and an existing destination file is overwritten. If a directory can't be created, the whole
     * copy stops with an IOException.
     */
    private static void copyDirectory(File sourceDirectory, File destDirectory) throws IOException {
        if (sourceDirectory.isDirectory()) {
            if (!destDirectory.exists() && !destDirectory.mkdirs()) {
                throw new IOException("Cannot create " + destDirectory.getPath());
            }
            for (File item : sourceDirectory.listFiles()) {
                copyDirectory(item, new File(destDirectory, item.getName()));
            }
        } else {
            copyFile(sourceDirectory, destDirectory);
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Failures are logged
     * and deletion goes on, so nothing is thrown; a null listing is treated as having no children.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0, count = files == null ? 0 : files.length; i < count; i++) {
                File child = files[i];
                if (child.isFile()) {
                    if (!child.delete()) {
                        AppLogger.error("Error deleting %s", child.getPath());
                    }
                } else {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete()) {
            AppLogger.error("Error deleting %s", file.getPath());
        }
    }

    /**
     * Returns false when there is no base path or the directory can't be made, and true when it
     * already exists or was created.
     */
    public static boolean ensureSubdirectory(Context context, String subDir) {
        String path = getBasePath(context);
        if (path == null) {
            return false;
        } else {
            return ensureDirectory(path + File.separator + subDir);
        }
    }

    /**
     * Get the local file path for a given URL
     *
     * @param url      URL of the file
     * @param opSource source category that selects the folder
     * @param context
     * @return The path of the file under the base folder, "defaultPath" for an unknown source, null if there is no base path
     */
    public static String getFilePathForUrl(String url, String opSource, Context context) {
        if (url == null) {
            throw new NullPointerException("Url cannot be null");
        }

        String res = "";

        String basePath = getBasePath(context);
        if (basePath == null) {
            return null;
        }
        // Every known source gives basePath + folder + "/" + the file name guessed from the URL.
        // Only "ogut" is stored under a different folder, "altinogutler"; the rest use their own
        // key. For example, source "geylani" with a URL ending in "/a.mp3" gives basePath +
        // "geylani/a.mp3". A null opSource throws NullPointerException from the switch.
        switch (opSource) {
            case "geylani":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "hakyolcusunundusturlari":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "ogut":
                res = basePath + "altinogutler" + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "cilaulhatir":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "tezkiretulevliya":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "ihyauulumiddin":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "futuhulgayb":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "fethurrabbani":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "siraculvehhac":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "minhaculabidin":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "muzekkinnufus":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "sirrulesrar":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "gunyetuttalibin":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            case "kalplerinkesfi":
                res = basePath + opSource + File.separator + URLUtil.guessFileName(url, null, null);
                break;
            default:
                res = "defaultPath";
                break;
        }
        return res;
    }


    /**
     * @param context
     * @return The size in megabytes of the folder containing all media files, -1 if there is no base path
     */
    public static int getFolderSizeMb(Context context) {
        String mediaFileRoot = getBasePath(context);
        if (mediaFileRoot == null) {
            return -1;
        }
        File mediaRootFile = new File(mediaFileRoot);
        List<File> childFiles = new ArrayList<>();

        childFiles.add(mediaRootFile);
        long downloadedLength = 0;

        // The list works as a FIFO queue, so the walk is breadth-first: directories add their
        // children and files add their length. Integer division floors to whole megabytes, so 1.9
        // MB reports 1. A missing root is neither a directory nor a file with content, so it
        // reports 0.
        while (!childFiles.isEmpty()) {
            File currentFile = childFiles.remove(0);
            if (currentFile.isDirectory()) {
                File[] children = currentFile.listFiles();
                if (children != null) {
                    Collections.addAll(childFiles, children);
                }
            } else {
                downloadedLength += (currentFile.length());
            }
        }
        return (int) (downloadedLength / (1024 * 1024));
    }

    /**
     * Get local path for given file
     *
     * @param video  video info bean from db
     * @param context
     * @return The file under the base folder, null if there is no base path or on error
     */
    public static File getVideoFile(Context context, Videolar video) {
        String basePath = getBasePath(context);
        if (basePath == null) {
            return null;
        }
        try {
            // The folder is the mapped name lowercased. For example, type "altinogutler" maps to
            // "altinOgutler" and then becomes "altinogutler"; an unknown type becomes "empty". A
            // null type or URL throws inside the try, and the method returns null.
            basePath += mapFolderName(video.getTur()).toLowerCase(Locale.ROOT);
            String filename = URLUtil.guessFileName(video.getSunucu2(), null, null);
            return new File(basePath + File.separator + filename);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds filesDir/geylani/fileName in internal storage, which does not depend on the base path
     * or on external storage. The directory itself is not created here.
     */
    public static File getAppFilesFile(Context context, String fileName) {
        String basePath = context.getFilesDir().getAbsolutePath();
        if (basePath == null) {
            return null;
        }
        try {
            basePath += File.separator + "geylani";

            return new File(basePath + File.separator + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getAppFilesFile, but under the "hikmetlisozler" folder of internal storage.
     */
    public static File getHikmetFile(Context context, String fileName) {
        String basePath = context.getFilesDir().getAbsolutePath();
        if (basePath == null) {
            return null;
        }
        try {
            basePath += File.separator + "hikmetlisozler";

            return new File(basePath + File.separator + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static File getVideoFileByType(Context context, Videolar video) {
        String basePath = getBasePath(context);
        if (basePath == null) {
            return null;
        }
        try {
            // Only two folders are possible: "geylani" for that type and "altinogutler" for every
            // other type. The base path already ends in "/", so no separator is added. A null type
            // throws inside the try, and the method returns null.
            basePath += (video.getTur().equals("geylani")) ? "geylani" : "altinogutler";
            String filename = URLUtil.guessFileName(video.getSunucu2(), null, null);
            return new File(basePath + File.separator + filename);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When external storage is mounted, the stored location is used as is. When it is unmounted,
     * null is returned for a null location, for the external storage root itself, or for a
     * location containing the package prefix while getExternalFilesDir(null) is null; any other
     * location is kept. A trailing "/" is added if missing before the subfolder. For example,
     * "/data/x" becomes "/data/x/" plus the subfolder.
     */
    public static String getBasePath(Context context) {
        PreferenceStore settings = PreferenceStore.getInstance(context);
        String path = settings.getAppLocation();
        if (!isExternalStorageMounted()) {
            if (path == null || path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) ||
                    (path.contains("air.com.meviza") && context.getExternalFilesDir(null) == null)) {
                path = null;
            }
        }
        return (path == null) ? null : ((path.endsWith("/") ? path : path + "/") + "meviza/");
    }

    /**
     * Maps a lowercase type key to its folder name and returns "empty" for unknown keys. A null
     * key throws NullPointerException from the switch.
     */
    private static String mapFolderName(String folderName) {
        switch (folderName) {

            case "tezkiretulevliya":
                return "tezkiretulevliya";

            case "altinogutler":
                return "altinOgutler";


            case "cilaulhatir":
                return "cilaulHatir";

            case "ihyauulumiddin":
                return "ihyauulumiddin";

            case "futuhulgayb":
                return "futuhulGayb";

            case "fethurrabbani":
                return "fethurRabbani";

            case "siraculvehhac":
                return "siraculVehhac";

            case "minhaculabidin":
                return "minhaculAbidin";

            case "muzekkinnufus":
                return "muzekkinNufus";

            case "sirrulesrar":
                return "sirrulEsrar";

            case "gunyetuttalibin":
                return "gunyetutTalibin";

            case "kalplerinkesfi":
                return "kalplerinkesfi";

            case "hakyolcusunundusturlari":
                return "hakyolcusunundusturlari";

        }
        return "empty";
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * If a regular file already sits at the path, it is not a directory and mkdirs fails, so the
     * result is false.
     */
    private static boolean ensureDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        } else if (dir.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * The result is true only if the root ends up as a directory and the .nomedia marker exists
     * afterwards.
     */
    public static boolean createMediaRoot(Context context) {
        String mediaRoot = getBasePath(context);
        if (mediaRoot == null) {
            return false;
        }
        File rootFile = new File(mediaRoot);
        if (rootFile.exists() && rootFile.isDirectory()) {
            return createNoMediaFile(mediaRoot);
        } else {
            if (rootFile.mkdirs()) {
                return createNoMediaFile(mediaRoot);
            }
        }
        return false;
    }

    /**
     * Returns true early when the stored location already equals the new one or the current root
     * does not exist. Otherwise it copies the tree and then deletes the old one; if copying fails,
     * the old tree is left in place. The stored location is not changed here, so getBasePath keeps
     * resolving to the old root until the new location is saved.
     */
    public static boolean moveAppFiles(Context context, String newBaseLocation) {
        PreferenceStore settings = PreferenceStore.getInstance(context);

        if (settings.getAppLocation().equals(newBaseLocation)) {
            return true;
        }
        String currentBase = StorageUtils.getBasePath(context);
        if (currentBase == null) {
            return false;
        }
        File currentBaseFile = new File(currentBase);
        // The new root takes the same fixed subfolder name that getBasePath appends.
        File newBaseFile = new File(newBaseLocation, "meviza/");
        if (!currentBaseFile.exists()) {
            return true;
        }
        if (!newBaseFile.exists()) {
            if (!newBaseFile.mkdirs()) {
                return false;
            }
        }
        try {
            copyDirectory(currentBaseFile, newBaseFile);
            deleteRecursively(currentBaseFile);
        } catch (IOException ioe) {
            AppLogger.logException(ioe, "error moving app files");
            return false;
        }
        return true;
    }

    /**
     * An empty .nomedia file tells Android's media scanner to skip the folder. The method returns
     * true if the marker already exists or createNewFile made it, and false on IOException.
     */
    private static boolean createNoMediaFile(String basePath) {
        File noMediaFile = new File(basePath + "/.nomedia");
        if (noMediaFile.exists()) {
            return true;
        } else {
            try {
                return noMediaFile.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
    }

}
