package com.quanovia.quanovia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device parts that neither Robolectric nor OpenCV's Linux natives have, stood in for in every
 * test (robolectric.properties names them): the geocoding service, the native JPEG encoder of
 * YuvImage, and OpenCV's bridge from Android bitmaps to Mats.
 */
public final class DeviceStandIns {
    private DeviceStandIns() {
    }

    /** The device's geocoder: the nearest of the places it knows, within 50 km of the location, or none. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        private static final Object[][] PLACES = {
                {"New York", "US", 40.7128, -74.0060},
                {"Chicago", "US", 41.8781, -87.6298},
                {"Los Angeles", "US", 34.0522, -118.2437},
                {"London", "GB", 51.5072, -0.1276},
        };

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Object[] nearest = null;
            float nearestMeters = 50_000;
            float[] meters = new float[1];
            for (Object[] place : PLACES) {
                Location.distanceBetween(latitude, longitude, (double) place[2], (double) place[3], meters);
                if (meters[0] < nearestMeters) {
                    nearest = place;
                    nearestMeters = meters[0];
                }
            }
            if (nearest == null) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality((String) nearest[0]);
            address.setCountryCode((String) nearest[1]);
            return Collections.singletonList(address);
        }
    }

    /** NV21 to RGB (ITU-R BT.601 video range), then JPEG as the Bitmap compresses it. */
    @Implements(YuvImage.class)
    public static class JpegEncoder {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] nv21 = image.getYuvData();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int uv = width * height + (y / 2) * width + (x & ~1);
                    double luma = 1.164 * ((nv21[y * width + x] & 0xff) - 16);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    pixels[y * width + x] = Color.rgb(clamp(luma + 1.596 * v), clamp(luma - 0.813 * v - 0.391 * u),
                            clamp(luma + 2.018 * u));
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            return Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    /** The bitmap's pixels into the Mat as RGBA bytes. */
    @Implements(Utils.class)
    public static class OpenCvBitmapBridge {
        @Implementation
        protected static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            byte[] rgba = new byte[pixels.length * 4];
            for (int i = 0; i < pixels.length; i++) {
                rgba[4 * i] = (byte) Color.red(pixels[i]);
                rgba[4 * i + 1] = (byte) Color.green(pixels[i]);
                rgba[4 * i + 2] = (byte) Color.blue(pixels[i]);
                rgba[4 * i + 3] = (byte) Color.alpha(pixels[i]);
            }
            mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            mat.put(0, 0, rgba);
        }
    }
}
