/*
 * Robolectric tests of the paged store lists, run against a server started before each test: the
 * Near list by category, the Search list for a category or a typed word, offers and
 * recommendations. Screens are opened the way the app opens them, as MainActivity's current tab
 * built from an obj/tagIndx intent. The helpers detect each reply by the ListView's adapter
 * changing identity, so they rely on every reply installing a new adapter. Each list test covers
 * the first page, a tap on the loading footer, the following pages after scrolling to the end, and
 * the detail intent a row opens. That intent's dataArray holds one "id,type" string for every
 * loaded row.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.tap;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import vietnam.unicom.Screens;

/** The store lists: near by category, search results, offers and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

	/** Spinners tell their listener once, on layout, as on the phone (not at once as well). */
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	/**
	 * Real spinner selection is switched on for each test; the After method clears the system
	 * property so other test classes get Robolectric's default.
	 */
	@Before
	public void startServer() {
		StandInServer.start();
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void plainSpinners() {
		System.clearProperty(REAL_SPINNER);
	}

	/** The screen MainActivity shows in the tab for an intent as the app builds it. */
	private static CommonActivity inTab(Intent intent) {
		// Runs MainActivity's full lifecycle on the intent; the cast fails with ClassCastException
		// if the tab's screen is not a CommonActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return (CommonActivity) main.getCurrentActivity();
	}

	private static Intent toMain(String obj, int tab) {
		// Builds the intent the app uses to show screen obj inside MainActivity on tab index tab;
		// callers add the screen's own extras.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("obj", obj).putExtra("tagIndx", tab);
	}

	/** The text each shown row holds in the given view, rows only (no footer). */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list; only Map items count as rows, so a trailing footer
		// item is skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				// Each row is built fresh with a null convertView, so the text comes from the
				// adapter's data at the moment of the call.
				View row = adapter.getView(i, null, list);
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	/** Picks a spinner entry and waits until the list shows a new reply. */
	private static void choose(Spinner spinner, int position, ListView list) {
		// The old adapter is kept by identity; the wait ends as soon as a reply has installed a
		// different one.
		Adapter before = list.getAdapter();
		spinner.setSelection(position);
		await(() -> list.getAdapter() != before);
	}

	/** Scrolls to the list's end and waits for the next page. */
	private static void scrollToEnd(ListView list) {
		Adapter before = list.getAdapter();
		Screens.scrollToEnd(list);
		// The last visible position must be the final item, the loading footer, before the next
		// page is awaited.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		await(() -> list.getAdapter() != before);
	}

	/** Comes to rest at the list's end twice before the next page's reply, and waits for it. */
	private static void scrollToEndTwice(ListView list) {
		Adapter before = list.getAdapter();
		Screens.scrollToEndTwice(list);
		await(() -> list.getAdapter() != before);
	}

	@Test
	public void nearListShowsTheCategoryWithinDistanceAndTimeNearestFirstPaged() {
		Intent intent = toMain("NearListActivity", 1).putExtra("idobjtype", "1").putExtra("stcondition", "type=2")
				.putExtra("latitude", "21.03").putExtra("longitude", "105.85");
		CommonActivity near = inTab(intent);
		ListView list = (ListView) near.findViewById(R.id.near_list_id);
		await(() -> list.getAdapter() != null);
		// First page with the default scope and hours: eight stores, nearest first.
		assertEquals(Arrays.asList("Hang Gai Coffee Corner", "Lotus Tea House", "Cafe Dinh Rooftop", "Morning Drip Coffee",
				"Lakeside Egg Coffee", "Bao Khanh Coffee", "Hoan Kiem Coconut Coffee", "Nha Tho Coffee"),
				column(list, R.id.near_list_name));

		// Scope entry 1 is a wider distance than entry 0 (the 500 m picked below); each choice
		// waits for its own reply, and the first page then fills to ten.
		choose((Spinner) near.findViewById(R.id.near_spinner_scope), 1, list);
		choose((Spinner) near.findViewById(R.id.near_spinner_businesshours), 4, list);
		assertEquals(Arrays.asList("Hang Gai Coffee Corner", "Lotus Tea House", "Cafe Dinh Rooftop", "Lakeside Egg Coffee",
				"Bao Khanh Coffee", "Hoan Kiem Coconut Coffee", "Nha Tho Coffee", "Ma May Coffee House", "Hang Be Espresso",
				"Trang Tien Cafe"), column(list, R.id.near_list_name));
		// Distances rise row by row, so the list stays ordered nearest first.
		assertEquals(Arrays.asList("118 m", "206 m", "263 m", "331 m", "380 m", "426 m", "482 m", "564 m", "638 m", "721 m"),
				column(list, R.id.near_list_distance));
		// After ten rows, position 10 is the loading footer; tapping it starts nothing.
		tap(list, 10);
		assertNull(nextStarted());

		// Page two adds the last two stores inside the scope, continuing the distance order.
		scrollToEnd(list);
		List<String> names = column(list, R.id.near_list_name);
		assertEquals(Arrays.asList("Opera House Coffee", "Hang Chieu Coffee"), names.subList(10, names.size()));
		assertEquals(Arrays.asList("813 m", "901 m"), column(list, R.id.near_list_distance).subList(10, 12));

		// Row 3 is store 2; dataArray lists all 12 loaded rows as "id,type" in list order, so
		// entry 3 is "2,1".
		shadowOf(list).performItemClick(3);
		Intent detail = nextStarted();
		assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("DetailActivity", detail.getStringExtra("obj"));
		assertEquals(1, detail.getIntExtra("tagIndx", 0));
		assertEquals("2", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
		assertEquals("21.03", detail.getStringExtra("lat"));
		assertEquals("105.85", detail.getStringExtra("lng"));
		String[] ids = detail.getStringArrayExtra("dataArray");
		assertEquals(12, ids.length);
		assertEquals("2,1", ids[3]);

		// 500 m is picked while page three (of 1 km) is still coming; the spinner tells its
		// listener at once
		Screens.scrollToEnd(list);
		Spinner scope = (Spinner) near.findViewById(R.id.near_spinner_scope);
		scope.getOnItemSelectedListener().onItemSelected(scope, null, 0, 0);
		// The list must end up holding only the seven stores inside 500 m, with no page-three rows
		// appended after the change.
		await(() -> column(list, R.id.near_list_name).equals(Arrays.asList("Hang Gai Coffee Corner", "Lotus Tea House",
				"Cafe Dinh Rooftop", "Lakeside Egg Coffee", "Bao Khanh Coffee", "Hoan Kiem Coconut Coffee", "Nha Tho Coffee")));
	}

	/** The Search tab's category row of that name. */
	private static View category(LinearLayout groups, String name) {
		// Searches every group; child 0 of each group is skipped and rows without a name TextView
		// are passed over.
		for (int i = 0; i < groups.getChildCount(); i++) {
			LinearLayout group = (LinearLayout) groups.getChildAt(i);
			for (int r = 1; r < group.getChildCount(); r++) {
				TextView text = (TextView) group.getChildAt(r).findViewById(R.id.name);
				if (text != null && name.contentEquals(text.getText())) {
					return group.getChildAt(r);
				}
			}
		}
		// Failing with the missing name makes a wrong category name obvious in the test report.
		throw new AssertionError("no category " + name);
	}

	/**
	 * Opens tab 2 of a fresh MainActivity and returns once the category groups have arrived.
	 */
	private static SearchActivity searchTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		SearchActivity search = (SearchActivity) main.getCurrentActivity();
		LinearLayout groups = (LinearLayout) search.findViewById(R.id.main_search);
		await(() -> groups.getChildCount() > 0);
		return search;
	}

	@Test
	public void searchListShowsACategoryPageByPageAndOpensAStore() {
		SearchActivity search = searchTab();
		// The click starts MainActivity with the list screen's intent; passing that intent to
		// inTab opens the results as the app would.
		category((LinearLayout) search.findViewById(R.id.main_search), "Coffee and tea").performClick();
		CommonActivity results = inTab(nextStarted());
		ListView list = (ListView) results.findViewById(R.id.business_list);
		await(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Lakeside Egg Coffee", "Hang Gai Coffee Corner", "Lotus Tea House", "Cafe Dinh Rooftop",
				"Morning Drip Coffee", "Bao Khanh Coffee", "Hoan Kiem Coconut Coffee", "Nha Tho Coffee",
				"Ma May Coffee House", "Hang Be Espresso"), column(list, R.id.near_list_name));
		// Position 10 is the footer after the first ten rows, and tapping it opens nothing.
		tap(list, 10);
		assertNull(nextStarted());

		// Two rests at the end before the reply still yield one page: rows 10 to 13 follow
		// exactly, with no repeats.
		scrollToEndTwice(list);
		List<String> names = column(list, R.id.near_list_name);
		assertEquals(Arrays.asList("Trang Tien Cafe", "Opera House Coffee", "Hang Chieu Coffee", "West Lake Coffee Garden"),
				names.subList(10, names.size()));
		// A further scroll after the last page adds nothing, and the footer is removed, so 14 rows
		// is the complete list.
		scrollToEnd(list);
		assertEquals(names, column(list, R.id.near_list_name));
		assertEquals(0, list.getFooterViewsCount());

		// Row 11 is store 71; dataArray holds all 14 loaded rows, so entry 11 is "71,1".
		shadowOf(list).performItemClick(11);
		Intent detail = nextStarted();
		assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("DetailActivity", detail.getStringExtra("obj"));
		assertEquals(2, detail.getIntExtra("tagIndx", 0));
		assertEquals("71", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
		String[] ids = detail.getStringArrayExtra("dataArray");
		assertEquals(14, ids.length);
		assertEquals("71,1", ids[11]);
	}

	/** The user puts a finger on the spinner, so the screen takes the next choice as the user's. */
	private static void touch(View spinner) {
		// CANCEL instead of UP ends the gesture without a click, so the spinner is touched but its
		// dropdown is not opened.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
	}

	@Test
	public void searchListFindsATypedWordAndNarrowsItWithTheSpinners() {
		SearchActivity search = searchTab();
		((EditText) search.findViewById(R.id.search_input)).setText("coffee");
		View button = search.findViewById(R.id.search_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent found = nextStarted();
		// A typed search starts BusinessListActivity directly, so the screen is built from that
		// intent rather than inside MainActivity.
		BusinessListActivity results = Robolectric.buildActivity(BusinessListActivity.class, found).setup().get();
		ListView list = (ListView) results.findViewById(R.id.business_list);
		await(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Lakeside Egg Coffee", "Hang Gai Coffee Corner", "Morning Drip Coffee", "Bao Khanh Coffee",
				"Hoan Kiem Coconut Coffee", "Nha Tho Coffee", "Ma May Coffee House", "Opera House Coffee",
				"Hang Chieu Coffee", "West Lake Coffee Garden"), column(list, R.id.near_list_name));

		Spinner time = (Spinner) results.findViewById(R.id.spinner_time);
		touch(time);
		// Time entry 1 narrows the ten results to two stores.
		choose(time, 1, list);
		assertEquals(Arrays.asList("Morning Drip Coffee", "West Lake Coffee Garden"), column(list, R.id.near_list_name));

		Spinner district = (Spinner) results.findViewById(R.id.spinner_district);
		// District entry 3 is checked by name first, so the one-store result is known to come from
		// Tay Ho.
		assertEquals("Tay Ho", district.getItemAtPosition(3));
		touch(district);
		choose(district, 3, list);
		assertEquals(Arrays.asList("West Lake Coffee Garden"), column(list, R.id.near_list_name));

		// search categories that are all districts: no channel to name the channel spinner
		found.putExtra("xml", "<Search><stparentname>Districts</stparentname><stchildname>Hoan Kiem</stchildname>"
				+ "<stcondition>district=1</stcondition><idobjtype>1</idobjtype></Search>");
		// The same intent now carries the xml extra, which builds a fresh list screen.
		results = Robolectric.buildActivity(BusinessListActivity.class, found).setup().get();
		ListView again = (ListView) results.findViewById(R.id.business_list);
		await(() -> again.getAdapter() != null);
		// The first page still fills to ten rows, while the channel spinner has a single entry.
		assertEquals(10, column(again, R.id.near_list_name).size());
		assertEquals(1, ((Spinner) results.findViewById(R.id.spinner_channel)).getCount());
	}

	@Test
	public void offersListTheStoresAndOpenOne() {
		// The title extra is what the header t1 shows for offers.
		CommonActivity offers = inTab(toMain("OfferTypeActivity", 0).putExtra("title", "Offers"));
		assertEquals("Offers", ((TextView) offers.findViewById(R.id.t1)).getText().toString());
		ListView list = (ListView) offers.findViewById(R.id.common_list_id);
		await(() -> list.getAdapter() != null);
		List<String> names = column(list, R.id.name);
		// Page one holds ten offers; the first three are checked by name and address.
		assertEquals(10, names.size());
		assertEquals(Arrays.asList("Old Quarter Pho House", "Lakeside Egg Coffee", "Ba Dinh Garden Hotel"),
				names.subList(0, 3));
		assertEquals(Arrays.asList("12 Hang Bac Street, Hoan Kiem", "8 Dinh Tien Hoang Street, Hoan Kiem",
				"21 Doi Can Street, Ba Dinh"), column(list, R.id.address).subList(0, 3));
		tap(list, 10);
		assertNull(nextStarted());

		// Two rests at the end still fetch page two only once, which adds a single store.
		scrollToEndTwice(list);
		names = column(list, R.id.name);
		assertEquals(Arrays.asList("Ma May Coffee House"), names.subList(10, names.size()));
		scrollToEnd(list);
		assertEquals(names, column(list, R.id.name));
		assertEquals(0, list.getFooterViewsCount());

		// Row 1 opens DetailActivity directly, not in a tab; dataArray lists all 11 loaded rows,
		// and the first three are in row order.
		shadowOf(list).performItemClick(1);
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
		String[] ids = detail.getStringArrayExtra("dataArray");
		assertEquals(11, ids.length);
		assertArrayEquals(new String[] { "1,1", "2,1", "4,1" }, Arrays.copyOf(ids, 3));
	}

	@Test
	public void recommendationsListTheStoresUnderTheirKindAndOpenOne() {
		CommonActivity recommend = inTab(toMain("RecommendActivity", 0).putExtra("title", "Recommended"));
		ListView list = (ListView) recommend.findViewById(R.id.recommend_list_id);
		await(() -> list.getAdapter() != null);
		// Unlike offers, the header shows the kind from the reply, not the title extra.
		assertEquals("Local favourites", ((TextView) recommend.findViewById(R.id.t1)).getText().toString());
		assertEquals(Arrays.asList("Old Quarter Pho House", "West Lake Bistro", "Red River Bar"), column(list, R.id.name));

		// Row 2 opens its detail with its name as title, and dataArray has just the three listed
		// rows.
		shadowOf(list).performItemClick(2);
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Red River Bar", detail.getStringExtra("title"));
		assertEquals("3", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
		assertArrayEquals(new String[] { "1,1", "6,1", "3,1" }, detail.getStringArrayExtra("dataArray"));
	}
}
