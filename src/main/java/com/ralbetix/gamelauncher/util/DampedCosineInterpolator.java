/*
 * Animation interpolator returning 1 − e^(−x/damping)·cos(frequency·x), which starts at 0 and
 * swings around 1 with shrinking overshoots; for example, damping 0.5 and frequency 10 give about
 * 1.11 at x = 1.
 */
package com.ralbetix.gamelauncher.util;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

	private double damping = 0;
	private double frequency = 0;

	public DampedCosineInterpolator(double damping, double frequency) {
		this.damping = damping;
		this.frequency = frequency;
	}

	@Override
	public float getInterpolation(float x) {
		return (float) ((Math.pow(Math.E, -x / damping)) * (-1) * Math.cos(frequency * x) + 1);
	}
}
