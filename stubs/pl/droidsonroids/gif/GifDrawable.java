// STAND-IN for android-gif-drawable (pl.droidsonroids.gif), written for this project from the
// program's calls. Why: the real library decodes in native (JNI) code, which cannot run on the JVM
// host (Robolectric). This one decodes with the framework (android.graphics.Movie for GIFs,
// BitmapFactory for a still image such as a PNG placeholder). Only the members the program calls exist.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawable of a GIF resource, animated when started. A resource that is a still image (a PNG,
 * or a GIF the framework cannot animate) is drawn still: it has one frame and start() does not
 * run it. A resource that is neither is drawn as the framework's own drawable of it.
 */
public class GifDrawable extends Drawable implements Animatable {
    private static final long MIN_TICK_MS = 10;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();

    private Movie movie;          // set for an animated GIF
    private Bitmap still;         // set for a still image
    private Drawable other;       // set for anything else
    private long[] frameStarts = {0}; // start time (ms) of each frame within a loop
    private long loopDuration;    // 0 when there is nothing to animate

    private int loopCount;        // 0: loop for ever
    private boolean running;
    private long playedBefore;    // ms played before the current run
    private long runStartedAt;    // uptime when the current run started
    private int loopsTold;        // loops already told to the listeners

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public GifDrawable(Resources res, int id) {
        byte[] bytes = readResource(res, id);
        if (bytes != null && isGif(bytes)) {
            long[] delays = gifFrameDelays(bytes);
            Movie m = null;
            try {
                m = Movie.decodeByteArray(bytes, 0, bytes.length);
            } catch (RuntimeException | LinkageError e) {
                m = null;
            }
            long total = 0;
            for (long d : delays) {
                total += d;
            }
            if (m != null && m.width() > 0 && m.height() > 0 && delays.length > 1 && total > 0) {
                movie = m;
                frameStarts = new long[delays.length];
                long t = 0;
                for (int i = 0; i < delays.length; i++) {
                    frameStarts[i] = t;
                    t += delays[i];
                }
                loopDuration = total;
            }
        }
        if (movie == null && bytes != null) {
            still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (movie == null && still == null) {
            try {
                other = res.getDrawable(id, null);
            } catch (RuntimeException e) {
                other = null;
            }
        }
    }

    // ---- the members the program calls ----

    @Override
    public void start() {
        if (running || loopDuration <= 0) {
            return;
        }
        if (finishedAllLoops(playedBefore)) {
            playedBefore = 0;
            loopsTold = 0;
        }
        running = true;
        runStartedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, nextTickDelay(playedBefore));
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        playedBefore = played();
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** How many loops to play before stopping; 0 plays for ever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = Math.max(0, loopCount);
    }

    public void addAnimationListener(AnimationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getNumberOfFrames() {
        return frameStarts.length;
    }

    /** Shows the given frame (of the current loop) and goes on from there if running. */
    public void seekToFrame(int frameIndex) {
        if (loopDuration <= 0) {
            return;
        }
        int frame = Math.max(0, Math.min(frameIndex, frameStarts.length - 1));
        long loop = played() / loopDuration;
        if (loopCount > 0) {
            loop = Math.min(loop, loopCount - 1);
        }
        playedBefore = loop * loopDuration + frameStarts[frame];
        if (running) {
            runStartedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, nextTickDelay(playedBefore));
        }
        invalidateSelf();
    }

    // ---- animation ----

    private long played() {
        return running ? playedBefore + (SystemClock.uptimeMillis() - runStartedAt) : playedBefore;
    }

    private boolean finishedAllLoops(long played) {
        return loopCount > 0 && played >= loopCount * loopDuration;
    }

    /** The time within a loop to draw. */
    private long timeInLoop(long played) {
        if (finishedAllLoops(played)) {
            return frameStarts[frameStarts.length - 1];
        }
        return played % loopDuration;
    }

    private long nextTickDelay(long played) {
        long t = played % loopDuration;
        long next = loopDuration;
        for (long start : frameStarts) {
            if (start > t) {
                next = start;
                break;
            }
        }
        return Math.max(MIN_TICK_MS, next - t);
    }

    private void onTick() {
        if (!running) {
            return;
        }
        long played = played();
        boolean finished = finishedAllLoops(played);
        if (finished) {
            playedBefore = loopCount * loopDuration;
            running = false;
        } else {
            handler.postDelayed(tick, nextTickDelay(played));
        }
        invalidateSelf();
        long loopsDone = finished ? loopCount : played / loopDuration;
        while (loopsTold < loopsDone) {
            int loopNumber = loopsTold++;
            for (AnimationListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    }

    // ---- drawing ----

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (movie != null) {
            movie.setTime((int) timeInLoop(played()));
            int save = canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / (float) movie.width(), b.height() / (float) movie.height());
            movie.draw(canvas, 0, 0, paint);
            canvas.restoreToCount(save);
        } else if (still != null) {
            canvas.drawBitmap(still, null, b, paint);
        } else if (other != null) {
            other.setBounds(b);
            other.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (movie != null) return movie.width();
        if (still != null) return still.getWidth();
        return other != null ? other.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        if (movie != null) return movie.height();
        if (still != null) return still.getHeight();
        return other != null ? other.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (other != null) other.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if (other != null) other.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // ---- decoding ----

    private static byte[] readResource(Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean isGif(byte[] b) {
        return b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8';
    }

    /**
     * The delay (ms) of each frame of a GIF, read from its blocks; a frame without a delay gets
     * 0 ms. A damaged file gives the frames read so far (at least one).
     */
    static long[] gifFrameDelays(byte[] b) {
        List<Long> delays = new ArrayList<>();
        long pendingDelay = 0;
        try {
            int p = 13; // header (6) and logical screen descriptor (7)
            int packed = b[10] & 0xff;
            if ((packed & 0x80) != 0) {
                p += 3 * (1 << ((packed & 7) + 1)); // global colour table
            }
            while (p < b.length) {
                int block = b[p++] & 0xff;
                if (block == 0x3B) { // trailer
                    break;
                } else if (block == 0x21) { // extension
                    int label = b[p++] & 0xff;
                    if (label == 0xF9 && (b[p] & 0xff) >= 4) { // graphic control extension
                        pendingDelay = 10L * ((b[p + 2] & 0xff) | ((b[p + 3] & 0xff) << 8));
                    }
                    p = skipSubBlocks(b, p);
                } else if (block == 0x2C) { // image
                    int imgPacked = b[p + 8] & 0xff;
                    p += 9;
                    if ((imgPacked & 0x80) != 0) {
                        p += 3 * (1 << ((imgPacked & 7) + 1)); // local colour table
                    }
                    p++; // LZW minimum code size
                    p = skipSubBlocks(b, p);
                    delays.add(pendingDelay);
                    pendingDelay = 0;
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // damaged or cut short: keep the frames read so far
        }
        if (delays.isEmpty()) {
            return new long[] {0};
        }
        long[] out = new long[delays.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = delays.get(i);
        }
        return out;
    }

    private static int skipSubBlocks(byte[] b, int p) {
        int size;
        while ((size = b[p] & 0xff) != 0) {
            p += size + 1;
        }
        return p + 1;
    }
}
