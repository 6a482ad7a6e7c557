/*
 * Runs the Eldy activity under Robolectric and prints what its JavaScript interface returns. start
 * registers the in-memory contacts provider under the contacts authority and builds the activity.
 * insert adds CSV rows through the WebView's content resolver. call invokes the named interface
 * method by reflection. The run test loads the file named by the contacts property and prints
 * getSkypeContacts, plus find_contact when the contact property is set.
 */
package it.zalvavo.Eldy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: hosts Eldy, fills the contacts from -Dcontacts and calls its JSInterface. */
@RunWith(RobolectricTestRunner.class)
public class EldyRun {
	/** Starts Eldy over the contacts stand-in; Cordova gives its WebView the id 100. */
	static ActivityController<Eldy> start() {
		// Registered first, so that contacts queries the activity makes during setup reach this
		// provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		return Robolectric.buildActivity(Eldy.class).setup();
	}

	/** Inserts CSV rows; the first names the columns. */
	static void insert(WebView webView, String... csv) {
		String[] columns = csv[0].split(",");
		for (int row = 1; row < csv.length; row++) {
			ContentValues values = new ContentValues();
			// The -1 limit keeps trailing empty fields, so "a,b," gives three fields. A row with
			// fewer fields than columns throws ArrayIndexOutOfBoundsException.
			String[] fields = csv[row].split(",", -1);
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], fields[i]);
			}
			webView.getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/** Calls the registered JSInterface, as the WebView's bridge does. */
	static Object call(WebView webView, String name, Object... args) throws Exception {
		Object js = shadowOf(webView).getJavascriptInterface("JSInterface");
		// Takes the first public method with that name, whatever its parameters. get() throws
		// NoSuchElementException when no method has that name.
		Method method = Arrays.stream(js.getClass().getMethods()).filter(m -> m.getName().equals(name)).findFirst().get();
		method.setAccessible(true);
		return method.invoke(js, args);
	}

	@Test
	public void run() throws Exception {
		WebView webView = start().get().findViewById(100);
		System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl() + "\nSplash showing: " + ShadowDialog.getLatestDialog().isShowing());
		String csv = System.getProperty("contacts"), id = System.getProperty("contact");
		if (csv != null) {
			insert(webView, Files.readAllLines(Paths.get(csv)).toArray(new String[0]));
		}
		System.out.println("getSkypeContacts(): " + call(webView, "getSkypeContacts"));
		if (id != null) {
			System.out.println("find_contact(" + id + "): " + call(webView, "find_contact", id));
		}
	}
}
