package cc.kind.child.view.crouton;

/**
 * LifecycleCallback is used to inform the user when Crouton lifecycle changes occur.
 */
public interface LifecycleCallback {

    /**
     * onDisplayed and onRemoved mark the start and end of a Crouton's time on screen.
     */
    public void onDisplayed();

    public void onRemoved();

}
