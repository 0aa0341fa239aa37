/*
 * Logs an account with tags 1 and 3 into PostsActivity before each test, then switches the bottom
 * navigation to the profile or tags page. The tests check that the profile fields match the
 * backend's answer and that the alert's OK button retries a failed load. They also check that
 * picked tags replace the account's tags on the server and change the refreshed feed.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.adapters.MainFeedListAdapter;
import com.fenrovel.me.application.Application;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    private PostsActivity feed;

    @Before
    public void logInToFeed() throws Exception {
        // Ids 1 and 3 are Diabetes and Hypertension in the seed list, hence the profile groups
        // text with its trailing separator.
        account("ann@example.com", "Ann", "1", "3");
        feed = follow(logIn("ann@example.com", "secret1"), PostsActivity.class);
    }

    private void navigate(PostsActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Selecting an item posts work to the main looper; idling runs it before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsTheServersFields() throws Exception {
        navigate(feed, R.id.nav_profile);
        waitUntil(() -> !text(feed, R.id.profile_name).isEmpty());
        assertEquals("Profile", feed.getSupportActionBar().getTitle());
        assertEquals("Ann", text(feed, R.id.profile_name));
        assertEquals("ann@example.com", text(feed, R.id.profile_email));
        assertEquals("5-3-1990", text(feed, R.id.profile_dob));
        assertEquals("10001", text(feed, R.id.profile_zipcode));
        assertEquals("United States", text(feed, R.id.profile_country));
        assertEquals("Diabetes, Hypertension, ", text(feed, R.id.profile_groups));
    }

    @Test
    public void failedProfileLoadIsShownAndItsOkTriesAgain() throws Exception {
        Application.serverURL = UNREACHABLE;
        navigate(feed, R.id.nav_profile);
        waitUntil(() -> alertMessage() != null);
        assertEquals("Your profile could not be loaded", alertMessage());

        // The URL is put back before OK is pressed, so the retry triggered by the button reaches
        // the backend.
        Application.serverURL = backend.url();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !text(feed, R.id.profile_name).isEmpty());
        assertEquals("Ann", text(feed, R.id.profile_name));
    }

    @Test
    public void chosenTagsReplaceTheProfilesTagsAndChangeTheFeed() throws Exception {
        String other = account("dora@example.com", "Dora", "4");
        call("public/entries/post", "user_id", other, "caption", "Migraine post", "tags[0][tag_id]", "5");

        navigate(feed, R.id.nav_tags);
        ChipCloud chips = feed.findViewById(R.id.chip_cloud);
        // Five chips, one per seed tag in id order, so child 1 is id 2 (Asthma) and child 4 is id
        // 5 (Migraine).
        waitUntil(() -> chips.getChildCount() == 5);
        chips.getChildAt(1).performClick();
        chips.getChildAt(4).performClick();
        feed.findViewById(R.id.btn_add_tags).performClick();

        PostsActivity again = follow(feed, PostsActivity.class);
        assertEquals("Tags added Sucessfully", alertMessage());
        // The update clears the earlier ids 1 and 3 before adding the chosen ones.
        assertEquals(Arrays.asList("2", "5"), backend.account("ann@example.com").tagIds);
        ListView list = again.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
        MainFeedListAdapter posts = (MainFeedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Dora's post carries tag 5, which Ann follows only after the change, and Ann has no posts
        // of her own, so the feed holds exactly that one post.
        assertEquals(1, posts.getCount());
        assertEquals("Migraine post", posts.getItem(0).getCaption());
    }
}
