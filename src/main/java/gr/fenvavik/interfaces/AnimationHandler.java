package gr.fenvavik.interfaces;

/**
 * Interface for starting and stopping an animation.
 */
public interface AnimationHandler {

    /**
     * Start and stop take no arguments, so the implementer owns all animation state.
     */
    public void startAnimation();

    public void stopAnimation();
}
