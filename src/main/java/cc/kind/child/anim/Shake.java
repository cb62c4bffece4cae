/*
 * Shakes a view sideways with a single translationX animator lasting mDuration.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		// The 14 values are evenly spaced keyframes that move between near 0 and ±25 pixels and
		// end at 0.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(item,"translationX",
                0,0.1f,-25,0.26f,25,0.42f,-25,0.58f,25,0.74f,-25,0.9f,1,0)
                .setDuration(mDuration));
	}

}
