// STAND-IN for android-gif-drawable (pl.droidsonroids.gif), written for this project from the
// program's calls. Why: the real library decodes in native (JNI) code, which cannot run on the JVM
// host (Robolectric). The program's gif drawables are still placeholder images, so this one draws
// the resource still, decoded by the framework. Only the members the program calls exist.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image, when named by a resource (android:src in a layout, or
 * setImageResource), is a GifDrawable decoded from that resource.
 */
public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        takeSource(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        takeSource(attrs);
    }

    private void takeSource(AttributeSet attrs) {
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (resId == 0) {
            super.setImageResource(0);
            return;
        }
        setImageDrawable(new GifDrawable(getResources(), resId));
    }
}
