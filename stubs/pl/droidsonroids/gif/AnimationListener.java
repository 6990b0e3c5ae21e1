// STAND-IN for android-gif-drawable (pl.droidsonroids.gif), written for this project from the
// program's calls. Why: the real library decodes in native (JNI) code, which cannot run on the JVM
// host (Robolectric). The program's gif drawables are still placeholder images, so this one draws
// the resource still, decoded by the framework. Only the members the program calls exist.
package pl.droidsonroids.gif;

/** Told each time a GifDrawable finishes a loop of its animation. */
public interface AnimationListener {
    /** @param loopNumber the 0-based number of the loop just finished */
    void onAnimationCompleted(int loopNumber);
}
