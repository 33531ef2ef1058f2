package com.quanovia.quanovia.vision;

import android.graphics.Color;
import android.graphics.RectF;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.scan.ScanJobsTest;
import com.quanovia.quanovia.vision.capture.Capture;
import com.quanovia.quanovia.vision.capture.CaptureListener;
import com.quanovia.quanovia.vision.entities.FrameResult;

import org.junit.After;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.videoio.VideoCapture;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C1: the vision package alone, driven as CameraFragment and CameraPresenter drive it. */
public class VisionJobTest extends AppTest {
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    @After
    public void stopCamera() {
        CoroutineScopeKt.cancel(scope, null);
        System.clearProperty("fotoapparat.picture");
    }

    /** C1: camera frames in, a scan keeps 8 frames 200 ms apart and writes them as a 640x640 video. */
    @Test
    public void scanMakesAShortTimestampedVideo() throws Exception {
        ScanJobsTest.cameraSees(Color.rgb(40, 170, 60));
        Capture capture = Vision.INSTANCE.createCaptureManager(RuntimeEnvironment.getApplication(), scope);
        List<Object> made = new ArrayList<>();
        capture.setListener(new CaptureListener() {
            @Override public void onError(String error) { made.add(error); }
            @Override public void tvDetected(RectF tvLocation, int tvScore, int logoScore, String channelName) { }
            @Override public void noTvDetected() { }
            @Override public void onDeepTvMode() { }
            @Override public void createVideoStarted() { }
            @Override public void onVideoCreated(File videoFile, ArrayList<FrameResult> frames, long timestamp) {
                made.add(videoFile);
                made.add(frames);
                made.add(timestamp);
            }
        });
        capture.start();
        Thread.sleep(500);
        capture.startScan();
        waitFor(() -> !made.isEmpty());

        File video = (File) made.get(0);
        @SuppressWarnings("unchecked") List<FrameResult> frames = (List<FrameResult>) made.get(1);
        assertEquals(8, frames.size());
        assertEquals(frames.get(0).getTime(), (long) (Long) made.get(2));
        for (int i = 1; i < frames.size(); i++) {
            assertTrue(frames.get(i).getTime() - frames.get(i - 1).getTime() >= 200);
        }
        // Without the TFLite runtime the legacy path runs: no TV box is claimed.
        assertTrue(frames.get(0).getTvLocations().isEmpty());

        VideoCapture reader = new VideoCapture(video.getPath());
        Mat frame = new Mat();
        int count = 0;
        Scalar mean = null;
        while (reader.read(frame)) {
            count++;
            assertEquals(640, frame.cols());
            assertEquals(640, frame.rows());
            mean = Core.mean(frame);
        }
        reader.release();
        assertEquals(8, count);
        // BGR: the picture's green, through YUV and JPEG.
        assertEquals(60, mean.val[0], 8);
        assertEquals(170, mean.val[1], 8);
        assertEquals(40, mean.val[2], 8);
    }
}
