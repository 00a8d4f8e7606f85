package antistatic.spinnerwheel;

/**
 * Stand-in for the android-spinnerwheel library's changing listener: the current item went from
 * oldValue to newValue.
 */
public interface b {
    void a(AbstractWheel wheel, int oldValue, int newValue);
}
