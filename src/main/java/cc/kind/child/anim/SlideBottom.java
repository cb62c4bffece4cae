/*
 * Slides a view up 300 pixels into place over mDuration and asks the set for a bounce
 * interpolator. Alpha runs for 1.5 times mDuration, so the fade finishes after the slide.
 */
package cc.kind.child.anim;

import android.view.View;
import android.view.animation.BounceInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

public class SlideBottom  extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
        getAnimatorSet().setInterpolator(new BounceInterpolator());
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(item, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,1).setDuration(mDuration*3/2)
		);
	}

}
