// STAND-IN for android-gif-drawable (pl.droidsonroids.gif), written for this project from the
// program's calls. Why: the real library decodes in native (JNI) code, which cannot run on the JVM
// host (Robolectric). The program's gif drawables are still placeholder images, so this one draws
// the resource still, decoded by the framework. Only the members the program calls exist.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable of an image resource, drawn still: it has one frame, so it has nothing to play,
 * start() leaves it not running and no loop ever completes.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /** How many loops to play; a still image plays none. */
    public void setLoopCount(int loopCount) {
    }

    /** Told when a loop completes, which never happens for a still image. */
    public void addAnimationListener(AnimationListener listener) {
    }

    public int getNumberOfFrames() {
        return 1;
    }

    /** The only frame is always shown. */
    public void seekToFrame(int frameIndex) {
    }
}
