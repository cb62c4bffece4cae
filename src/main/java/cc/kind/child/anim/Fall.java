/*
 * Drops a view from double size through 1.5x to normal while it fades in. The alpha animator runs
 * 1.5 times mDuration, so the fade outlasts the scaling.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(item, "scaleX", 2,1.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(item, "scaleY", 2,1.5f,1).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,1).setDuration(mDuration*3/2)
		);
	}

}
