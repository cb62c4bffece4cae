package cc.kind.child.anim.control;

import cc.kind.child.anim.BaseEffects;
import cc.kind.child.anim.Fall;
import cc.kind.child.anim.NewsPaper;
import cc.kind.child.anim.RotateBottom;
import cc.kind.child.anim.RotateLeft;
import cc.kind.child.anim.Shake;
import cc.kind.child.anim.SideFall;
import cc.kind.child.anim.SlideBottom;
import cc.kind.child.anim.Slit;

/**
 * The entry effects a NiftyDialogBuilder can run; getAnimator makes a fresh one each time.
 */
public enum Effectstype {

	SlideBottom(SlideBottom.class),
	Fall(Fall.class),
	Newspager(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Slit(Slit.class),
	Shake(Shake.class),
	Sidefill(SideFall.class);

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
