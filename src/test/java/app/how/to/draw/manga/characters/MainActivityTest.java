/*
 * Drives MainActivity under Robolectric through its visible texts. find walks the view tree for a
 * shown TextView with a given text, and tap clicks it between main-looper idles and returns the
 * main container. log reads what was written under the StartApp tag, so ad calls are checked by
 * the order of their messages.
 */
package app.how.to.draw.manga.characters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;
import java.net.URI;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    /**
     * Advances the main looper's clock by millis and runs every task due by then; 0 runs only the
     * tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first match in depth-first order, or null; hidden views never match, so text in
     * a replaced list is ignored.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /**
     * Idles before the click so pending work has settled, and after it so the click's effects have
     * run; an absent text makes find return null and the click throw.
     */
    View tap(String text) {
        idle(0);
        find(activity.getWindow().getDecorView(), text).performClick();
        idle(0);
        return activity.findViewById(R.id.main_container);
    }

    /**
     * Joins the logged messages in order into one string, such as [loaded OFFERWALL, interstitial
     * shown], so that regexes can check their order.
     */
    static String log() {
        return ShadowLog.getLogsForTag("StartApp").stream().map(item -> item.msg).toList().toString();
    }

    @Test
    public void listOpensSubListAndBackReturns() {
        assertNotNull(find(tap("Faces"), "Face from the front"));
        activity.onBackPressed();
        assertNotNull(tap("Tip: shading"));
        assertNotNull(find(activity.findViewById(R.id.main_container), activity.getString(R.string.tip_shading_text)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lessonMovesThroughSteps() {
        tap("Faces");
        // The container's first child is the lesson's LinearLayout, and the first child of that is
        // the image.
        ViewGroup lesson = (ViewGroup) ((ViewGroup) tap("Face from the front")).getChildAt(0);
        ImageView image = (ImageView) lesson.getChildAt(0);
        for (String button : new String[] {"", "Next", "Previous"}) {
            if (!button.isEmpty()) tap(button);
            // Reads the blue channel at pixel (48, 48): 0xc8 is expected at first, 0x28 after
            // Next, and 0xc8 again after Previous.
            int blue = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(48, 48) & 0xff;
            assertEquals(button.equals("Next") ? 0x28 : 0xc8, blue);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void unknownSchemeAndHelpers() {
        // A URI with an unrecognised scheme is expected to leave the start list in place, so Faces
        // can still be tapped.
        activity.onUriSelected(URI.create("other:lists/faces"));
        assertNotNull(tap("Faces"));
        assertThrows(android.content.res.Resources.NotFoundException.class, () -> MainActivityKt.getStringByName(activity, "missing"));
        assertEquals("Faces", MainActivityKt.getStringByPath(activity, "start/1/name"));
        View view = new View(activity);
        // At xxhdpi the density is 3, so a height of 301 pixels divided by 3 is expected to give
        // 100 dp.
        view.layout(0, 0, 10, 301);
        assertEquals(100, MainActivityKt.getHeightInDp(view));
    }

    ViewGroup rate(int stars) {
        idle(0);
        // The form is the parent of the title text, and its children in order are title, stars,
        // feedback and submit, so indexes 1 to 3 reach them.
        ViewGroup form = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate this app").getParent();
        ((RatingBar) form.getChildAt(1)).setRating(stars);
        return form;
    }

    @Test
    public void ratingMailsLowFeedbackAndOpensStoreOnHigh() {
        ViewGroup form = rate(1);
        ((EditText) form.getChildAt(2)).setText("More eyes");
        form.getChildAt(3).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More eyes", mail.getStringExtra(Intent.EXTRA_TEXT));
        activity.recreate();
        rate(5);
        assertEquals(activity.getString(R.string.google_play_ref), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adMenuItemShowsInterstitialAndReloads() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.ad_menu_item);
        String shownAndReloaded = ".*loaded.*(shown.*loaded|loaded.*shown).*";
        // Polls up to 100 times, sleeping 50 ms and idling the looper between tries, until the log
        // holds a load followed by a show and a second load in either order.
        for (int i = 0; i < 100 && !log().matches(shownAndReloaded); i++, idle(0)) Thread.sleep(50);
        assertTrue(log().matches(shownAndReloaded));
    }

    @Test
    public void timerRunsWhileResumedAndStateIsKept() throws Exception {
        // adsTimer is private, so it is read by reflection; it is expected to be set while resumed
        // and null after pause.
        java.lang.reflect.Field timer = MainActivity.class.getDeclaredField("adsTimer");
        timer.setAccessible(true);
        assertNotNull(timer.get(activity));
        controller.pause();
        assertNull(timer.get(activity));
        controller.resume().recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        controller.get().onBackPressed();
        assertTrue(log().matches(".*state saved.*state restored.*back pressed.*"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void drawerClosesOnBackAndOnItem() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(drawer);
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ad_menu_item, 0);
        settle(drawer);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    static void settle(DrawerLayout drawer) {
        // Twenty rounds of a 50 ms idle and a scroll step give the slide a second to finish before
        // the drawer must be closed.
        for (int i = 0; i < 20; i++, drawer.computeScroll()) idle(50);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
