package com.quanovia.quanovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the replacement server on this machine, the app pointed at it,
 * the manifest's launcher activity started through the real App; when it has settled, the texts
 * on screen are printed and a screenshot is saved to target/screenshots/start.png.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            settle(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " ===");
        for (String text : visibleTexts(root)) System.out.println(text);

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
