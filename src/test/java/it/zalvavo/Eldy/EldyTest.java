/*
 * Checks the startup settings and the two contact lookups of Eldy's JavaScript interface. Each
 * test builds its own activity through the field initializers, inserts rows with EldyRun.insert
 * and calls the interface with EldyRun.call. The CloseGuard error count is compared before and
 * after to catch cursors left open. ScaleShadow replaces the WebView shadow so that the initial
 * scale the app sets can be read back.
 */
package it.zalvavo.Eldy;

import static it.zalvavo.Eldy.EldyRun.call;
import static it.zalvavo.Eldy.EldyRun.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EldyTest.ScaleShadow.class)
public class EldyTest {
	/** Robolectric's WebView drops the initial scale; this keeps it. */
	@Implements(WebView.class)
	public static class ScaleShadow extends ShadowWebView {
		/**
		 * Last value passed to setInitialScale; stays 0 if the app never calls it.
		 */
		int scale;

		@Implementation
		protected void setInitialScale(int scale) {
			this.scale = scale;
		}
	}

	/**
	 * JUnit creates a new instance for each test, so every test gets a freshly started activity.
	 */
	private final ActivityController<Eldy> controller = EldyRun.start();
	private final WebView webView = controller.get().findViewById(100);

	@After
	public void destroy() {
		controller.destroy(); // so that the next start shows the splash again
	}

	@Test
	@Config(qualifiers = "w1280dp-h1000dp")
	public void startShowsSplashLoadsPageAndScalesIt() {
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(webView).getJavascriptInterface("JSInterface"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(webView.getSettings().getBuiltInZoomControls());
		assertEquals(136, ((ScaleShadow) Shadow.extract(webView)).scale);
	}

	@Test
	public void skypeContactsAreSortedFilteredAndGivenOncePerAccount() throws Exception {
		// Only CloseGuard errors raised after this point, by this test's cursors, can change the
		// count.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals("{\"total\":\"0\"}", call(webView, "getSkypeContacts").toString());
		// Expected: al is dropped (data3 is home), and the two identical bob rows become one item.
		// "Skype" and "skype" both count, and the bob, Carl order only holds if sorting ignores
		// case.
		insert(webView, "display_name,data1,data3,contact_presence", "Carl,carl.s,Skype,0", "bob,bob.s,skype,5", "bob,bob.s,skype,5",
				"al,al@x,home,0");
		assertEquals("{\"item_0\":{\"display_name\":\"bob\",\"username\":\"bob.s\",\"presence\":\"5\"},\"item_1\":"
				+ "{\"display_name\":\"Carl\",\"username\":\"carl.s\",\"presence\":\"0\"},\"total\":\"2\"}",
				call(webView, "getSkypeContacts").toString());
		assertEquals(open, ShadowCloseGuard.getErrors().size()); // the cursors are closed
	}

	@Test
	public void findContactGivesTheLastRowOfThatContact() throws Exception {
		int open = ShadowCloseGuard.getErrors().size();
		insert(webView, "contact_id,display_name,data1,data2,data3,sourceid", "7,Eve,eve.s,3,skype,s1", "7,Eve,eve@x,1,home,s2",
				"8,Ned,ned.s,3,skype,s3");
		// Contact 7 has two rows; the expected string comes from the second (home, s2), with data1
		// shown as both IM and NAME.
		assertEquals("IM=eve@x NAME=eve@x LABEL=home TYPE=1 ID=7 SOURCE_ID=s2 DISPLAYNAME=Eve", call(webView, "find_contact", "7"));
		// An id with no rows yields an empty string, not null.
		assertEquals("", call(webView, "find_contact", "9"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}
}
