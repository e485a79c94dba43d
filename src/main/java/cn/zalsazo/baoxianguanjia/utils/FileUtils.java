package cn.zalsazo.baoxianguanjia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡目录与文件读写. Everything lives under <external storage>/YiBaoXian; the download/data and
 * web_html folders are the ones DataManager.HTML_DATA / HTML_LOCAL serve.
 */
public class FileUtils {

    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/YiBaoXian";

    /** 下载根目录 */
    public static final String DOWNLOAD_BASE = ROOT + "/download";
    /** 启动数据包 (version.config, <pkg>/...) */
    public static final String DOWNLOAD_LOCDATA = DOWNLOAD_BASE + "/data";
    /** 安装包 */
    public static final String DOWNLOAD_APK = DOWNLOAD_BASE + "/apk";
    /** 本地H5包 */
    public static final String LOCAL_HTML_ROOT = ROOT + "/web_html";
    /** 崩溃日志 */
    public static final String LOG_SAVEPATH = ROOT + "/log";
    /** 统计日志 */
    public static final String LOG_STATISTICS = ROOT + "/statistics";
    /** 账户数据 (头像等) */
    public static final String ACCOUNT_DATA = ROOT + "/account";
    /** 保单数据 */
    public static final String POLICY_DATA = ROOT + "/policy";
    /** 用户保存的图片 */
    public static final String IMGGE_SAVE = ROOT + "/Image/SAVE";
    /** 待上传的照片 */
    public static final String UPLOAD_IMAGE_PATH = ROOT + "/Image/UPLOAD";

    private FileUtils() {
    }

    /**
     * Whole file as UTF-8 text; "" when it is missing or unreadable.
     */
    public static String File2String(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return File2String(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the stream to the end as UTF-8 and closes it; "" on error.
     */
    public static String File2String(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces dir/name with content (UTF-8), creating dir. False on error or null content.
     */
    public static boolean writeToSDCard(String dir, String name, String content) {
        if (content == null) {
            return false;
        }
        return writeBytes(new File(getImageFolder(dir), name), getBytes(content));
    }

    /**
     * Deletes dir and everything under it.
     */
    public static void deleteAll(String dir) {
        deleteFile(new File(dir));
    }

    public static boolean delFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * A new, unused jpg path under UPLOAD_IMAGE_PATH (the folder is created).
     */
    public static String getImagePath() {
        getImageFolder(UPLOAD_IMAGE_PATH);
        return UPLOAD_IMAGE_PATH + "/IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates the folder if needed and returns it.
     */
    public static File getImageFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Writes bytes to path; the file, or null on error.
     */
    public static File getFileFromBytes(byte[] bytes, String path) {
        File file = new File(path);
        getImageFolder(file.getParent());
        return writeBytes(file, bytes) ? file : null;
    }

    /**
     * File path for a file:// or content:// Uri (gallery picks); null if it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    private static boolean writeBytes(File file, byte[] bytes) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static byte[] getBytes(String content) {
        try {
            return content.getBytes("UTF-8");
        } catch (Exception e) {
            return content.getBytes();
        }
    }
}
