package com.evtelin.mantra.model;

import com.evtelin.mantra.R;

/**
 * Picks the map icon of a route point: heading is a direction 0..7 in 45 degree steps (0 = north,
 * clockwise); other values wrap round.
 */
public class PickVehicleHistory {

	private static final int[] GREEN = { R.drawable.head_green_0, R.drawable.head_green_1,
			R.drawable.head_green_2, R.drawable.head_green_3, R.drawable.head_green_4,
			R.drawable.head_green_5, R.drawable.head_green_6, R.drawable.head_green_7 };
	private static final int[] YELLOW = { R.drawable.head_yellow_0, R.drawable.head_yellow_1,
			R.drawable.head_yellow_2, R.drawable.head_yellow_3, R.drawable.head_yellow_4,
			R.drawable.head_yellow_5, R.drawable.head_yellow_6, R.drawable.head_yellow_7 };

	/** In motion. */
	public static int getgreen(int heading) {
		return GREEN[(heading % 8 + 8) % 8];
	}

	/** Idling. */
	public static int getyellow(int heading) {
		return YELLOW[(heading % 8 + 8) % 8];
	}

	/** Stopped or not working: no direction. */
	public static int getred() {
		return R.drawable.head_red;
	}
}
