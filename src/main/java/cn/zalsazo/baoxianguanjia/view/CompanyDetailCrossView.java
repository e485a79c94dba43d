/*
 * Draws one bitmap resource twice, centered in the view, to form a cross. The first copy is
 * flipped vertically and stretched to the view height; the second goes through a rotation and a
 * horizontal scale. Every onDraw builds both transformed bitmaps from mSrcBitmap with the shared
 * mMatrix, so the second transform depends on what the first left in the matrix.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;

public class CompanyDetailCrossView extends View {
    private Paint mPaint = new Paint();
    private Rect mSrcBounds;
    private Rect mDestBounds;
    private Bitmap mSrcBitmap;
    private Bitmap mDestBitmap;
    private Matrix mMatrix;

    public CompanyDetailCrossView(Context context) {
        this(context, null);
    }

    public CompanyDetailCrossView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompanyDetailCrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);
        mMatrix = new Matrix();
        mSrcBounds = new Rect();
        mDestBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width, height;
        int offsetX, offsetY;

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        int bitmapWidth = mSrcBitmap.getWidth();
        int bitmapHeight = mSrcBitmap.getHeight();
        // The reset starts the first transform from identity. Scaling x by 1 and y by
        // -height/bitmapHeight keeps the source width, flips the image vertically and makes it as
        // tall as the view.
        mMatrix.reset();
        mMatrix.postScale(1, -height / bitmapHeight);
        mDestBitmap = Bitmap.createBitmap(mSrcBitmap, 0, 0, bitmapWidth, bitmapHeight, mMatrix, true);
        bitmapWidth = mDestBitmap.getWidth();
        // The offsets are halved to center the bitmap. For a 4x20 source in a 200x100 view, the
        // first bitmap is 4x100 and is drawn at (98, 0).
        offsetX = (int) (width - bitmapWidth);
        bitmapHeight = mDestBitmap.getHeight();
        offsetY = (int) (height - bitmapHeight);

        mSrcBounds.set(0, 0, bitmapWidth, bitmapHeight);
        mDestBounds.set(offsetX / 2, offsetY / 2, offsetX / 2 + bitmapWidth,
                offsetY / 2 + bitmapHeight);

        canvas.drawBitmap(mDestBitmap, offsetX / 2, offsetY / 2, mPaint);

        bitmapWidth = mSrcBitmap.getWidth();
        bitmapHeight = mSrcBitmap.getHeight();
        // There is no reset here, so the rotation and then the x scale by -bitmapWidth/width are
        // appended after the earlier flip-and-stretch. createBitmap sizes the result from the
        // absolute extent of the whole mapped source.
        mMatrix.postRotate(90);
        mMatrix.postScale(-bitmapWidth / width, 1);
        mDestBitmap = Bitmap.createBitmap(mSrcBitmap, 0, 0, bitmapWidth, bitmapHeight, mMatrix, true);
        bitmapWidth = mDestBitmap.getWidth();
        bitmapHeight = mDestBitmap.getHeight();

        offsetX = (int) (width - bitmapWidth);
        offsetY = (int) (height - bitmapHeight);
        mDestBounds.set(offsetX / 2, offsetY / 2, offsetX / 2 + bitmapWidth,
                offsetY / 2 + bitmapHeight);
        canvas.drawBitmap(mDestBitmap, offsetX / 2, offsetY / 2, mPaint);
    }
}
