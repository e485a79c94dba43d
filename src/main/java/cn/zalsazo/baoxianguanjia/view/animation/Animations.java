/*
 * Builds arc ("flower") menu animations for the children of a ViewGroup. The constructor makes one
 * ViewPropertyAnimator per child and maps a position code to an arc span and an x/y sign.
 * startAnimationsIn spreads the children evenly along that arc at distance R from their layout
 * positions. startAnimationsOut moves them back, and AnimListener hides each one when its move
 * ends. The static helpers build rotate, translate and ValueAnimator objects and use no instance
 * state.
 */
package cn.zalsazo.baoxianguanjia.view.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class Animations {
	public static final byte RIGHT_BOTTOM = 1;
	public static final byte CENTER_BOTTOM = 2;
	public static final byte LEFT_BOTTOM = 3;
	public static final byte LEFT_CENTER = 4;
	public static final byte LEFT_TOP = 5;
	public static final byte CENTER_TOP = 6;
	public static final byte RIGHT_TOP = 7;
	public static final byte RIGHT_CENTER = 8;
	/**
	 * Distance in pixels from each child's layout position to its spread-out position.
	 */
	public final int R;
	/**
	 * Static and shared by all instances; set only by the listener in startInRotateAnimation.
	 */
	private static boolean isRunning = false;
	private double fullangle = 180;
	private byte xOri = 1;
	private byte yOri = 1;
	private ViewGroup clayout;
	/**
	 * Child count captured at construction; used to compute the angle step.
	 */
	private final int amount;
	/**
	 * Read by AnimListener when a move ends, to decide whether to hide the child.
	 */
	private boolean isOpen = false;
	private int pc;
	private static int VALUE_DELAY = 1000;
	
	/**
	 * Index-aligned with the children present at construction; children added later have no
	 * animator.
	 */
	private List<ViewPropertyAnimator> viewAnimators = new ArrayList<ViewPropertyAnimator>();



	/**
	 * 
	 * @param comlayout The parent viewGroup contains the child button which will be animated.
	 * @param poscode Indicates the position case (one of the position constants) used to run flower animations.
	 * @param radius The flower radius,which represents the distance between the parent's center and the child button view center.
	 */
	public Animations(final ViewGroup comlayout, final int poscode, final int radius) {
		pc = poscode;
		clayout = comlayout;
		amount=clayout.getChildCount();
		R=radius;
        for (int i = 0; i < amount; i++) {
            View childAt = clayout.getChildAt(i);
			ViewPropertyAnimator anim = ViewPropertyAnimator.animate(childAt);
            viewAnimators.add(anim);
         }
		// Corner codes spread over 90 degrees and edge codes over 180. A sign of -1 moves children
		// left (xOri) or up (yOri); for example, RIGHT_BOTTOM sends them left and up. An unknown
		// code keeps 180 degrees with both signs +1.
		if (poscode == RIGHT_BOTTOM) {
			fullangle = 90;
			xOri = -1;
			yOri = -1;
		} else if (poscode == CENTER_BOTTOM) {
			fullangle = 180;
			xOri = -1;
			yOri = -1;
		} else if (poscode == LEFT_BOTTOM) {
			fullangle = 90;
			xOri = 1;
			yOri = -1;
		} else if (poscode == LEFT_CENTER) {
			fullangle = 180;
			xOri = 1;
			yOri = -1;
		} else if (poscode == LEFT_TOP) {
			fullangle = 90;
			xOri = 1;
			yOri = 1;
		} else if (poscode == CENTER_TOP) {
			fullangle = 180;
			xOri = -1;
			yOri = 1;
		} else if (poscode == RIGHT_TOP) {
			fullangle = 90;
			xOri = -1;
			yOri = 1;
		} else if (poscode == RIGHT_CENTER) {
			fullangle = 180;
			xOri = -1;
			yOri = -1;

		}
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees,
			int durationMillis) {
		// Pivots on the view's centre; fillAfter keeps the final angle once the animation ends.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	public static Animation getTranslateAnimation(int start_X, int end_X,
			int start_Y, int end_Y, long durationMillis) {
		TranslateAnimation translate = new TranslateAnimation(start_X, end_X,
				start_Y, end_Y);
		translate.setDuration(durationMillis);
		translate.setFillEnabled(true);
		translate.setFillAfter(true);
		return translate;
	}

	public static void startInRotateAnimation(ViewGroup viewGroup,
			long startOffset) {
		// Re-enables every child before the group rotates in.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setEnabled(true);
		}
		// Rotates from -180 to 0 degrees about the bottom centre (pivot y = 1f).
		final RotateAnimation anim = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, 1f);
		anim.setDuration(200);
		anim.setStartOffset(startOffset);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isRunning = false;
			}
		});
		viewGroup.startAnimation(anim);
	}

	public void startAnimationsOut(){
		isOpen=false;
		for (int i = 0; i < clayout.getChildCount(); i++) {
			// Each child must be a LinearLayout or the cast throws.
			final LinearLayout inoutimagebutton = (LinearLayout) clayout.getChildAt(i);
			ViewPropertyAnimator viewPropertyAnimator = viewAnimators.get(i);
			viewPropertyAnimator.setListener(null);
            viewPropertyAnimator.x(inoutimagebutton.getLeft()).y(inoutimagebutton.getTop());
            // The new listener hides this child once its move back ends, unless startAnimationsIn
            // has set isOpen in the meantime.
            viewPropertyAnimator.setListener(new AnimListener(inoutimagebutton));
		}
	}
	
	public void startAnimationsIn() {
		isOpen=true;
		for (int i = 0; i < clayout.getChildCount(); i++) {
			final LinearLayout inoutimagebutton = (LinearLayout) clayout.getChildAt(i);
			// Spreads the children evenly with the first at 0 degrees and the last at fullangle;
			// e.g. 3 children over 90 degrees sit at 0, 45 and 90. A single child stays at 0 and
			// avoids a division by zero.
			double offangle = amount > 1 ? fullangle / (amount - 1) : 0;
			double deltaX;
			double deltaY;
			// Edge codes swap sin and cos so the first child goes vertically (deltaX 0, deltaY R);
			// corner codes start horizontally (deltaX R, deltaY 0).
			if (pc == LEFT_CENTER || pc == RIGHT_CENTER) {
				deltaX = Math.sin(i * offangle * Math.PI / 180) * R;
				deltaY = Math.cos(i * offangle * Math.PI / 180) * R;
			} else {
				deltaY = Math.sin(i * offangle * Math.PI / 180) * R;
				deltaX = Math.cos(i * offangle * Math.PI / 180) * R;
			}
			ViewPropertyAnimator viewPropertyAnimator = viewAnimators.get(i);
			// Drops any hiding listener left from a previous out animation; the child is made
			// visible before it moves.
			viewPropertyAnimator.setListener(null);
			inoutimagebutton.setVisibility(View.VISIBLE);
            viewPropertyAnimator.x((float) (inoutimagebutton.getLeft() + deltaX * xOri)).y((float) (inoutimagebutton.getTop()+ deltaY * yOri));
		}
	}
	
	private class AnimListener implements Animator.AnimatorListener{

		private View target;
		
		public AnimListener(View _target){
			this.target = _target;
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if(!isOpen)
				target.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
	}

	
	public static ValueAnimator startValueAnimation(int fromNumber,int toNumber){
		// Passing -1 selects the VALUE_DELAY default duration.
		return startValueAnimation(fromNumber, toNumber, -1);
	}
	
	public static ValueAnimator startValueAnimation(int fromNumber,int toNumber,int delayTime){
		if(delayTime<=0)
			delayTime = VALUE_DELAY;
		// Returned unstarted; the caller must start it.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(fromNumber, toNumber);
		valueAnimator.setDuration(delayTime);
		return valueAnimator;
	}
	
	public static ValueAnimator startValueAnimation(float fromNumber,float toNumber,int delayTime){
		if(delayTime<=0)
			delayTime = VALUE_DELAY;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromNumber, toNumber);
		valueAnimator.setDuration(delayTime);
		return valueAnimator;
	}

}
