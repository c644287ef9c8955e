/*
 * Plain stand-in for the zxing scanner view library (README, stubs/): how ScannerView draws its scan
 * frame (sizes in dp), built by the Builder.
 */
package com.mylhyl.zxing.scanner;

public class ScannerOptions {

    String tipText = "将二维码放入框内，即可自动扫描";
    int frameWidth = 220;
    int frameHeight = 220;
    int frameTopMargin = -1;
    boolean frameCornerInside;
    int frameCornerWidth = 4;
    int laserLineColor = 0xFF00FF00;
    int frameCornerColor = 0xFF00FF00;

    private ScannerOptions() {
    }

    public static class Builder {

        private final ScannerOptions options = new ScannerOptions();

        public Builder setTipText(String tipText) {
            options.tipText = tipText;
            return this;
        }

        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        /** From the view's top; without it the frame stands in the middle. */
        public Builder setFrameTopMargin(int margin) {
            options.frameTopMargin = margin;
            return this;
        }

        public Builder setFrameCornerInside(boolean inside) {
            options.frameCornerInside = inside;
            return this;
        }

        public Builder setFrameCornerWidth(int width) {
            options.frameCornerWidth = width;
            return this;
        }

        public Builder setLaserLineColor(int color) {
            options.laserLineColor = color;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
