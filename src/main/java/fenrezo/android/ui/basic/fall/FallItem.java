/*
 * Holds the position and progress of one bitmap falling from just above the top toward a target y.
 * reset picks a random start on the left or right half and marks the item active. Each draw call
 * then advances progress by a speed that grows in steps, paints the bitmap, and deactivates the
 * item once progress passes 1, so the caller can reuse it.
 */
package fenrezo.android.ui.basic.fall;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A single falling bitmap, drawn by {@link FallItemLayout}.
 */
public class FallItem {
    private boolean active;
    private int startX;
    private int startY;
    private int endY;
    private float progress;
    private int resId;
    private int width;
    private float speed;
    private int containerWidth;

    public FallItem(int resId, int width) {
        this.resId = resId;
        this.width = width;
    }

    public void reset(int containerWidth, int endY, boolean isLeft) {
        this.endY = endY;
        this.containerWidth = containerWidth;
        initPosition(isLeft);
    }

    public int getResId() {
        return resId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void initPosition(boolean isLeft) {
        if (isLeft) {
            // On the left half x falls in [0, containerWidth/2) and is raised to at least width;
            // on the right half it falls in [containerWidth/2, containerWidth) and is lowered so
            // the bitmap's right edge stays inside.
            startX = (int) (Math.random() * 0.5 * containerWidth);
            startX = Math.max(startX, width);
        } else {
            startX = (int) (0.5f * containerWidth + Math.random() * 0.5 * containerWidth);
            startX = Math.min(startX, containerWidth - width);
        }
        // Starts somewhere between one bitmap width above the top and the top edge.
        startY = (int) ((Math.random() - 1) * width);
        progress = 0;
        speed = 0.012f;
        active = true;
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        if (!active)
            return;
        // falls faster the further it has come
        float scale = progress >= 0.8f ? 1.6f : (progress >= 0.6f ? 1.4f : (progress >= 0.4f ? 1.2f : (progress >= 0.2f ? 1.1f : 1)));
        // Progress moves per call, not per elapsed time: it grows 0.012 per frame below 0.2 and
        // 0.0192 per frame from 0.8 on.
        progress += speed * scale;
        float top = startY + (endY - startY) * progress;
        canvas.drawBitmap(bitmap, startX, top, null);
        if (progress > 1)
            active = false;
    }
}
