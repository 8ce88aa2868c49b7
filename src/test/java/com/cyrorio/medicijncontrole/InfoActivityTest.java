/*
 * Opens the info screen under three default locales and checks the HTML that the web view loaded
 * for the help tab and then the about tab. For "de" the test expects the English text, so a locale
 * without its own pages shows those. Both logos must have a drawable.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private static String shownPage(InfoActivity info) {
		return shadowOf((WebView) info.findViewById(R.id.web_info_content)).getLastLoadData().data;
	}

	@Test
	public void helpAndInfoTabsLoadThePagesOfTheLocaleLanguage() {
		// The default locale is restored in finally so that the later tests run under the host's
		// locale.
		Locale before = Locale.getDefault();
		String[][] pages = {{"nl", "<h2>Help</h2>", "<h2>Over</h2>"}, {"fr", "<h2>Aide</h2>", "propos</h2>"},
				{"de", "<h2>Help</h2>\n<p><b>Add", "<h2>About</h2>"}};
		try {
			for (String[] page : pages) {
				Locale.setDefault(new Locale(page[0]));
				InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
				idle();
				assertTrue(shownPage(info), shownPage(info).contains(page[1]));
				// Tab 1 loads the about page into the same web view.
				info.getActionBar().selectTab(info.getActionBar().getTabAt(1));
				idle();
				assertTrue(shownPage(info), shownPage(info).contains(page[2]));
				assertNotNull(((ImageView) info.findViewById(R.id.cyrorio_image)).getDrawable());
				assertNotNull(((ImageView) info.findViewById(R.id.sswg_image)).getDrawable());
			}
		} finally {
			Locale.setDefault(before);
		}
	}
}
