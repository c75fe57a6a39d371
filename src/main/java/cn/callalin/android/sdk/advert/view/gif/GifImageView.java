package cn.callalin.android.sdk.advert.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays GIF bytes (android.graphics.Movie) once given them; bytes that are no GIF
 * leave the still image in place.
 */
public class GifImageView extends ImageView {
    private volatile Movie movie;
    private volatile boolean animating;
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May run off the main thread.
     */
    public void setBytes(byte[] bytes) {
        Movie decoded = null;
        if (bytes != null && bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
        }
        movie = decoded != null && decoded.duration() > 0 ? decoded : null;
    }

    /**
     * Starts playing the GIF given by setBytes, if any. May run off the main thread.
     */
    public void startAnimation() {
        if (movie == null) {
            return;
        }
        animating = true;
        movieStart = 0;
        postInvalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Stops playing and forgets the GIF.
     */
    public void clear() {
        animating = false;
        movie = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        if (!animating || m == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        m.setTime((int) ((now - movieStart) % m.duration()));
        float scale = m.width() == 0 ? 1f : getWidth() / (float) m.width();
        canvas.save();
        canvas.scale(scale, scale);
        m.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
