package cn.zalsazo.baoxianguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Row of a list whose leading view (the first child of its content, e.g. a checkbox) slides in
 * when the row is opened and out when it is closed.
 */
public class RecyclerSlideLayout extends FrameLayout {

    private static final int DURATION = 200;

    public RecyclerSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContent() {
        return getChildAt(0);
    }

    private View getSlideView() {
        return ((ViewGroup) getContent()).getChildAt(0);
    }

    /**
     * Shows the leading view at once.
     */
    public void open() {
        getContent().animate().cancel();
        getContent().setTranslationX(0);
        getSlideView().setVisibility(VISIBLE);
    }

    /**
     * Hides the leading view at once.
     */
    public void close() {
        getContent().animate().cancel();
        getContent().setTranslationX(0);
        getSlideView().setVisibility(GONE);
    }

    /**
     * Shows the leading view, sliding the row in from the left by its width.
     */
    public void openAnimation() {
        View slideView = getSlideView();
        slideView.setVisibility(VISIBLE);
        slideView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        getContent().setTranslationX(-slideView.getMeasuredWidth());
        getContent().animate().translationX(0).setDuration(DURATION).start();
    }

    /**
     * Slides the row left by the leading view's width, then hides that view.
     */
    public void closeAnimation() {
        final View slideView = getSlideView();
        getContent().animate().translationX(-slideView.getWidth()).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        slideView.setVisibility(GONE);
                        getContent().setTranslationX(0);
                    }
                }).start();
    }
}
