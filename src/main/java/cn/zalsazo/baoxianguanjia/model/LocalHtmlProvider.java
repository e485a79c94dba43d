package cn.zalsazo.baoxianguanjia.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves local html pages to WebViews: content://cn.zalsazo.ybx.localhtmlprovider/sdcard/<path>
 * reads <path> under the storage root that FileUtils' folders (YiBaoXian/...) are in
 * (DataManager.HTML_ROOT and the URLs built from it).
 */
public class LocalHtmlProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || !path.startsWith("/sdcard/") || path.contains("..")) {
            throw new FileNotFoundException(uri.toString());
        }
        File sdcard = new File(FileUtils.DOWNLOAD_BASE).getParentFile().getParentFile();
        File file = new File(sdcard, path.substring("/sdcard/".length()));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/html";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
