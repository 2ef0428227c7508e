/*
 * Launches the app, waits for the login or main screen, then walks that screen's view tree
 * depth-first and prints every visible text view's class name with its text, or its hint when the
 * text is empty.
 */
package com.smarthome.ipcsheep;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthome.ipcsheep.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from its launcher and prints the screen it reaches, then ends:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() {
		AppHost host = AppHost.launch();
		// Waits up to 10000 ms for the top activity to be either the login screen or the main
		// screen.
		host.waitFor(() -> host.top() instanceof LoginActivity || host.top() instanceof MainActivity, 10000);
		Activity screen = host.top();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		print(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void print(View v, StringBuilder out) {
		// The return comes before the recursion, so an invisible or gone view hides its whole
		// subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			String hint = t.getHint() == null ? "" : t.getHint().toString();
			if (!text.isEmpty() || !hint.isEmpty()) {
				// A text view with empty text but a hint prints the hint in parentheses, e.g.
				// "(Password)".
				out.append("  [").append(v.getClass().getSimpleName()).append("] ")
						.append(text.isEmpty() ? "(" + hint + ")" : text).append('\n');
			}
		}
		// Children are visited in index order, so lines follow the layout's child order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), out);
			}
		}
	}
}
