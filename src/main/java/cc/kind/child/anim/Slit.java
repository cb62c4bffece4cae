/*
 * Opens a view out of an edge-on slit by turning it about its Y axis, growing it from zero scale
 * and fading it in.
 */
package cc.kind.child.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View item) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(item, "rotationY", 90,88,88,45,0).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "alpha", 0,0.4f,0.8f,1).setDuration(mDuration*3/2 ),
                ObjectAnimator.ofFloat(item, "scaleX", 0,0.5f,0.9f,0.9f,1).setDuration(mDuration),
                ObjectAnimator.ofFloat(item, "scaleY", 0,0.5f,0.9f,0.9f,1).setDuration(mDuration)
		);
	}

}
