/*
 * Stand-in for the ad service's banner sizes, which no registry here serves. It carries no size.
 */
package com.google.ads;

public final class AdSize {
	/**
	 * Carries no size here; the library's BANNER is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
