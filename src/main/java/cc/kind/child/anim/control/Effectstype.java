package cc.kind.child.anim.control;

import cc.kind.child.anim.BaseEffects;
import cc.kind.child.anim.SlideBottom;

/**
 * The entry effects a NiftyDialogBuilder can run; getAnimator makes a fresh one each time.
 */
public enum Effectstype {

	SlideBottom(SlideBottom.class);

	private final Class<? extends BaseEffects> effectsClazz;

	private Effectstype(Class<? extends BaseEffects> mclass) {
		effectsClazz = mclass;
	}

	public BaseEffects getAnimator() {
		try {
			return effectsClazz.newInstance();
		} catch (Exception e) {
			// every effect class has a public no-argument constructor
			throw new IllegalStateException(effectsClazz.getName(), e);
		}
	}
}
