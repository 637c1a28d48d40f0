// Stand-in for the keyboard-visibility library's listener (KeyboardVisibilityEventListener):
// told whether the soft keyboard is now open.
package a.a.a.a;

public interface c {
    void a(boolean isOpen);
}
