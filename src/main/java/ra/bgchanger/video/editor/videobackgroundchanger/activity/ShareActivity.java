/*
 * Plays the rendered video in a loop and lets the user send it to another app. The path from the
 * intent extra feeds both the VideoView and the share intent's stream.
 */
package ra.bgchanger.video.editor.videobackgroundchanger.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import ra.bgchanger.video.editor.videobackgroundchanger.R;

public class ShareActivity extends AppCompatActivity {
    /**
     * The rendered MP4, given by EditActivity in the extra "link_photo_es".
     */
    public String videoPath;
    public VideoView videoView;
    public Button shareButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        videoPath = getIntent().getStringExtra("link_photo_es");
        videoView = (VideoView) findViewById(R.id.video_view);
        shareButton = (Button) findViewById(R.id.btn_share);
        // Looping is set once the player is prepared, since the MediaPlayer only exists from then
        // on.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer media) {
                media.setLooping(true);
            }
        });
        videoView.setVideoPath(videoPath);
        // start may be called before preparation; VideoView begins playback once the video is
        // ready.
        videoView.start();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                // The stream is a file URI built from the same path the player uses.
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }
}
