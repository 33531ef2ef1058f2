package com.quanovia.quanovia.detection;

import android.view.animation.Interpolator;

import java.security.InvalidParameterException;

/**
 * Maps a 0..1 animation input into a triangular pulse: it rises over this phase's slot and falls
 * over the next one.
 */
class PhasedInterpolator implements Interpolator {

    private final float phaseLength;
    private final float fadeInStart;
    private final float fadeInEnd;
    private final float fadeOutStart;
    private final float fadeOutEnd;

    /**
     * Create a new phased interpolator
     *
     * @param phase       Which phase (0 based) to work against
     * @param totalPhases How many phases to divide the range into
     */
    PhasedInterpolator(int phase, int totalPhases) {
        if (totalPhases <= 0) {
            throw new InvalidParameterException("total phases must be larger than 0");
        }
        if (phase >= totalPhases || phase < 0) {
            throw new InvalidParameterException("phase must be between 0 and totalPhases-1");
        }

        //Fade in during this phase's slot, fade out during the following slot
        phaseLength = 1f / totalPhases;
        // Both slots are reduced modulo totalPhases, so the last phase fades out during the first
        // slot.
        int i = phase % totalPhases;
        fadeInStart = phaseLength * i;
        fadeInEnd = phaseLength * (i + 1);

        i = (phase + 1) % totalPhases;
        fadeOutStart = phaseLength * i;
        fadeOutEnd = phaseLength * (i + 1);
    }

    @Override
    public float getInterpolation(float input) {

        // The fade-out slot is tested first, so an input shared by both slots uses the fade-out
        // value.
        if (input <= fadeOutEnd && input >= fadeOutStart) {

            // Falls from 1 to 0 across the slot, e.g. with 4 phases input 0.375 in the 0.25-0.5
            // slot gives 0.5.
            return (fadeOutEnd - input) / phaseLength;
        } else if (input <= fadeInEnd && input >= fadeInStart) {

            return (input - fadeInStart) / phaseLength;
        }
        return 0;
    }
}
