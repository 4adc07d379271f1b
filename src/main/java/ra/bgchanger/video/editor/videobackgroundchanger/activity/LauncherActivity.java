/*
 * Entry screen: it stores an AdConfig in a static field, opens StartActivity and finishes, so Back
 * never returns to it.
 */
package ra.bgchanger.video.editor.videobackgroundchanger.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ra.bgchanger.video.editor.videobackgroundchanger.AdConfig;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Set here, at the app's start, and read without a check by the screens that show ads.
     */
    public static AdConfig adConfig;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        adConfig = new AdConfig(this);
        // finish right after starting the home screen takes this screen off the back stack.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
