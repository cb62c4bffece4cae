/*
 * Spins a view back to upright while growing it from a tenth of its size and fading it in over 1.5
 * times mDuration.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(item, "rotation", 360*3,360*2,360,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,1).setDuration(mDuration*3/2 ),
				ObjectAnimator.ofFloat(item, "scaleX", 0.1f,0.5f,1).setDuration(mDuration),
				ObjectAnimator.ofFloat(item, "scaleY", 0.1f,0.5f,1).setDuration(mDuration)
		);
	}

}
