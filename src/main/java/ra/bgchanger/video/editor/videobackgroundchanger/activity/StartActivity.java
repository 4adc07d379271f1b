/*
 * Home screen. A button opens a chooser over the gallery's image pick, and a successful result
 * stores the chosen URI in a static field and opens EraseImage_Activity. The intent to that screen
 * carries no extra, so the URI travels only through the static field.
 */
package ra.bgchanger.video.editor.videobackgroundchanger.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ra.bgchanger.video.editor.videobackgroundchanger.R;

public class StartActivity extends AppCompatActivity {
    /**
     * The photo picked on this screen. EraseImage_Activity crops it as it opens.
     */
    public static Uri selectedImageUri;
    public Button pickButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        pickButton = (Button) findViewById(R.id.btn_pick);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick stays on this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The returned intent's data is the URI of the picked image.
            selectedImageUri = intent.getData();
            // This screen is not finished, so Back from the erase screen returns here.
            startActivity(new Intent(this, EraseImage_Activity.class));
        }
    }
}
