package d.a.a.a.a.d;

import android.content.Context;
import android.view.View;

/**
 * Holds the listener that sets a text sticker's text.
 */
public class a_2 {
    public interface e_2 {
        void a(View view, String text);
    }

    public e_2 textListener;

    public a_2(Context context) {
    }

    public void i(e_2 textListener) {
        this.textListener = textListener;
    }
}
