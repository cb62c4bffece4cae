/*
 * Eases a value from startValue by changeValue with a bounce at the end. Time is normalised by
 * duration, and one of four parabolas is chosen by the fraction reached.
 */
package cc.kind.child.anim;

import cc.kind.child.anim.control.BaseEasingMethod;

public class BounceEaseOut extends BaseEasingMethod {
	
	public BounceEaseOut(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(float currentTime, float startValue,
			float changeValue, float duration) {
		// Segments end at 1/2.75, 2/2.75 and 2.5/2.75. At half time the second gives
		// 7.5625·(0.5−0.545)²+0.75 ≈ 0.766 of the change, and time 1 gives exactly 1.
		if ((currentTime /= duration) < (1 / 2.75f)) {
			return changeValue * (7.5625f * currentTime * currentTime) + startValue;
		} else if (currentTime < (2 / 2.75f)) {
			return changeValue * (7.5625f * (currentTime -= (1.5f / 2.75f)) * currentTime + .75f)
					+ startValue;
		} else if (currentTime < (2.5 / 2.75)) {
			return changeValue * (7.5625f * (currentTime -= (2.25f / 2.75f)) * currentTime + .9375f)
					+ startValue;
		} else {
			return changeValue * (7.5625f * (currentTime -= (2.625f / 2.75f)) * currentTime + .984375f)
					+ startValue;
		}
	}

}
