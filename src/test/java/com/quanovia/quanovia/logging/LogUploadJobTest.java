package com.quanovia.quanovia.logging;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.Welrevik;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B11: the app's log lines go to a file; the upload service sends it gzipped as multipart. */
public class LogUploadJobTest extends AppTest {

    private static String logFiles() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : Welrevik.LOG_DIRECTORY.listFiles()) {
            if (file.getName().startsWith("welrevik_log") && file.getName().endsWith(".log")) {
                text.append(new String(Files.readAllBytes(file.toPath())));
            }
        }
        return text.toString();
    }

    private static String[] archives() {
        return Welrevik.LOG_DIRECTORY.list((dir, name) -> name.endsWith(".log.gz"));
    }

    /** What Android does with UploadLogService.start: runs the started intent service. */
    private static void runUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        UploadLogService.start(app);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UploadLogService.class.getName()));
        Robolectric.buildIntentService(UploadLogService.class, started).create().handleIntent();
    }

    @Test
    public void logLinesAreFiledAndUploaded() throws Exception {
        String userId = OlderAppHelpers.signIn(server, "lee@example.com");
        timber.log.Timber.tag("Tuner").i("tuned to channel 101");
        waitFor(() -> {
            try {
                return logFiles().contains("I/Tuner: tuned to channel 101");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(logFiles().contains("I/Tuner: tuned to channel 101"));

        runUploadService();
        JsonObject upload = server.store().all("logs").get(0);
        assertEquals(userId, Store.string(upload, "user_id"));
        assertTrue(Store.string(upload, "filename").matches("welrevik_.*\\.log\\.gz"));
        assertEquals(0, archives().length);
        assertTrue(!logFiles().contains("tuned to channel 101"));
    }

    @Test
    public void aRefusedUploadIsKeptAndSentNextTime() throws Exception {
        timber.log.Timber.i("before sign-in");
        settle(500);
        TokenUtils.INSTANCE.logout();
        runUploadService();
        assertTrue(server.store().all("logs").isEmpty());
        assertTrue(Arrays.toString(archives()), archives().length > 0);

        OlderAppHelpers.signIn(server, "kay@example.com");
        runUploadService();
        assertEquals(0, archives().length);
        assertTrue(server.store().all("logs").size() > 0);
    }
}
