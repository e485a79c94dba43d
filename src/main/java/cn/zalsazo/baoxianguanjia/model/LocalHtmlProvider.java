/*
 * Serves files from the download directory through content URIs, read-only. openFile accepts only
 * paths that begin with PREFIX, maps the rest of the path onto FileUtils.DOWNLOAD_BASE, and
 * refuses any path that resolves outside that directory. getType guesses the MIME type from the
 * file extension, and query, insert, delete and update do nothing.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地H5页面：content://cn.zalsazo.ybx.localhtmlprovider/sdcard/YiBaoXian/download/... (DataManager.HTML_DATA)
 * 读取下载目录 FileUtils.DOWNLOAD_BASE 下的文件，只读
 */
public class LocalHtmlProvider extends ContentProvider {

    private static final String PREFIX = "/sdcard/YiBaoXian/download/";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        // A URI with no path, or with a different prefix, is reported as not found.
        if (path == null || !path.startsWith(PREFIX)) {
            throw new FileNotFoundException(uri.toString());
        }
        File root = new File(FileUtils.DOWNLOAD_BASE);
        File file = new File(root, path.substring(PREFIX.length()));
        try {
            // 不允许用 ".." 读到下载目录以外的文件
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // A path that cannot be canonicalized is also treated as not found.
            throw new FileNotFoundException(uri.toString());
        }
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Example: a URI ending in .html yields text/html, while an unknown or missing extension
        // gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No table data is offered, so queries return null and the write methods change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
