package com.evnotia.poolpoll.helper;

/**
 * Shared global state: the current player ID, question and interstitial settings, and a color palette.
 */
public class ZaptoGlobals {
	//holds the player ID.
	public static int player_id = 0;
	//holds the question count.
	public static int questionCount = 0;
	public static boolean hasInterstitial = false;	
	public static int interstitialRate = 10;
	/**
	 * ARGB values with alpha 0xFF, so every color is fully opaque.
	 */
	public static int[] colors = {0xFF00C6FF,0xFFFFA900,0xFF00E2FF,0xFF7FFF7F,0xFFF0FF0E,0xFF8D0000,0xFF902CB0,0xFF2CB08C,0xFFB07A2C,0xFF9F2CB0};

	public static int getRandomColor(){
		// Math.random() stays below 1, so index is always within 0..length-1; an empty array
		// throws.
		int index = (int)(Math.random()*colors.length);
		return colors[index];
	}
}
