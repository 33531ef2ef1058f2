/*
 * Stand-in for xizzhu's simple-tool-tip (com.github.xizzhu:simple-tool-tip, JCenter only, not
 * served by any registry): the text and the looks of a tool tip.
 */
package com.github.xizzhu.simpletooltip;

public class ToolTip {
    final CharSequence text;
    final int textColor;
    final float textSize;
    final int backgroundColor;
    final float cornerRadius;
    final int leftPadding;
    final int topPadding;
    final int rightPadding;
    final int bottomPadding;

    private ToolTip(Builder builder) {
        text = builder.text;
        textColor = builder.textColor;
        textSize = builder.textSize;
        backgroundColor = builder.backgroundColor;
        cornerRadius = builder.cornerRadius;
        leftPadding = builder.leftPadding;
        topPadding = builder.topPadding;
        rightPadding = builder.rightPadding;
        bottomPadding = builder.bottomPadding;
    }

    public static class Builder {
        private CharSequence text;
        private int textColor = 0xFF000000;
        private float textSize;
        private int backgroundColor = 0xFFFFFFFF;
        private float cornerRadius;
        private int leftPadding;
        private int topPadding;
        private int rightPadding;
        private int bottomPadding;

        public Builder withText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** In pixels. */
        public Builder withTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder withPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
            this.leftPadding = leftPadding;
            this.topPadding = topPadding;
            this.rightPadding = rightPadding;
            this.bottomPadding = bottomPadding;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
