package gr.fenvavik.interfaces;

/**
 * Interface called when onDismiss is called in a dialog related class.
 */
public interface OnDialogDismissListener {
    /**
     * Takes no arguments, so the listener cannot tell which dialog was dismissed.
     */
    public void onDialogDismiss();
}
