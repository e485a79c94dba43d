/*
 * Draws a bar chart from a list of Bar objects, which are read on every draw and touch.
 * setBarLists replaces the list and redraws. onDraw splits the inner width into equal columns and
 * reserves one text band above the bars and one below them. onTouchEvent maps the x of a tap to a
 * column index with the same column width and passes it to the listener.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart: one column per Bar, in list order. Each bar's height is its ratio of the chart
 * height, with its topText above it and its bootomText under the base line. Tapping a column
 * reports its list position.
 */
public class CustomerChartView extends View {

    /**
     * Holds the caller's list itself rather than a copy, so changes made to that list show on the
     * next draw.
     */
    private List<Bar> mBars = new ArrayList<Bar>();
    private OnItemClickListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTextSize;
    private float mTextGap;

    public CustomerChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 11sp text size and a 4dp gap are converted once; together they size the text bands
        // above and below the bars.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        mTextGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarLists(List<Bar> bars) {
        mBars = bars;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Each column gets an equal share of the inner width, e.g. width 400 with no padding and 4
     * bars gives columns of 100.
     */
    private float getColumnWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mBars.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBars.isEmpty()) {
            return;
        }
        float textHeight = mTextSize + mTextGap;
        // The base line sits one text band above the bottom padding, leaving room for the bottom
        // labels.
        float baseLine = getHeight() - getPaddingBottom() - textHeight;
        float chartTop = getPaddingTop() + textHeight;
        float chartHeight = baseLine - chartTop;
        float columnWidth = getColumnWidth();
        // Each bar is half as wide as its column and centred in it, so neighbouring bars are
        // separated by half a column.
        float barWidth = columnWidth / 2;

        for (int i = 0; i < mBars.size(); i++) {
            Bar bar = mBars.get(i);
            float centerX = getPaddingLeft() + columnWidth * i + columnWidth / 2;
            // The ratio is capped at 1 so a bar never rises into the top label band, e.g.
            // chartHeight 200 and ratio 0.25 put the top 50 above the base line.
            float top = baseLine - chartHeight * Math.min(bar.ratio, 1f);

            mPaint.setColor(bar.color);
            canvas.drawRect(centerX - barWidth / 2, top, centerX + barWidth / 2, baseLine, mPaint);

            mPaint.setColor(Color.parseColor("#666666"));
            canvas.drawText(bar.topText, centerX, top - mTextGap, mPaint);
            // The text baseline is lifted by the paint's descent so that descenders end at the
            // bottom of the reserved band.
            canvas.drawText(bar.bootomText, centerX, baseLine + textHeight - mPaint.descent(), mPaint);
        }

        // The axis line is drawn after the bars so it lies over their bottom edges.
        mPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawLine(getPaddingLeft(), baseLine, getWidth() - getPaddingRight(), baseLine, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN is required for this view to receive the matching
                // ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                if (!mBars.isEmpty() && mListener != null) {
                    // Truncates toward zero, e.g. x = 250 with no padding and columns of 100 gives
                    // position 2; the range check drops taps in the padding.
                    int position = (int) ((event.getX() - getPaddingLeft()) / getColumnWidth());
                    if (position >= 0 && position < mBars.size()) {
                        mListener.OnCLick(position);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * One column of the chart.
     */
    public class Bar {
        public int index;
        /** bar height as a share of the chart height, 0..1 */
        public float ratio;
        public int color;
        public String bootomText;
        public String topText;

        public Bar(int index, float ratio, int color, String bootomText, String topText) {
            this.index = index;
            this.ratio = ratio;
            this.color = color;
            this.bootomText = bootomText;
            this.topText = topText;
        }
    }

    public interface OnItemClickListener {
        void OnCLick(int position);
    }
}
