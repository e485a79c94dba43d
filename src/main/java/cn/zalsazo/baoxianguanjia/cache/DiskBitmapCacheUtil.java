package cn.zalsazo.baoxianguanjia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads local bitmaps with a memory cache. A path starting with "/" is a file (e.g. a downloaded
 * start-up package); any other path is read from assets (e.g. "localIcons/x.png").
 */
public class DiskBitmapCacheUtil {

    private static DiskBitmapCacheUtil instance;
    private final LruCache<String, Bitmap> mCache;
    private final Set<LoadTask> mTasks = new HashSet<LoadTask>();

    private DiskBitmapCacheUtil() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized DiskBitmapCacheUtil getInstance() {
        if (instance == null) {
            instance = new DiskBitmapCacheUtil();
        }
        return instance;
    }

    /**
     * Decodes in the background and calls listener on the main thread (bitmap null if not found).
     * A cached bitmap is delivered at once.
     */
    public void loadBitmaps(Context context, String path, OnLoadListener listener) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            listener.onLoadListener(path, bitmap);
            return;
        }
        LoadTask task = new LoadTask(context.getApplicationContext(), path, listener);
        synchronized (mTasks) {
            mTasks.add(task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes on the calling thread and calls listener before returning.
     */
    public void loadBitmapSync(Context context, String path, OnLoadListener listener) {
        listener.onLoadListener(path, getBitmap(context, path));
    }

    /**
     * Drops pending loads; their listeners are not called.
     */
    public void cancelAllTasks() {
        synchronized (mTasks) {
            for (LoadTask task : mTasks) {
                task.cancel(false);
            }
            mTasks.clear();
        }
    }

    private Bitmap getBitmap(Context context, String path) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap == null) {
            bitmap = decode(context, path);
            if (bitmap != null) {
                mCache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            if (path.startsWith("/")) {
                return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
            }
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context mContext;
        private final String mPath;
        private final OnLoadListener mListener;

        LoadTask(Context context, String path, OnLoadListener listener) {
            mContext = context;
            mPath = path;
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmap(mContext, mPath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            synchronized (mTasks) {
                mTasks.remove(this);
            }
            mListener.onLoadListener(mPath, bitmap);
        }
    }

    public interface OnLoadListener {
        /**
         * bitmap is null when the image could not be read.
         */
        void onLoadListener(String path, Bitmap bitmap);
    }
}
