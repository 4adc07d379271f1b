package d.a.a.a.a.d;

import android.content.Context;

/**
 * The image sticker of the text screen: c_2's sticker, whose listener is given this view's type.
 */
public class d_2 extends c_2 {
    public interface a_2 {
        void a();

        void b(d_2 stickerImageView);

        void c(d_2 stickerImageView);
    }

    public d_2(Context context) {
        super(context);
    }

    public void setOperationListener(final a_2 operationListener) {
        super.setOperationListener(new c_2.a_2() {
            @Override
            public void a() {
                operationListener.a();
            }

            @Override
            public void b(c_2 imageStickerView) {
                operationListener.b(d_2.this);
            }

            @Override
            public void c(c_2 imageStickerView) {
                operationListener.c(d_2.this);
            }
        });
    }
}
