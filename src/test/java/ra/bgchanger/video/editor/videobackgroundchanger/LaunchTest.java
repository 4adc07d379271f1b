package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.LauncherActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void smoke() throws Exception {
        StartActivity start = AppFlow.launch();
        System.out.println("Reached " + start.getClass().getSimpleName());
        assertEquals("YOUR_ADMOB_INTERSTITIAL_ID", LauncherActivity.adConfig.getAdMobInter());
        EditActivity editor = AppFlow.editor();
        assertNotNull(editor);
    }
}
