package unnamed;

/**
 * Key state read by the menu and the ball, as key bitmasks from Resources.toKeyMask.
 */
public interface InputState
{
	/**
	 * Pass the mask from Resources.toKeyMask here, never the raw key code the canvas receives.
	 */
	boolean wasPressed(int key);

	boolean isHeld(int key);
}
