/*
 * Tips a view up about its X axis from 90 degrees while it rises 300 pixels into place. It fades
 * in over 1.5 times mDuration.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(item,"rotationX",90,0).setDuration(mDuration ),
                ObjectAnimator.ofFloat(item, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,1).setDuration(mDuration*3/2 )
		);
	}
}
