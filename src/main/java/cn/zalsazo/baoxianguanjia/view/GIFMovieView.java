/*
 * Plays a GIF decoded with android.graphics.Movie, drawing it in place of the ImageView content.
 * show decodes the stream; onDraw then draws the current frame and invalidates itself, which keeps
 * redrawing until clear() drops the movie. Frame time comes from the uptime clock taken modulo the
 * movie duration, and setScale fits the frame to the container size captured on the first measure.
 */
package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.InputStream;

public class GIFMovieView extends ImageView implements View.OnClickListener{

	private Movie mMovie;
	private long mMovieStart;
	private boolean isFitXY = false;
	private int mImageWidth, mImageHeight;
	private Context mContext;
	private int mContainerWidth;
	private int mContainerHeight;
	/**
	 * True until the first onMeasure, which records the container size; later measures do not
	 * update it.
	 */
	private boolean once = true;

	public GIFMovieView(Context context) {
		super(context);
		mContext = context;
	}

	public GIFMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GIFMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 设置缩放方式
	 * 
	 * @param isxy
	 *            是否缩放至容纳大小
	 */
	public void setScaleType(boolean isxy) {
		isFitXY = isxy;
	}

	public void clear() {
		mMovie = null;
	}

	/**
	 * @param inputStream
	 *            gif数据的输入流
	 */
	public boolean show(InputStream inputStream) {
		if(inputStream == null){
			return false;
		}
		// A software layer is set before decoding, because Movie frames are drawn on this view's
		// canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mMovie = Movie.decodeStream(inputStream);
		if (mMovie != null) {
			mImageWidth = mMovie.width();
			mImageHeight = mMovie.height();
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (once) {
			mContainerWidth = MeasureSpec.getSize(widthMeasureSpec);
			mContainerHeight = MeasureSpec.getSize(heightMeasureSpec);
			once = false;
		}
	}

	/**
	 * 失效view，并且更新UI
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) { // 如果没有动画,屏蔽该view,显示正常的UI
			super.onDraw(canvas);
		} else {// 如果有动画,播放动画
			playMovie(canvas);
			// Invalidating from onDraw schedules the next frame, so the animation runs as long as
			// mMovie is set.
			invalidate(); // 失效view，并且更新UI
		}
	}

	/**
	 * 播放动画
	 * 
	 * @param canvas
	 */
	private boolean playMovie(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// 第一次播放mMovieStart为0,需要赋值为now
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}
		// 获取动画持续的时间
		int duration = mMovie.duration();

		if (duration == 0) {
			// A movie that reports zero duration plays on a 1000 ms cycle, which also avoids a
			// modulo by zero.
			duration = 1000; // 指定时间
		}
		// 与当前时间取模，得到本次播放持续的时间
		int relTime = (int) ((now - mMovieStart) % duration);
		// 设置动画要显示的帧即时间点
		mMovie.setTime(relTime);

		setScale(canvas);
		// After a full cycle the start is cleared, so the next draw restarts at frame time 0.
		if ((now - mMovieStart) >= duration) {
			mMovieStart = 0;
			return true;
		}
		return false;
	}

	private void setScale(Canvas canvas) {
		// If Utils.dip2px turns a 100x50 GIF into 200x100 and the container is 300x400, nothing is
		// clamped and both scales are 2; without isFitXY, any clamped side keeps the aspect ratio.
		float movie_height = Utils.dip2px(mContext, mImageHeight);
		float movie_width = Utils.dip2px(mContext, mImageWidth);
		float new_movie_height = movie_height;
		float new_movie_width = movie_width;
		float movie_ratio = movie_width / movie_height;
		if (new_movie_width > mContainerWidth) {
			new_movie_width = mContainerWidth;
			if (!isFitXY) {
				new_movie_height = new_movie_width / movie_ratio;
			}
		}
		if (new_movie_height > mContainerHeight) {
			new_movie_height = mContainerHeight;
			if (!isFitXY) {
				new_movie_width = new_movie_height * movie_ratio;
			}
		}

		float scale_x = new_movie_width / mImageWidth;
		float scale_y = new_movie_height / mImageHeight;
		float x = 0f, y = 0f;
		if (scale_x != 0 && mContainerWidth > new_movie_width) {
			// 当宽度缩放到容纳大小，水平居中显示
			x = ((mContainerWidth - mImageWidth * scale_x) / 2f) / scale_x;
		}
		canvas.scale(scale_x, scale_y);
		mMovie.draw(canvas, x, y);
	}
	
	@Override
	public void onClick(View view) {
		
	}
}
