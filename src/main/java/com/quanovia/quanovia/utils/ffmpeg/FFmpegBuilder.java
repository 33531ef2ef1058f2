/*
 * Assembles one ffmpeg command-line string from chained setters. Global options come first: -y or
 * -n, then -loglevel with the verbosity name in lower case. After them come the arguments of every
 * added input, then of every added output, each in the order it was added, all joined by single
 * spaces. The defaults are overwriting outputs and ERROR log level, so a bare builder with one
 * input and one output starts "-y -loglevel error".
 */
package com.quanovia.quanovia.utils.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class FFmpegBuilder {

    /**
     * True emits -y and false emits -n. It is read only when build runs, so it can be changed at
     * any time before that.
     */
    boolean overrideOutputFiles;

    private Verbosity verbosity;
    final List<FFmpegInputBuilder> inputs;
    final List<FFmpegOutputBuilder> outputs;

    private static final String SPACE = " ";

    public FFmpegBuilder() {
        this.verbosity = Verbosity.ERROR;
        this.overrideOutputFiles = true;
        inputs = new ArrayList<>();
        outputs = new ArrayList<>();
    }

    public FFmpegBuilder overrideOutputFiles(boolean override) {
        this.overrideOutputFiles = override;
        return this;
    }

    public FFmpegBuilder setVerbosity(Verbosity level) {
        this.verbosity = level;
        return this;
    }

    public FFmpegBuilder addOutput(FFmpegOutputBuilder output) {
        this.outputs.add(output);
        return this;
    }

    public FFmpegBuilder addInput(FFmpegInputBuilder input) {
        this.inputs.add(input);
        return this;
    }

    private List<String> getGlobalOptions() {
        List<String> args = new ArrayList<>();
        if(overrideOutputFiles) {
            args.add("-y");
        } else {
            args.add("-n");
        }
        args.add("-loglevel"); args.add(this.verbosity.lowerCaseName());
        return args;
    }

    /**
     * Any input or output builder whose path was never set throws IllegalStateException, and that
     * exception propagates out of this call without being caught.
     */
    public String build() {
        List<String> args = new ArrayList<>();
        args.addAll(getGlobalOptions());

        for(FFmpegInputBuilder option : inputs) {
            args.addAll(option.build());
        }

        for(FFmpegOutputBuilder option : outputs) {
            args.addAll(option.build());
        }

        return collectIntoString(args);
    }

    private String collectIntoString(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        // A space is added only between elements, so ["-y","-loglevel","error"] becomes "-y
        // -loglevel error" with no trailing space. Arguments are not quoted.
        for (int i = 0; i < strings.size(); i++) {
            builder.append(strings.get(i));
            if (i != strings.size() - 1) {
                builder.append(SPACE);
            }
        }
        return builder.toString();
    }

    /**
     * Verbosity level enum for ffmpeg builder classes
     */
    @SuppressWarnings("unused")
    public enum Verbosity {
        /**
         * lowerCaseName maps each constant straight to the ffmpeg level word, for example WARNING
         * becomes "warning".
         */
        QUIET, PANIC, FATAL, ERROR, WARNING, INFO, VERBOSE, DEBUG;

        /**
         * Returns enum name in lower case. Used for ffmpeg argument generating.
         * @return lower case name of enum
         */
        public String lowerCaseName() {return name().toLowerCase();}
    }
}
