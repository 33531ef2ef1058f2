package com.welrevik.video;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quanovia.quanovia.AppTest;
import com.welrevik.video.capture.Capture;
import com.welrevik.video.capture.CaptureListener;
import com.welrevik.video.entities.FrameResult;
import com.welrevik.video.entities.TvDetectorState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fotoapparat.Fotoapparat;

import static org.junit.Assert.assertEquals;

/**
 * C2: the older capture package, as a host app would use it: the camera stand-in sees a picture of
 * a TV, the capture manager takes its frames and makes the short video of them.
 */
public class WelrevikVideoSdkTest extends AppTest {

    @Test
    public void cameraFramesBecomeAVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "tv.png");
        Bitmap tv = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tv);
        canvas.drawColor(Color.rgb(60, 50, 40));
        Paint screen = new Paint();
        screen.setColor(Color.rgb(200, 40, 40));
        canvas.drawRect(160, 120, 480, 360, screen);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            tv.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(Fotoapparat.PICTURE_PROPERTY, picture.getPath());
        try {
            WelrevikVideoSdk.INSTANCE.init(new WelrevikVideoSdk.Config.Builder(app).build());
            Capture capture = WelrevikVideoSdk.INSTANCE.createCaptureManager();
            List<String> events = new ArrayList<>();
            File[] video = new File[1];
            List<FrameResult> used = new ArrayList<>();
            capture.setListener(new CaptureListener() {
                @Override public void onError(String error) { events.add("error " + error); }
                @Override public void noTvDetected() { if (!events.contains("no tv")) events.add("no tv"); }
                @Override public void tvDetected(RectF tvLocation) { events.add("tv"); }
                @Override public void onTvDetectorStatusChange(TvDetectorState state) { events.add(state.name()); }
                @Override public void createVideoStarted() { events.add("video started"); }
                @Override public void onVideoCreated(File videoFile, ArrayList<FrameResult> frames, long timestamp) {
                    used.addAll(frames);
                    video[0] = videoFile;
                }
            });
            capture.start();
            capture.startScan();
            waitFor(() -> video[0] != null || events.stream().anyMatch(e -> e.startsWith("error")));
            capture.stop();

            assertEquals(Arrays.asList("READY", "no tv", "video started"), events);
            assertEquals(8, used.size());
            byte[] header = Arrays.copyOf(Files.readAllBytes(video[0].toPath()), 4);
            assertEquals("RIFF", new String(header, StandardCharsets.US_ASCII));
        } finally {
            System.clearProperty(Fotoapparat.PICTURE_PROPERTY);
        }
    }
}
