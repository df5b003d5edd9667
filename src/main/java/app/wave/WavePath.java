/*
 * Builds a closed Path whose lower edge is a sine wave, reusing one Path object. The outline runs
 * down the left side from the top, along the wave, and back up the right side.
 */
package app.wave;

import android.graphics.Path;

import com.scwang.wave.Util;

/**
 * 波浪的路径
 */
public class WavePath {

    public Path path;

    public int bound = 0;
    public int amplitude = 0;
    public float speed;
    public float ratio;
    public int waveCount;

    public float width;
    public float height;
    public float baseline;

    public WavePath(int width, int height, int baseline, float speed, float ratio, int waveCount) {
        this.waveCount = waveCount;
        this.speed = speed;
        this.ratio = ratio;
        this.width = width;
        this.height = height;
        this.baseline = baseline;
        path = new Path();
    }

    public Path buildPath(int width, int height, boolean cutOverflow, float percent) {
        // 可视宽度
        int visibleWidth = width;

        // The step between sample points is one dp in pixels, floored at 1 so the loop always
        // advances.
        int spacing = Util.dp2px(1.0F);
        if (spacing < 1) {
            spacing = 1;
        }

        // 起始高度
        int originHeight = (int) (this.ratio * this.waveCount);
        int currentAmplitude = originHeight;
        // 裁剪超限
        if (cutOverflow) {
            // With cutOverflow, the amplitude is capped at the height left above percent; for
            // example, height 100 and percent 0.8 cap it at 20, and a percent of 1 or more caps it
            // at 0.
            float visibleOverflow = Math.max(0.0F, 1.0F - percent) * height;
            currentAmplitude = currentAmplitude > visibleOverflow ? (int) visibleOverflow : currentAmplitude;
        }
        amplitude = currentAmplitude;

        // 复用对象移动
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, height - currentAmplitude);

        if (currentAmplitude > 0) {
            for (int x = spacing; x < visibleWidth; x += spacing) {
                // two full sine periods across the visible width
                double d = x * Math.PI * 4 / visibleWidth;
                // Screen y grows downward, so a positive sine raises the edge by up to the
                // amplitude above the line at height minus amplitude.
                path.lineTo(x, height - currentAmplitude - (float) currentAmplitude * ((float) Math.sin(d)));
            }
        }
        path.lineTo(visibleWidth, height - currentAmplitude);
        path.lineTo(visibleWidth, 0);
        path.close();

        return path;
    }
}
