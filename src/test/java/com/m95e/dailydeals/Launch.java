/*
 * Starts the app under Robolectric and replays the whitespace-separated steps of the "steps"
 * property. "wait=seconds" pumps the looper, "key=code:repeat" sends a key, and any other
 * "type=args" calls a plugin. After each step it prints the answer, any started activity, any
 * change of page or theme and any new dialog, and it stops when the app exits.
 */
package com.m95e.dailydeals;

import static com.m95e.dailydeals.AppTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.m95e.utils.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app under Robolectric, its host, and hands in the steps of -Dsteps in order (README).
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		final MainActivity main = start().get();
		System.out.println("main screen: " + page(main));
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			// An unset or blank property splits to a single empty string, which ends the loop at
			// once.
			if (step.isEmpty())
				break;
			// Appending ":0" gives a default repeat count: "key=4" yields ["4","0"], "wait=2.5"
			// yields ["2.5","0"]. The limit of 2 keeps any later "=" inside the arguments.
			final String[] kv = step.split("=", 2), k = (kv[kv.length - 1] + ":0").split(":");
			// Snapshot of page and theme settings, compared after the step to report a change.
			String before = page(main) + ApplicationEx.getCurrentSettings();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("> " + step);
			if (kv[0].equals("wait"))
				idle(Double.parseDouble(k[0]), () -> false);
			else if (exits(() -> System.out.println(kv[0].equals("key") ? "handled: " + key(main,
					Integer.parseInt(k[0]), Integer.parseInt(k[1])) : "answer: " + call(main, kv[0], kv[1])))) {
				System.out.println("the app ended");
				return;
			}
			Intent intent = shadowOf(main).getNextStartedActivity();
			if (intent != null)
				System.out.println("started: " + intent + (intent.getComponent() == null ? "" : " loading "
						+ page(Robolectric.buildActivity(BrowserActivity.class, intent).setup().get())));
			if (!before.equals(page(main) + ApplicationEx.getCurrentSettings()))
				System.out.println("page: " + page(main) + ", theme: " + ApplicationEx.getCurrentSettings());
			// The comparison reads the old reference before the assignment stores the latest, so
			// only a newly shown dialog is printed.
			if (dialog != (dialog = ShadowAlertDialog.getLatestAlertDialog()))
				System.out.println("dialog: " + buttons(dialog));
		}
	}
}
