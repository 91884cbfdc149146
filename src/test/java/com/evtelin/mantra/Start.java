/*
 * Starts the tracking server, prints its URL, then prints MainActivity's visible view tree. Each
 * view shows its class, id name, text and hint, indented two spaces per level. A view that is not
 * visible is skipped together with all its children.
 */
package com.evtelin.mantra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the tracking server, then MainActivity under Robolectric, and what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.serve();
		System.out.println("Tracking server at " + Host.server.url("/"));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity.getWindow().getDecorView(), "");
	}

	private void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Views without a positive id have no resource entry name to look up.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\" "
				+ (((TextView) view).getHint() == null ? "" : "(" + ((TextView) view).getHint() + ")") : "";
		// Prints only views with an id or text, but still descends into the others.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
