/*
 * A LinearLayout that inflates the header_list layout, adds it as a child, and forwards clicks on
 * the header image, the insurance text and the add button to a single OnHeaderClickListener set
 * through initHeaderListener. setHeaderHeight turns a pull distance into layout sizes. The spacer
 * view mSpring takes the distance, and the container grows by the same amount above a baseline
 * height captured on the first call. The progress bar receives the distance as its progress.
 * setIsLogin shows or hides the logged-in section.
 */
package cn.zalsazo.baoxianguanjia.view.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.baoxianguanjia.R;

public class HeadereView extends LinearLayout {
    //头布局动画
    public static final int STATE_NORMAL = 1;//正常
    public static final int STATE_READY = 2;//刷新前
    public static final int STATE_REFRESH = 3;//刷新后
    public static final int STATE_UP = 4;//上拉到指定距离

    private static String TAG = "HeaderView";

    private CustomProgressBar progressBar;
    //初始化高度,使用去计算后面高度
    private int height;
    //头布局
    private LinearLayout mContainer;
    //回退头布局
    private LinearLayout mSpring;
    private ImageView mHeaderImage,btn_add;
    private TextView our_insurance;
    private OnHeaderClickListener onClick;
    private LinearLayout logined_show;
    /**
     * True until setHeaderHeight has captured the baseline.
     */
    private boolean isFirst=true;
    private FrameLayout header_container;

    private Context context;

    public HeadereView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public HeadereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    @SuppressLint("NewApi")
    public HeadereView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }



    /**
     * Every constructor ends here. The listeners check onClick at click time, so clicks before
     * initHeaderListener are ignored.
     */
    private void initView(Context context) {
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.header_list, null);
        header_container= (FrameLayout) mContainer.findViewById(R.id.header_container);
        logined_show= (LinearLayout) mContainer.findViewById(R.id.login_show);
        mSpring = (LinearLayout) mContainer.findViewById(R.id.spring);
        our_insurance= (TextView) mContainer.findViewById(R.id.our_insurance);
        addView(mContainer, params);
        
        mHeaderImage = (ImageView) mContainer.findViewById(R.id.header_view1);
        progressBar = (CustomProgressBar) mContainer.findViewById(R.id.progress);
        mHeaderImage.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(onClick!=null)
        		{
        			onClick.onImgClick();
        		}
        	}
		});
        our_insurance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		if(onClick!=null)
        		{
        			onClick.onTextClick();
        		}
			}
		});
        mContainer.findViewById(R.id.ibtn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		if(onClick!=null)
        		{
        			onClick.onAddClick();
        		}
			}
		});
    }

    /**
     * Header ImageBtn 监听器
     */
    public interface OnHeaderClickListener {
        public void onImgClick();
        public void onTextClick();
        public void onAddClick();
    }

    /**
     * editable header 刷新监听器
     *
     */
    public interface onRefreshHeaderListener {
        public void hideHeader();

        public void showHeader();
    }

    public void setState(int state) {

    }

    /**
     * Replaces any earlier listener; passing null turns all three click forwards off.
     */
    public void initHeaderListener(OnHeaderClickListener onClick) {
        this.onClick = onClick;

    }

    /**
     * 设置头部是否是登录状态
     */
    public void setIsLogin(boolean isLogin)
    {
        if(isLogin)
        {
            logined_show.setVisibility(View.VISIBLE);
        }else{
            logined_show.setVisibility(View.GONE);
        }
    }


    /**
     * 设置当前Header 高度
     */
    public void setHeaderHeight(int height) {
        // getHeight() is 0 before the view is laid out, so the first call should come after
        // layout, or the baseline stays 0.
        if(isFirst){
            this.height=getHeight();
            isFirst=false;
        }
        int h=0;
        // Negative distances clamp to 0, so the container never shrinks below the baseline.
        if(height<h)
        {
            height=h;
        }
        LayoutParams params = (LayoutParams) mSpring.getLayoutParams();
        params.height = height;
        mSpring.setLayoutParams(params);

        LayoutParams ll = (LayoutParams) mContainer.getLayoutParams();
        // Example: a baseline of 300 px and a height of 50 give a spacer of 50 and a container of
        // 350; a height of -20 becomes 0 and the container returns to 300.
        ll.height = this.height + height;

        mContainer.setLayoutParams(ll);

        // The progress bar gets the clamped distance in the same pixel units.
        progressBar.setProgress(height);
    }


    /**
     * 获取Header高度
     */
    public int getHeaderHeight() {
        // Returns the spacer's height, which is the last clamped pull distance once
        // setHeaderHeight has run.
        return mSpring.getLayoutParams().height;
    }

    /**
     * 获取没回退之前的headerHeight高度
     */
    public int getDufaulHeight() {
        // The measured height at call time, not the baseline stored in height.
        return getHeight();
    }

    public int getShowHeaderHeight() {
        return mContainer.getHeight();
    }

    /**
     * 提供外部调用头布局 实现自由定制
     */
    public View getHeader() {
        return mHeaderImage;
    }

    /**
     * 获取整个Header布局
     */
    public View getMainLayout() {
        return mContainer;
    }


    /**
     * 最大阈值
     */
    public static final int MAX_TOP = 200;

    /**
     * Converts dp to pixels, rounding to the nearest value by adding 0.5 before truncating: 3 dp
     * at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
