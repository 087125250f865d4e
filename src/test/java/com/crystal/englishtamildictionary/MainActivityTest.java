/*
 * Robolectric tests that drive the dictionary as a user would. start resolves the package's
 * launcher activity, presses its open button and builds the MainActivity it started. The tests
 * then search, tap parts of rows, click menu and drawer items, and check list titles, icons, saved
 * favourites, spoken text and started intents. Favourites live in the shared preferences file
 * "favourites", with the word id as both key and value. Expected words come from the bundled
 * database: for example, id 5 is catch, 21 is moon and 11 is father.
 */
package com.crystal.englishtamildictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Each job started as Android starts the app: the launcher activity, then its button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The package name, used both to resolve the launcher and to build the expected store links.
     */
    static final String PACKAGE = "com.crystal.englishtamildictionary";
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences favourites;

    @Before
    public void setUp() {
        // A new MainActivity always follows the onPause of the last one, which resets this.
        MainActivity.favourite = true;
        // Robolectric gives each test a fresh application, so this file starts empty unless the
        // test itself writes to it.
        favourites = context.getSharedPreferences("favourites", Context.MODE_PRIVATE);
    }

    /**
     * Starts the app the way the system does: it finds the MAIN/LAUNCHER activity, requires it to
     * be a MenuActivity, presses its open button and opens whatever that button started.
     */
    MainActivity start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(PACKAGE);
        // Only the first resolved launcher is used; if there is none, get(0) throws and the test
        // fails here.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException unless the launcher class is a MenuActivity, which
        // is what ties the launcher to the menu screen.
        MenuActivity menu = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(MenuActivity.class), launch)
                .setup().get();
        menu.findViewById(R.id.activity_menu_btn_open).performClick();
        // The menu must finish itself once it has started MainActivity.
        assertTrue(menu.isFinishing());
        return open(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Takes MainActivity through create, start and resume, then runs any work posted to the main
     * looper so the list is filled before callers assert.
     */
    MainActivity open(Intent intent) {
        // Checks that the intent really targets MainActivity before it is replayed into a new
        // activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads titles from the activity's row model list, not from the views, so rows that are not
     * laid out are counted too.
     */
    List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (RowModel row : main.arrayListrowmodel) {
            titles.add(row.title);
        }
        return titles;
    }

    /**
     * Idles first so the ListView has laid out its children after an adapter change. getChildAt
     * counts from the first visible row, so a position only matches while the list is scrolled to
     * the top.
     */
    View row(MainActivity main, int position) {
        shadowOf(main.getMainLooper()).idle();
        return main.list.getChildAt(position);
    }

    /**
     * Like and dislike are told apart by the drawable resource the row icon was created from.
     */
    int icon(View row) {
        ImageView image = row.findViewById(R.id.list_row_model_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the text and then clicks the search button, the path a user takes; the tests never rely
     * on typing alone running a search.
     */
    void search(MainActivity main, String text) {
        main.etsearch.setText(text);
        main.btnsearch.performClick();
    }

    /**
     * With no saved favourites, the list holds a single placeholder row drawn with the dislike
     * icon.
     */
    @Test
    public void startsFromLauncherAndListsNoFavourite() throws Exception {
        MainActivity main = start();
        assertEquals("", main.getIntent().getStringExtra("likedword"));
        assertEquals(List.of("No Favourite"), titles(main));
        assertEquals(R.drawable.dislike, icon(row(main, 0)));
    }

    @Test
    public void listsSavedFavourites() throws Exception {
        // commit writes synchronously, so both favourites are stored before the activity reads
        // them.
        favourites.edit().putString("4", "4").putString("30", "30").commit();
        MainActivity main = start();
        // Only membership is asserted, not order, so the cat row is found through indexOf.
        List<String> titles = titles(main);
        assertEquals(2, titles.size());
        assertTrue(titles.containsAll(List.of("cat", "tree")));
        View row = row(main, titles.indexOf("cat"));
        assertEquals("பூனை", ((TextView) row.findViewById(R.id.list_row_model_desc)).getText());
        // A row in the favourites list always shows the like icon.
        assertEquals(R.drawable.like, icon(row));
        // Every lookup cursor behind the list is closed again.
        assertTrue(ShadowCloseGuard.getErrors().stream()
                .noneMatch(e -> e.getMessage().contains("CursorWindow")));
    }

    @Test
    public void searchFindsHeadwordsInOrderMarksFavouritesAndEmptyTextShowsFavourites()
            throws Exception {
        // Id 5 is catch, so the second search result must carry the like icon.
        favourites.edit().putString("5", "5").commit();
        MainActivity main = start();
        search(main, "cat");
        assertEquals(List.of("cat", "catch", "category", "scatter"), titles(main));
        assertEquals(R.drawable.dislike, icon(row(main, 0)));
        assertEquals(R.drawable.like, icon(row(main, 1)));
        // A search with no match gives one placeholder row rather than an empty list.
        search(main, "zzz");
        assertEquals(List.of("No Search Data"), titles(main));
        // An empty search returns to the favourites list, which here holds only catch.
        search(main, "");
        assertEquals(List.of("catch"), titles(main));
    }

    @Test
    public void iconTogglesFavouriteAndFavouritesModeDropsTheRowAtOnce() throws Exception {
        MainActivity main = start();
        // Tapping the icon on the No Favourite placeholder saves nothing.
        row(main, 0).findViewById(R.id.list_row_model_image).performClick();
        assertTrue(favourites.getAll().isEmpty());

        search(main, "moon");
        View image = row(main, 0).findViewById(R.id.list_row_model_image);
        image.performClick();
        // Liking stores the word id, here 21 for moon, as both key and value.
        assertEquals("21", favourites.getString("21", null));
        assertEquals(R.drawable.like, icon(row(main, 0)));
        image.performClick();
        assertFalse(favourites.contains("21"));
        assertEquals(R.drawable.dislike, icon(row(main, 0)));

        // Liked again and then shown in favourites mode; unliking there removes the row at once,
        // which leaves the placeholder.
        image.performClick();
        search(main, "");
        assertEquals(List.of("moon"), titles(main));
        row(main, 0).findViewById(R.id.list_row_model_image).performClick();
        assertTrue(favourites.getAll().isEmpty());
        assertEquals(List.of("No Favourite"), titles(main));
    }

    @Test
    public void rowBodySpeaksWordThenDefinitionUnlessSilent() throws Exception {
        MainActivity main = start();
        // Tapping the row body speaks the headword and then its definition; in silent ringer mode
        // it shows a toast and speaks nothing.
        search(main, "sun");
        row(main, 0).findViewById(R.id.list_row_model_ll).performClick();
        List<String> spoken = shadowOf(main.tts).getSpokenTextList();
        // Only the last two utterances are compared, so any earlier speech in the list does not
        // matter.
        assertEquals(List.of("sun", "சூரியன்"), spoken.subList(spoken.size() - 2, spoken.size()));

        // The count is taken before silencing the phone, to prove the second tap adds no speech.
        int before = shadowOf(main.tts).getSpokenTextList().size();
        main.am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        row(main, 0).findViewById(R.id.list_row_model_ll).performClick();
        assertEquals("Your Phone is Silent or Vibrate.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(main.tts).getSpokenTextList().size());
    }

    @Test
    public void shareButtonOffersWordDefinitionAndLink() throws Exception {
        MainActivity main = start();
        search(main, "book");
        row(main, 0).findViewById(R.id.list_row_model_share).performClick();
        // Sharing wraps an ACTION_SEND in a chooser whose text holds "word = definition." followed
        // by the store link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("book = புத்தகம்."));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + PACKAGE));
    }

    @Test
    public void likedWordFromOutsideIsSavedListedAndItsNotificationCancelled() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A notification is posted first so there is something for the activity to cancel.
        notifications.notify(1, new Notification());
        // Opened directly instead of through start, so that a real id can be passed in likedword;
        // id 11 is father.
        MainActivity main = open(new Intent(context, MainActivity.class).putExtra("likedword", "11"));
        assertEquals("11", favourites.getString("11", null));
        assertEquals(List.of("father"), titles(main));
        // Zero notifications remain, so the one posted above was cancelled.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void backOpensMenuAndFinishes() throws Exception {
        MainActivity main = start();
        // Back starts the menu and finishes MainActivity, mirroring how the menu finished on the
        // way in.
        main.onBackPressed();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutOpensAboutScreen() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.about_us);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The about layout's first child is a group whose first two TextViews hold the app name
        // and the about text; reordering the layout breaks these indexes.
        ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(context.getString(R.string.app_name),
                ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.about_text),
                ((TextView) screen.getChildAt(1)).getText().toString());
    }

    @Test
    public void feedbackOffersMailWithAddressSubjectAndBody() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.feedback);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a percent-encoded mailto URI with the subject and body in its query.
        assertEquals("mailto:feedback%40example.com?subject=English%20Tamil%20Dictionary%20feedback"
                + "&body=Hello%2C%0A%0A", mail.getDataString());
    }

    /** The market link first; the web link where no app opens market: links. */
    void assertMenuOpensLink(int item, String market, String web) throws Exception {
        // The first click runs with Robolectric's default, where any intent can be started, so the
        // market link is what goes out.
        MainActivity main = start();
        shadowOf(main).clickMenuItem(item);
        assertEquals(market, shadowOf(main).getNextStartedActivity().getDataString());

        // From here on, startActivity throws for any intent that nothing resolves. A browser is
        // registered only for the web link, so the market intent fails and the activity has to
        // fall back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(main).clickMenuItem(item);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Rating links use the app's own package id.
     */
    @Test
    public void giveRatingOpensMarketOrWebLink() throws Exception {
        assertMenuOpensLink(R.id.give_rating, "market://details?id=" + PACKAGE,
                "https://play.google.com/store/apps/details?id=" + PACKAGE);
    }

    /**
     * More apps links search the store by publisher.
     */
    @Test
    public void moreAppsOpensMarketOrWebLink() throws Exception {
        assertMenuOpensLink(R.id.more_apps, "market://search?q=pub:Crystal",
                "https://play.google.com/store/search?q=pub:Crystal");
    }

    @Test
    public void drawerHidesKeyboardAndItsRowsOpenTheirLinks() throws Exception {
        MainActivity main = start();
        InputMethodManager keyboard = context.getSystemService(InputMethodManager.class);
        // The keyboard is shown first so the test can prove that opening the drawer hides it.
        keyboard.showSoftInput(main.etsearch, 0);
        ((DrawerLayout) main.findViewById(R.id.activity_main_drawer_layout))
                .openDrawer(Gravity.START, false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        ListView drawer = main.findViewById(R.id.activity_main_listview);
        // Idles so the drawer ListView lays out its rows before getChildAt is used.
        shadowOf(main.getMainLooper()).idle();
        // Row 0 is tagged with an empty link and must start nothing.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 1 is tagged with the more-apps market link, which is opened as an ACTION_VIEW.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://search?q=pub:Crystal", view.getDataString());
    }
}
