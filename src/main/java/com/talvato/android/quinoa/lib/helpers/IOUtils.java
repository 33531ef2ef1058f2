package com.talvato.android.quinoa.lib.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class IOUtils {

    /**
     * Gzips the UTF-8 bytes of the text.
     */
    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        try {
            gzipOutputStream.write(text.getBytes("UTF-8"));
        } finally {
            gzipOutputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }
}
