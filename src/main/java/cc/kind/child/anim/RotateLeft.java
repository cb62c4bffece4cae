/*
 * Swings a view in about its Y axis from 90 degrees while it slides 300 pixels in from the left.
 * It fades in over 1.5 times mDuration.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(item,"rotationY",90,0 ).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "translationX", -300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
		);
	}

}
