package cc.kind.child.anim.control;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * An easing curve as a TypeEvaluator: evaluate maps the animator's fraction to the elapsed time
 * and lets the subclass's calculate(time, start, change, duration) give the value.
 */
public abstract class BaseEasingMethod implements TypeEvaluator<Number> {

	protected float mDuration;

	public BaseEasingMethod(float duration) {
		mDuration = duration;
	}

	@Override
	public final Float evaluate(float fraction, Number startValue, Number endValue) {
		float t = mDuration * fraction;
		float b = startValue.floatValue();
		float c = endValue.floatValue() - startValue.floatValue();
		float d = mDuration;
		return calculate(t, b, c, d);
	}

	public abstract Float calculate(float t, float b, float c, float d);
}
