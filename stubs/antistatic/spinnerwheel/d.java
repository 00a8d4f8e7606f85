package antistatic.spinnerwheel;

/**
 * Stand-in for the android-spinnerwheel library's scrolling listener: a touch on the wheel
 * started (a) and ended (b).
 */
public interface d {
    void a(AbstractWheel wheel);

    void b(AbstractWheel wheel);
}
