/*
 * Scales a view from double size down to normal while untilting it from 25 degrees and sliding it
 * 80 pixels back from the right, all over mDuration. The fade-in runs 1.5 times as long.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(item, "scaleX", 2,1.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(item, "scaleY", 2,1.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(item, "rotation", 25,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "translationX", 80, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,1).setDuration(mDuration*3/2)
		);
	}

}
