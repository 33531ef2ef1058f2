/*
 * Produces the arguments for one ffmpeg output. The optional ones come first: -vf with a filter,
 * -an, and -vsync with a method. The output path is placed last, because ffmpeg takes the trailing
 * non-option argument as the output file. Options left unset add nothing.
 */
package com.quanovia.quanovia.utils.ffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FFmpegOutputBuilder {

    private String video_filter;
    private VideoSyncMethod videoSyncMethod;
    private String filePath;
    private boolean disableAudio;

    public FFmpegOutputBuilder() {}

    public FFmpegOutputBuilder setVideoFilter(String filterDescription) {
        this.video_filter = filterDescription;
        return this;
    }

    public FFmpegOutputBuilder setFilePath(String finalFilePath) {
        this.filePath = finalFilePath;
        return this;
    }

    public FFmpegOutputBuilder setFile(File finalFile) {
        this.filePath = finalFile.getAbsolutePath();
        return this;
    }

    public FFmpegOutputBuilder disableAudio(boolean disable) {
        this.disableAudio = disable;
        return this;
    }

    public FFmpegOutputBuilder setVideoSyncMethod(VideoSyncMethod method) {
        videoSyncMethod=method;
        return this;
    }

    /**
     * With filter "scale=640:-1", audio disabled, sync cfr and path "/tmp/out.mp4", this gives
     * [-vf, scale=640:-1, -an, -vsync, cfr, /tmp/out.mp4].
     */
    protected List<String> build() {
        List<String> output = new ArrayList<>();

        if(video_filter != null) {
            output.add("-vf"); output.add(video_filter);
        }

        if(disableAudio) output.add("-an");

        if(videoSyncMethod != null) {output.add("-vsync"); output.add(videoSyncMethod.lowerCaseName());}

        // Only null is checked here, so a missing path throws even after the optional flags were
        // collected.
        if(filePath == null) throw new IllegalStateException("output file path can't be null or empty");
        output.add(filePath);
        return output;
    }

    /**
     * Video sync method enum
     */
    public enum VideoSyncMethod {
        /**
         * The constants are already lower case, so lowerCaseName returns them unchanged as ffmpeg
         * -vsync values.
         */
        passthrough, cfr, vfr, drop, auto;

        public String lowerCaseName() {return name().toLowerCase();}
    }
}
