/*
 * Implemented by screens that react to HomeKeyLocker's two home-key events.
 */
package homekey;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
