/*
 * Holds a video's placement in screen pixels: its size, its top-left position, and the gaps from
 * its right and bottom edges to the screen's edges. computeLayout derives the placement from the
 * video aspect ratio, the target area and an alignment mode, and centers the video inside the
 * area.
 */
package com.brasano.webview.device;

public final class VideoRect {
    private int bottom;
    private int height;
    private int left;
    private int right;
    private int top;
    private int width;

    public VideoRect(int width, int height, int top, int left, int right, int bottom) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getHeight() {
        return this.height;
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public int getTop() {
        return this.top;
    }

    public int getWidth() {
        return this.width;
    }

    public static VideoRect computeLayout(float videoAspectRatio, int top, int left, int width, int height, String videoAlign, ScreenSize screenSize) {
        if (videoAspectRatio == 0.0f) {
            videoAspectRatio = 1.7777f;
        }
        float viewAspectRatio = (float) width / height;
        int layoutW = width;
        int layoutH = height;
        // "fit" fills the whole area; "zoom" crops, any other mode letterboxes
        if (!videoAlign.equals("fit")) {
            // In a 1920x1080 area at 0,0 with ratio 1.3333, letterboxing takes the else branch and
            // gives width 1439 and left 240. Zoom gives height 1440 and top -180, so offsets can
            // be negative.
            if ((videoAlign.equals("zoom") && viewAspectRatio > videoAspectRatio) ||
                    (!videoAlign.equals("zoom") && viewAspectRatio < videoAspectRatio)) {
                layoutH = (int) (width / videoAspectRatio);
            } else {
                layoutW = (int) (height * videoAspectRatio);
            }
        }
        int videoLeft = ((width - layoutW) / 2) + left;
        int videoTop = ((height - layoutH) / 2) + top;
        // Right and bottom are measured from the screen size, not from the target area.
        return new VideoRect(layoutW, layoutH, videoTop, videoLeft, screenSize.width - videoLeft - layoutW, screenSize.height - videoTop - layoutH);
    }
}
