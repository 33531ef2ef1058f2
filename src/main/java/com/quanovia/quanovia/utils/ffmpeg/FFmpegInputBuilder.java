/*
 * Produces the "-i <path>" argument pair for a single ffmpeg input. The path comes either from a
 * string or from a File's absolute path, and whichever setter is called last wins.
 */
package com.quanovia.quanovia.utils.ffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FFmpegInputBuilder {

    private String filePath;

    @SuppressWarnings("unused")
    public FFmpegInputBuilder() {}

    public FFmpegInputBuilder setFilePath(String path) {
        this.filePath = path;
        return this;
    }

    public FFmpegInputBuilder setFile(File file) {
        this.filePath = file.getAbsolutePath();
        return this;
    }

    /**
     * Throws IllegalStateException when no path was ever set, before any argument is returned.
     */
    protected List<String> build() {
        List<String> output = new ArrayList<>();
        if(filePath == null) throw new IllegalStateException("input file path can't be null or empty");
        output.add("-i");
        output.add(filePath);
        return output;
    }
}
