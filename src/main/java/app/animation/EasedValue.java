/*
 * Animates a float from a start value to a target over a duration derived from their ratio. A
 * frame loop must keep calling update. start records the clock and resets the state. Each update
 * interpolates from elapsed time until the duration has passed. origin and limit are only stored
 * and returned.
 */
package app.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class EasedValue {

    /**
     * 原始值
     */
    public int origin;

    /**
     * 极限值
     */
    public int limit;

    /**
     * 当前值
     */
    public float value;

    /**
     * 起始值
     */
    public float startValue;

    /**
     * 目标值
     */
    public float target;

    /**
     * 持续时间
     */
    public int duration;

    /**
     * 开始时间
     */
    public long startTime;

    public Interpolator interpolator;

    /**
     * Starts as true, so update returns false until start has been called.
     */
    public boolean finished = true;

    /**
     * 更新值，会根据当前时间设置当前值
     */
    public boolean update() {
        // The call that snaps the value to the target still returns true, so the caller can draw
        // the final value. Only calls after that return false.
        if (isFinished()) {
            return false;
        }

        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        long elapsedTime = currentTime - startTime;

        if (elapsedTime < duration) {
            float percent = interpolator.getInterpolation(1f * elapsedTime / duration);
            // Moves the interpolated fraction of the whole gap from the start value, so results
            // do not depend on how often update runs.
            value = startValue + (target - startValue) * percent;
        } else {
            value = target;
            finished = true;
        }

        return true;
    }

    public float getValue() {
        return value;
    }

    /**
     * 获取原始值
     */
    public int getOrigin() {
        return origin;
    }

    /**
     * 获取极限值
     */
    public int getLimit() {
        return limit;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Restarts even if a run is still in progress. value jumps to startValue at once.
     */
    public void start(float startValue, float target, int origin, int limit, Interpolator interpolator) {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.interpolator = interpolator;

        value = startValue;
        this.startValue = startValue;
        this.target = target;
        this.origin = origin;
        this.limit = limit;

        // Example: start 100 and target 400 give a ratio of 4. That is sqrt(14400) + 220 = 340 ms.
        // Start 200 and target 100 give 2, which is about 304 ms. Equal values give 280 ms. The
        // cap of 4 keeps every duration at or below 340 ms.
        float ratio = (target > startValue) ? (target / startValue) : (startValue / target);
        ratio = ratio > 4 ? 4 : ratio;

        // 时长 = sqrt(3600 * n) + 220，其中，n为比例
        this.duration = (int) (Math.sqrt(3600 * ratio) + 220);

        finished = false;
    }
}
