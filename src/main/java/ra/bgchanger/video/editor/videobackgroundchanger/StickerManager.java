/*
 * Holds one TextListener that callers set and later read from the public field to put text on a
 * sticker view; the context passed in is not kept.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;
import android.view.View;

/**
 * Holds the listener that sets a text sticker's text.
 */
public class StickerManager {
    public interface TextListener {
        void setText(View view, String text);
    }

    public TextListener textListener;

    public StickerManager(Context context) {
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }
}
