// Stand-in for ExoPlayer 2.11 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.Renderer;

public class FfmpegAudioRenderer implements Renderer {
}
