package com.dorrorio.swd;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (README): the stand-in server first, then Robolectric launches the
 * manifest's launcher activity. Prints each screen it reaches; commands read from standard input work it:
 * click ID|TEXT, item LIST_ID|PAGER_ID|SPINNER_ID POSITION, type ID TEXT, pull LIST_ID (up, for the next page),
 * position LONGITUDE LATITUDE (the device's), shake X Y Z (one accelerometer reading), photo FILE (answers the open
 * camera or gallery), contact NAME PHONE (answers the open pick of a contact), relaunch, back, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppHost.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		System.out.print(app.screen());
		runAndShow(app, 3000);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
				case "click":
					app.click(line.trim().substring(6));
					break;
				case "item":
					app.clickItem(words[1], Integer.parseInt(words[2]));
					break;
				case "type":
					app.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "back":
					app.back();
					break;
				case "pull":
					app.pullUp(words[1]);
					break;
				case "position":
					AppDriver.position(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
					break;
				case "shake":
					String[] axes = line.trim().split(" ");
					app.shake(Float.parseFloat(axes[1]), Float.parseFloat(axes[2]), Float.parseFloat(axes[3]));
					break;
				case "photo":
					app.photo(new java.io.File(line.trim().substring(6)));
					break;
				case "contact":
					app.contact(words[1], words[2]);
					break;
				case "relaunch":
					app.relaunch();
					System.out.print(app.screen());
					break;
				case "wait":
					app.run(Long.parseLong(words[1]));
					break;
				default:
					System.out.println("commands: click ID|TEXT, item LIST_ID|PAGER_ID|SPINNER_ID POSITION, type ID TEXT, pull LIST_ID, position LONGITUDE LATITUDE, shake X Y Z, photo FILE, contact NAME PHONE, relaunch, back, wait MS, quit");
					continue;
				}
				runAndShow(app, 1500);
			} catch (AssertionError | RuntimeException | java.io.IOException e) {
				System.out.println("! " + e.getMessage());
			}
		}
	}

	/** Runs the app for ms, printing each screen it reaches, and the last one. */
	private static void runAndShow(AppDriver app, long ms) {
		Object shown = app.current();
		for (long left = ms; left > 0; left -= 100) {
			app.run(100);
			if (app.current() != shown && left > 100) {
				shown = app.current();
				System.out.print(app.screen());
			}
		}
		System.out.print(app.screen());
	}
}
