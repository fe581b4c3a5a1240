/*
 * Holds suffix tables, one array per file kind, and five date helpers that all go through format
 * with different patterns.
 */
package cn.cyvavia.s2_android.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lower-case file suffixes by kind, as FileIconUtil matches them, and date formatting. The date
 * helpers take a time in milliseconds as text, e.g. "1500000000000".
 */
public class FormatBean {
    /**
     * The arrays are public and static, so every caller shares the same ones.
     */
    public static String[] apps = {"exe", "bat", "msi"};
    public static String[] apks = {"apk"};
    /**
     * Suffixes are stored without the dot, e.g. jpg rather than .jpg.
     */
    public static String[] images = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static String[] videos = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "ts"};
    public static String[] musics = {"mp3", "wav", "wma", "aac", "flac", "ogg", "m4a", "amr", "ape"};
    public static String[] words = {"doc", "docx", "wps"};
    public static String[] rars = {"rar", "zip", "7z", "tar", "gz", "bz2"};
    public static String[] dxf = {"dxf", "dwg"};
    public static String[] eps = {"eps"};
    public static String[] html = {"html", "htm", "xml"};
    public static String[] pdf = {"pdf"};
    public static String[] ppt = {"ppt", "pptx"};
    public static String[] psd = {"psd"};
    public static String[] txt = {"txt", "log"};
    public static String[] xls = {"xls", "xlsx", "csv"};

    /**
     * Long.valueOf throws NumberFormatException for null or non-numeric text. The formatter uses
     * the default locale and time zone, so the same time can show differently on another device.
     */
    private static String format(String pattern, String time) {
        // A new SimpleDateFormat per call means no formatter is shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(Long.valueOf(time)));
    }

    /** "2017-07-14 10:40" */
    public static String toDate(String time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** "2017/07/14 10:40" */
    public static String toDate1(String time) {
        return format("yyyy/MM/dd HH:mm", time);
    }

    /** "2017.07", joined by callers with DayToShow */
    public static String DateToShow(String time) {
        return format("yyyy.MM", time);
    }

    /** "14" */
    public static String DayToShow(String time) {
        return format("dd", time);
    }

    /** "10:40" */
    public static String toTime(String time) {
        return format("HH:mm", time);
    }
}
