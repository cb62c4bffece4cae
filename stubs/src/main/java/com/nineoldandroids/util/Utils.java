/*
 * Small working replacement of the pulse helper that the NineOldAndroids 2.4.0 jar lacks
 * (com.nineoldandroids.util.Utils), written for this app with that jar's animation classes.
 */
package com.nineoldandroids.util;

import android.view.View;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class Utils {

	private static final long PULSE_DURATION = 500;

	/**
	 * An animator (not started) that scales the view down to decreaseRatio, up to increaseRatio
	 * and back to its normal size, in both directions at once.
	 */
	public static ObjectAnimator getPulseAnimator(View view, float decreaseRatio, float increaseRatio) {
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", pulse(decreaseRatio, increaseRatio));
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", pulse(decreaseRatio, increaseRatio));
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
		animator.setDuration(PULSE_DURATION);
		return animator;
	}

	private static Keyframe[] pulse(float decreaseRatio, float increaseRatio) {
		return new Keyframe[] { Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.3f, decreaseRatio),
				Keyframe.ofFloat(0.7f, increaseRatio), Keyframe.ofFloat(1f, 1f) };
	}
}
