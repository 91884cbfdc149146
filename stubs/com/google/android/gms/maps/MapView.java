// Stand-in for the Maps API's MapView: an empty FrameLayout holding one GoogleMap; it records the
// lifecycle calls forwarded to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();
	private final List<String> lifecycleCalls = new ArrayList<String>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		lifecycleCalls.add("onCreate");
	}

	public void onResume() {
		lifecycleCalls.add("onResume");
	}

	public void onPause() {
		lifecycleCalls.add("onPause");
	}

	public void onLowMemory() {
		lifecycleCalls.add("onLowMemory");
	}

	public void onDestroy() {
		lifecycleCalls.add("onDestroy");
	}

	/** The lifecycle methods called so far, by name, in order. */
	public List<String> getLifecycleCalls() {
		return lifecycleCalls;
	}
}
