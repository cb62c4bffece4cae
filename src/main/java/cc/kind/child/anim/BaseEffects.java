package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the dialog entry effects. A subclass fills getAnimatorSet() in setupAnimation, timing
 * its animators from mDuration; start resets the view to its plain state and runs them.
 */
public abstract class BaseEffects {

	protected long mDuration = 700;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		reset(view);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	/** Undoes what an earlier run left on the view. */
	private void reset(View view) {
		ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
		ViewHelper.setAlpha(view, 1);
		ViewHelper.setRotation(view, 0);
		ViewHelper.setRotationX(view, 0);
		ViewHelper.setRotationY(view, 0);
		ViewHelper.setScaleX(view, 1);
		ViewHelper.setScaleY(view, 1);
		ViewHelper.setTranslationX(view, 0);
		ViewHelper.setTranslationY(view, 0);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
