/*
 * All values are plain strings computed once when the class loads; nothing here creates the
 * folders.
 */
package util;

import java.io.File;

/**
 * Intent extra keys, preference names and the app's scratch folders. The folders lie under the
 * process's temporary directory (the app's cache on a device), so they are known without a Context;
 * the screens that use them delete them on back.
 */
public class Constants {
    /**
     * With java.io.tmpdir set to /tmp, SCRATCH is /tmp/scratch/ and TEMP_FOLDER becomes
     * /tmp/scratch/temp.
     */
    private static final String SCRATCH = System.getProperty("java.io.tmpdir") + File.separator + "scratch" + File.separator;

    /**
     * Public static and not final, like every field below, so any class can reassign them at run
     * time.
     */
    public static String EXTRA_APP_PACKAGE = "app_package";
    public static String EXTRA_APP_IMAGE = "app_image";
    public static String PREFS_NAME = "fcm_prefs";

    public static String TEMP_FOLDER = SCRATCH + "temp";
    public static String CACHE_FOLDER = SCRATCH + "cache";
    public static String AUDIO_FOLDER = SCRATCH + "audio";
    public static String VIDEO_FOLDER = SCRATCH + "video";
    public static String OUTPUT_FOLDER = SCRATCH + "output";
    public static String FRAMES_FOLDER = SCRATCH + "frames";

    public static String TEMP_DIR = SCRATCH + "tempdir";
    public static String CACHE_DIR = SCRATCH + "cachedir";
    public static String WORK_DIR = SCRATCH + "work";
    public static String EDIT_DIR = SCRATCH + "edit";
    /**
     * One level below SCRATCH, giving .../scratch/scratch.
     */
    public static String SCRATCH_DIR = SCRATCH + "scratch";
    public static String BUFFER_DIR = SCRATCH + "buffer";
    public static String STAGING_DIR = SCRATCH + "staging";

    public static String tempFilePath = SCRATCH + "convert";
    public static String APP_DIR = SCRATCH + "watermark";
}
