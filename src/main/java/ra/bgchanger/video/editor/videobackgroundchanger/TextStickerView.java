/*
 * Renders a string into a bitmap just large enough for it and hands that to the base sticker, so
 * text moves, scales and rotates like an image sticker.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The text sticker: ImageStickerView's sticker showing its text, drawn in black on a transparent bitmap.
 */
public class TextStickerView extends ImageStickerView {
    public TextStickerView(Context context) {
        super(context);
    }

    public void setText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured advance, held to at least 1 px because a bitmap needs a positive
        // width. Height spans ascent to descent.
        Bitmap textBitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // Ascent is negative, so a baseline at -ascent puts the tops of the glyphs on the bitmap's
        // top edge.
        new Canvas(textBitmap).drawText(text, 0, -metrics.ascent, paint);
        setImageBitmap(textBitmap);
    }
}
