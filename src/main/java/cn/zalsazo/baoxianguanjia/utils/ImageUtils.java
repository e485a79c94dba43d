/*
 * Static helpers that load Android bitmaps at bounded sizes, transform them (scale, rotate, crop),
 * save them as JPEG files or Base64 PNG text, and show them in ImageViews. The verification-code
 * image is fetched through Universal Image Loader. The decoders use two passes. The first pass
 * reads only the dimensions with inJustDecodeBounds. The second either upscales the full image
 * with a Matrix or decodes with a computed inSampleSize. Several helpers catch OutOfMemoryError
 * and then return null or the unchanged input, so callers must handle both outcomes.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static final String GET_PIC_CODE = "/util/image";// 获取网络环境图片验证码
    private final static String TAG = "BXDD/ImageUtils";

    /**
     * Base address for showVerifyCode, which appends the phone number as a query parameter.
     */
    private final static String IMGURL = "http://www.insurance-service.example//util/image";

    private ImageUtils() {
    }

    /**
     * 根据指定的资源和大小来获取图片，避免内存溢出。
     * 先只读取图片的宽度和高度，再根据比例放大或按取样比例压缩解析。
     *
     * @param resId      图片资源id
     * @param width      指定输出图像的宽度
     * @param height     指定输出图像的高度
     * @param enlargeSrc 原图较小时是否放大
     * @return 生成的图片，内存溢出时返回null
     */
    public static Bitmap avoidOOM(Context context, int resId, int width, int height, boolean enlargeSrc) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 不去真的解析图片，只是获取图片的头部信息，包含宽度和高度
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no bitmap but fills outWidth and
            // outHeight.
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            // 得到图像的宽度和高度
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // Upscaling happens only when the target is at least as large in both dimensions and
            // enlargeSrc is true. The larger of the two ratios is used, so the result covers the
            // target box and can overshoot one side. Example: a 100x50 image with a 300x200 target
            // gives ratios 3 and 4, so the scale is 4 and the result is 400x200.
            if (width >= imageWidth && height >= imageHeight && enlargeSrc) {
                float scale;
                if ((float) height / (float) imageHeight > (float) width / (float) imageWidth) {
                    scale = (float) height / (float) imageHeight;
                } else {
                    scale = (float) width / (float) imageWidth;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Decodes at full size first and then makes a scaled copy, so both bitmaps are in
                // memory at once.
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                return bitmap;
            } else {
                // 包含图像的真实数据
                // 计算出取样比例
                int widthScale = Math.round((float) imageWidth / (float) width);
                int heightScale = Math.round((float) imageHeight / (float) height);
                // 设置取样比例，数字越大，图像被缩放得越小
                options.inSampleSize = widthScale < heightScale ? widthScale : heightScale;
                // Must be cleared, or the next decode would again return only bounds and no
                // bitmap.
                options.inJustDecodeBounds = false;

                // 创建出缩略图
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
                return bitmap;
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the file does not exist. Unlike avoidOOM, this method does not catch
     * OutOfMemoryError. It upscales only when the image is strictly smaller than the target in
     * both dimensions, so an image exactly the target size takes the sampling path with a sample
     * of 1.
     */
    public static Bitmap decodeFromFile(Context context, String filePath, int width, int height, boolean enlargeSrc) {
        Bitmap result = null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        if (imageHeight < height && imageWidth < width && enlargeSrc) {
            float scale;
            if ((float) height / (float) imageHeight > (float) width / (float) imageWidth) {
                scale = (float) height / (float) imageHeight;
            } else {
                scale = (float) width / (float) imageWidth;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bitmap;
        } else {
            // 包含图像的真实数据
            // 计算出取样比例
            int widthScale = Math.round((float) imageWidth / (float) width);
            int heightScale = Math.round((float) imageHeight / (float) height);
            // 设置取样比例，数字越大，图像被缩放得越小
            options.inSampleSize = widthScale < heightScale ? widthScale : heightScale;
            // A ratio under 0.5 rounds to 0. Example: a 100x100 image for a 400x400 target gives
            // 0.25→0, so the sample is clamped to 1.
            options.inSampleSize = options.inSampleSize <= 0 ? 1 : options.inSampleSize;
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeFile(filePath, options);
        }
        return result;
    }

    /**
     * Decodes from a descriptor, using the screen's pixel size as the target. Sampling applies
     * only when the image exceeds the screen in either dimension. Example: 4000x3000 on a
     * 1080x1920 screen gives 3.70→4 and 1.56→2, so the sample is 2. Only the second decode is
     * guarded, and an OutOfMemoryError there returns null.
     */
    public static Bitmap decodeFromFileDescriptor(Context c, FileDescriptor mFileDescriptor) {
        Bitmap result = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        float screenWidth = getScreenInfo(c).widthPixels;
        float screenHeight = getScreenInfo(c).heightPixels;
        // 计算出取样比例，参数specksize参数,1表示原型，2表示1/2 宽高,4:1/4 宽高,8,1/8宽高
        int specksize = 1;
        if (imageWidth > screenWidth || imageHeight > screenHeight) {
            // 包含图像的真实数据
            // 计算出取样比例
            int widthScale = Math.round((float) imageWidth / screenWidth);
            int heightScale = Math.round((float) imageHeight / screenHeight);
            // 设置取样比例，数字越大，图像被缩放得越小
            specksize = widthScale < heightScale ? widthScale : heightScale;
        }
        options.inSampleSize = specksize;
        options.inJustDecodeBounds = false;// 真正解析bitmap
        try {
            result = BitmapFactory.decodeFileDescriptor(mFileDescriptor, null, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "shit out of memory!!!");
        }

        return result;
    }

    /**
     * Reports the pixel metrics of the default display through the window manager.
     */
    public static DisplayMetrics getScreenInfo(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }


    /**
     * 读取照片并且判断照片的旋转角度，以保证读取出来的照片是竖直。
     *
     * @param imagePath 照片的路径
     * @return
     */
    public static int readPictureDegree(String imagePath) {
        // Only the 90, 180 and 270 rotation tags map to an angle. Normal, missing, mirrored or
        // transposed orientations give 0, and so does an IOException while reading the EXIF data.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // 读取图片中相机方向信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }


    /**
     * 根据传递进来的宽度和高度调整图片的大小到新的宽度和高度。
     * 为了防止出现内存溢出的情况。一般情况下不建议进行扩大图片的操作，应该不会用到的。
     *
     * @param bitmap 要进行扩大的图片
     * @param width  新的宽度
     * @param height 新的高度
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {

        // Scales x and y independently, so the aspect ratio is not kept. Example: 200x100 to
        // 100x100 uses scales 0.5 and 1.0. A null input returns null, and an OutOfMemoryError
        // returns the original bitmap.
        if (bitmap != null) {
            try {
                float scaleWidth = width / bitmap.getWidth();
                float scaleHeight = height / bitmap.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            } catch (OutOfMemoryError ex) {
                LogUtils.i(TAG, "挂了，内存溢出了");
            }
        }
        return bitmap;
    }

    /**
     * The bitmap must not be null. createBitmap sizes the result to the rotated bounds, so 90 or
     * 270 degrees swaps width and height. An OutOfMemoryError returns the input unrotated.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

        Bitmap returnBm = bitmap;
        try {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            System.out.println("angle2=" + angle);
            // 创建新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            LogUtils.i(TAG, "挂了，内存溢出了");
        }
        return returnBm;

    }

    /**
     * Returns the full written path on success, or an empty string on any exception. Quality is
     * the JPEG setting from 0 to 100. The close in finally also covers a failed write, and closing
     * an already closed FileOutputStream has no effect.
     */
    public static String saveImage(Bitmap bitmap, String file, String fileName, int bitmapQuality) {

        FileUtils.getImageFolder(file);
        file += "/" + fileName;
        String result = "";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            result = file;
        } catch (Exception e) {
            result = "";
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Takes a region whose width is the shorter side, offset so the longer side is centered, with
     * height equal to width×allowScale. Example: 400x300 with allowScale 1 gives a 300x300 region
     * at (50,0). y + newHeight must stay within the source, or createBitmap throws
     * IllegalArgumentException, which is not caught here.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float allowScale) {
        Bitmap bitmapCrop = bitmap;
        if (bitmap != null) {
            try {
                // 获取这个图片的宽和高
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // 定义预转换成的图片的宽度和高度
                int newWidth = width > height ? height : width;
                int newHeight = (int) (newWidth * allowScale);
                int x = width > height ? (width - height) / 2 : 0;
                int y = height > width ? (height - width) / 2 : 0;
                bitmapCrop = Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight, null, false);
            } catch (OutOfMemoryError ex) {
                LogUtils.i(TAG, "挂了，内存溢出了");
            }
        }
        return bitmapCrop;
    }

    /**
     * After recycle the bitmap must not be drawn or read. System.gc only requests a collection.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * PNG is lossless, so the compressor ignores bitmapQuality. Base64.DEFAULT inserts line
     * breaks, and stringToBitmap's DEFAULT decoding accepts them.
     */
    public static String bitmapToString(Bitmap bitmap, int bitmapQuality) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Returns null for null or empty input, for invalid Base64 (the exception is caught), and for
     * bytes that do not decode to an image.
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(string, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    /**
     * A null view is ignored. A null bitmap shows defaultRes instead.
     */
    public static void showImage(ImageView picContainIv, Bitmap bitmap, int defaultRes) {
        if (picContainIv == null) {
            return;
        }

        if (bitmap != null) {
            picContainIv.setImageBitmap(bitmap);
        } else {
            picContainIv.setImageResource(defaultRes);
        }
    }

    /**
     * ImageLoader must have been initialized with a configuration before this call. loginPhone is
     * appended as the username value exactly as given.
     */
    public static void showVerifyCode(ImageView picContainIv, String loginPhone) {
        ImageLoader imagerLoader = ImageLoader.getInstance();
        String url = IMGURL + "?username=" + loginPhone;
        imagerLoader.displayImage(url, picContainIv);
    }
}
