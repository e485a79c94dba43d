/*
 * Draws a single string centered in its bounds, configured from the custom_text, custom_textColor
 * and custom_textSize XML attributes. The constructor reads these into a Paint and measures the
 * text once. onMeasure uses that measured size for wrap_content, and onDraw recomputes the
 * centering from the final size.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.zalsazo.baoxianguanjia.R;

/**
 * 居中绘制文本的自定义View
 * 
 *
 */
public class CustomTextview extends View {
	/**
	 * 文本
	 */
	protected String mText;

	/**
	 * 文本颜色
	 */
	protected int mTextColor;

	/**
	 * 文本大小
	 */
	protected int mTextSize;

	protected Paint mPaint;
	protected Rect mTargetRect;

	public CustomTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTextview);
		// Only attributes present in the layout are visited, so an absent color or size attribute
		// leaves its field at 0.
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);

			switch (attr) {
			case R.styleable.CustomTextview_custom_text:
				mText = a.getString(attr);
				break;

			case R.styleable.CustomTextview_custom_textColor:
				// 默认白色
				mTextColor = a.getColor(attr, Color.WHITE);
				break;

			case R.styleable.CustomTextview_custom_textSize:
				// 默认10px
				mTextSize = a.getDimensionPixelSize(attr, 10);
				break;
			}
		}

		a.recycle();

		// 获得绘制文本的宽和高
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		mTargetRect = new Rect();
		// mText.length() is read here, so custom_text must be set in the layout.
		mPaint.getTextBounds(mText, 0, mText.length(), mTargetRect);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 计算宽度
		int width = 0;
		int height = 0;
		// UNSPECIFIED matches neither case in either switch and leaves that dimension at 0.
		// AT_MOST ignores the given limit and uses padding plus the text bounds.
		switch (widthMode) {
		// match_parent
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		// wrap_content
		case MeasureSpec.AT_MOST:
			width = getPaddingLeft() + getPaddingRight() + mTargetRect.width();
			break;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// 计算高度
		switch (heightMode) {
		// match_parent
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		// wrap_content
		case MeasureSpec.AT_MOST:
			height = getPaddingBottom() + getPaddingTop() + mTargetRect.height();
			break;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mTargetRect.set(0, 0, getWidth(), getHeight());// 居中绘制
		FontMetricsInt fm = mPaint.getFontMetricsInt();
		
		// Centers the font box vertically. With height 100, fm.top -30 and fm.bottom 8, baseline =
		// 0 + 50 - 19 + 30 = 61.
		int baseline = mTargetRect.top + (mTargetRect.bottom - mTargetRect.top)/2 - 
				(fm.bottom - fm.top)/2 - fm.top;

		// 在画布上绘制文本
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawText(mText, mTargetRect.centerX(), baseline, mPaint);
	}
}
