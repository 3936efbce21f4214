/*
 * Reads a serialized map from the intent, shows two of its strings as text and plays the third as
 * a URI in a VideoView with a MediaController attached. Playback starts in onCreate and is paused
 * in onPause.
 */
package gr.fenvavik.activities_new;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import co.syvitro.activities.SyvitroActivity;

import gr.fenvavik.R;

import java.util.HashMap;

/**
 * Plays one video with its title and date. The "data" extra is a HashMap: the video list puts
 * String values only, a detail page's video puts a Long "date", so only video_url, title and
 * date_formated (a String in both) are read.
 */
public class Act_video extends SyvitroActivity {

    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The "data" extra must be present and be a HashMap, and the three keys read below must
        // hold Strings.
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.txtv_video_title)).setText((String) data.get("title"));
        ((TextView) findViewById(R.id.txtv_video_date)).setText((String) data.get("date_formated"));

        video = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring the controller to the video places its playback bar over the video view.
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(Uri.parse((String) data.get("video_url")));
        video.start();
    }

    @Override
    public void onPause() {
        // Pausing before super stops playback as soon as another screen covers this one.
        video.pause();
        super.onPause();
    }
}
