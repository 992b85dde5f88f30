/*
 * Static state shared by the screens, plus a random pick from a fixed ARGB color palette.
 */
package com.evnotia.pollparty.helper;

public class ZaptoGlobals {
	
	public static int player_id = 0;
	public static int questionCount = 0;
	public static boolean hasInterstitial = false;
	public static int interstitialRate = 10;
	public static int[] colors = {
		0xFF00C6FF,
		0xFFFFA900,
		0xFF00E2FF,
		0xFF7FFF7F,
		0xFFF0FF0E,
		0xFF8D0000,
		0xFF902CB0,
		0xFF2CB08C,
		0xFFB07A2C,
		0xFF9F2CB0
	};
	
	public static int getRandomColor() {
		// Math.random() lies in [0,1), so with ten colors the index runs 0 to 9; 0.95 gives 9.
		int index = (int)(Math.random() * colors.length);
		return colors[index];
	}
	
}
