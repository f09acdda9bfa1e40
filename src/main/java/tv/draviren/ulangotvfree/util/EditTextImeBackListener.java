package tv.draviren.ulangotvfree.util;

/**
 * Interface definition for a callback to be invoked when the IME back key is pressed in an {@link EditTextBackEvent}.
 */
public interface EditTextImeBackListener
{
    /**
     * Called with the control that received the IME back key, plus a text value.
     */
    public void onImeBack(EditTextBackEvent ctrl, String text);
}
