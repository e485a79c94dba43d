/*
 * Tracks one image's upload state, with ordering that puts smaller oneORtwo values first.
 */
package cn.zalsazo.baoxianguanjia.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * @Description 上传图片信息实体
 */
public class UploadImageInfo implements Comparable {
    public String localPath;
    public String remoteUrl;
    public Uri uri;
    public int oneORtwo;//用来排序, 主险排前
    public boolean isUploading = false;
    public boolean isUploadSuccess = false;
    public Bitmap bitmap;

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (another instanceof UploadImageInfo) {
            UploadImageInfo info = (UploadImageInfo) another;
            if (oneORtwo < info.oneORtwo) {
                result = -1;
            } else if (oneORtwo > info.oneORtwo) {
                result = 1;
            }
        }
        return result;
    }
}
