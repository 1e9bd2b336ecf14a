/*
 * Static constants grouped by concern: storage paths under external storage, preference keys, and
 * the request settings SRequest reads for its header, timeout and retries. ConfigPath's paths are
 * computed once, when that class first loads, from the external storage directory at that moment.
 */
package com.lorvadex.sdk;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public enum MODEL{
        WARD,CURATOR
    }

    public static class ConfigPath{
        public final static String baseUrl = "";
        public final static String baseImageUrl = "";
        public final static String DEFAULT_SDCARD = Environment
                .getExternalStorageDirectory().getAbsolutePath();
        /**
         * Ends with a separator, for example "<sdcard>/LorvaDex/Cache/Icon/", so file names can be
         * appended directly.
         */
        public final static String ICON_CACHE_PATH = DEFAULT_SDCARD
                + File.separator + "LorvaDex" + File.separator + "Cache"
                + File.separator + "Icon" + File.separator;
        /**
         * Like ICON_CACHE_PATH, ends with a separator so file names can be appended directly.
         */
        public final static String EXCEPTION_PATH = DEFAULT_SDCARD
                + File.separator + "Android" + File.separator + "data"
                + File.separator + "com.lorvadex" + File.separator
                + "Exception" + File.separator;

        /**
         * A mutable static list shared by every user of this class, with no synchronization.
         */
        public static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    }

    public static class ConfigSharedPreferences{
        public final static String LOAD_IMAGE = "load_image";
        /**
         * Not final, so these two values can be reassigned at run time.
         */
        public static String MODEL_KEY = "model_key";
        public static String MODEL = "lorvadex";
        public final static String SETTING_LOAD_IMAGE = "setting_load_image";
    }

    public static class ConfigImage{

    }

    public static class ConfigInterface{
        public final static String ACTION = "action";
        public final static String USERNAME = "username";
        public final static String PASSWORD = "password";
        public final static String MODEL = "model";
        /**
         * Timeout for each attempt: 15 × 1000 = 15000 ms.
         */
        public final static int VOLLEY_TIMEOUT_MS = 15 * 1000; // 15s
        /**
         * One retry, so a request is tried at most twice.
         */
        public final static int VOLLEY_MAX_NUM_RETRIES = 1;
        /**
         * Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so the single retry
         * waits 15000 + 15000 = 30000 ms.
         */
        public final static float VOLLEY_BACKOFF_MULTIPLIER = 1f;// default multiplier
        public final static String USERAGENT = "User-Agent";
        public final static String USERAGENT_VALUE = "oneword-appstore";
    }
}
