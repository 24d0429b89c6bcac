// Stands in for magicshow's StickerView (not served): holds stickers over the photo; a tap picks
// one, one finger moves it, two fingers scale it, the corner handle deletes it.
// createStickersBitmap() renders them.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    /** Told which sticker was picked (null: none). */
    public interface OnCheckStickerListener {
        void onCheckSticker(Sticker sticker);
    }

    /** Told which sticker was deleted. */
    public interface OnDeleteStickerListener {
        void onDeleteSticker(Sticker sticker);
    }

    /** Told how many stickers there are after one was added or removed. */
    public interface OnStickerSizeChangeListener {
        void onStickerSizeChange(int size);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handle = 12 * getResources().getDisplayMetrics().density;
    private Sticker current;
    private boolean locked;
    private OnCheckStickerListener checkListener;
    private OnDeleteStickerListener deleteListener;
    private OnStickerSizeChangeListener sizeListener;
    private float lastX, lastY, lastSpan;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        checkListener = listener;
    }

    public void setOnDeleteStickerListener(OnDeleteStickerListener listener) {
        deleteListener = listener;
    }

    public void setOnStickerSizeChangeListener(OnStickerSizeChangeListener listener) {
        sizeListener = listener;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public void setCurrentSticker(Sticker sticker) {
        current = sticker;
        if (checkListener != null) checkListener.onCheckSticker(sticker);
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** A locked view shows no frame and takes no touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Adds a sticker in the middle of the view, shrunk to fit, and picks it. */
    public void addSticker(Sticker sticker) {
        float fit = getWidth() == 0 ? 1f : Math.min(1f, .8f * Math.min(getWidth() / (float) sticker.width(), getHeight() / (float) sticker.height()));
        sticker.matrix.setScale(fit, fit);
        sticker.matrix.postTranslate((getWidth() - sticker.width() * fit) / 2, (getHeight() - sticker.height() * fit) / 2);
        stickers.add(sticker);
        sizeChanged();
        setCurrentSticker(sticker);
    }

    /** Whether there are no stickers. */
    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    /** Removes every sticker. */
    public void removeAllStickers() {
        stickers.clear();
        sizeChanged();
        setCurrentSticker(null);
    }

    /** Puts a picture sticker of [drawable] in the place of the sticker at [index]. */
    public void replaceSticker(int index, Drawable drawable) {
        DrawableSticker sticker = new DrawableSticker(drawable);
        sticker.matrix.set(stickers.get(index).matrix);
        stickers.set(index, sticker);
        setCurrentSticker(sticker);
    }

    /** The stickers alone, on a transparent bitmap the size of the view. */
    public Bitmap createStickersBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        return bitmap;
    }

    private void sizeChanged() {
        if (sizeListener != null) sizeListener.onStickerSizeChange(stickers.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (current != null && Math.hypot(x - current.bounds().left, y - current.bounds().top) < 2 * handle) {
                    Sticker deleted = current;
                    stickers.remove(deleted);
                    sizeChanged();
                    setCurrentSticker(null);
                    if (deleteListener != null) deleteListener.onDeleteSticker(deleted);
                    return true;
                }
                Sticker hit = null;
                for (Sticker sticker : stickers) if (sticker.bounds().contains(x, y)) hit = sticker;
                setCurrentSticker(hit);
                if (hit == null) return false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) break;
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    RectF r = current.bounds();
                    if (lastSpan > 0) current.matrix.postScale(span / lastSpan, span / lastSpan, r.centerX(), r.centerY());
                    lastSpan = span;
                } else {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (locked || current == null) return;
        RectF r = current.bounds();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(r.left, r.top, handle, paint);
    }
}
