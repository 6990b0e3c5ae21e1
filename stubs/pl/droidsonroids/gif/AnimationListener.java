// STAND-IN for android-gif-drawable (pl.droidsonroids.gif), written for this project from the
// program's calls. Why: the real library decodes in native (JNI) code, which cannot run on the JVM
// host (Robolectric). This one decodes with the framework (android.graphics.Movie for GIFs,
// BitmapFactory for a still image such as a PNG placeholder). Only the members the program calls exist.
package pl.droidsonroids.gif;

/** Told each time a GifDrawable finishes a loop of its animation. */
public interface AnimationListener {
    /** @param loopNumber the 0-based number of the loop just finished */
    void onAnimationCompleted(int loopNumber);
}
