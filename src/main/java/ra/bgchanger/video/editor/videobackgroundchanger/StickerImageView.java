/*
 * Adapts ImageStickerView to a listener typed on StickerImageView. setOperationListener wraps the
 * given listener in a base-class one that forwards each call with this view instead of the
 * base-class argument.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;

/**
 * The image sticker of the text screen: ImageStickerView's sticker, whose listener is given this view's type.
 */
public class StickerImageView extends ImageStickerView {
    public interface OperationListener {
        void onDeleteClick();

        void onCopyClick(StickerImageView stickerImageView);

        void onSelect(StickerImageView stickerImageView);
    }

    public StickerImageView(Context context) {
        super(context);
    }

    /**
     * The wrapper calls the given listener without a null check, so it must be non-null.
     */
    public void setOperationListener(final OperationListener operationListener) {
        super.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                operationListener.onDeleteClick();
            }

            @Override
            public void onCopyClick(ImageStickerView imageStickerView) {
                // StickerImageView.this is the outer view, so the listener gets the subclass type
                // without a cast.
                operationListener.onCopyClick(StickerImageView.this);
            }

            @Override
            public void onSelect(ImageStickerView imageStickerView) {
                operationListener.onSelect(StickerImageView.this);
            }
        });
    }
}
