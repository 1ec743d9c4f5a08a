/*
 * Keeps a rolling window of at most ten samples, evicting the oldest first. estimate returns their
 * weighted mean, or the caller's prediction if that is larger.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.ArrayList;
import java.util.List;

public final class SpeedEstimator {

	private List samples;

	private int maxSamples;

	private int defaultValue;

	public SpeedEstimator() {
		this.maxSamples = 10;
		this.defaultValue = 1000;
		this.samples = new ArrayList(maxSamples);
	}

	public final void addSample(long sample) {
		if (samples.size() >= maxSamples) {
			samples.remove(0);
		}
		samples.add(sample);
	}

	public final long estimate(long predict) {
		// With n samples, sample i (0 is the oldest) gets weight 1 - i/n, so n=4 gives 1, 0.75,
		// 0.5, 0.25. With no samples, 0/0 is NaN and the cast yields 0, so the result is
		// max(predict, 0).
		float weight = 1f / samples.size();
		long sum = 0L;
		float div = 0.0f;
		for (int i = samples.size() - 1; i >= 0; i--) {
			sum += (Long) samples.get(i) * (1 - i * weight);
			div += (1 - i * weight);
		}
		long estimated = (long) (sum / div);
		return (predict <= estimated) ? estimated : predict;
	}
}
