package antistatic.spinnerwheel;

/**
 * Stand-in for the android-spinnerwheel library's clicking listener: an item was tapped.
 */
public interface c {
    void b(AbstractWheel wheel, int itemIndex);
}
