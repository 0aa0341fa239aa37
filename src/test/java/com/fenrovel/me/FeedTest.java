/*
 * Tests the news feed and comments against BackendStandIn, logged in as Ann. Setup makes Ann
 * follow tag 1 and Carl follow tags 1 and 4, and posts one of Carl's entries on each tag. It then
 * logs in through LoginActivity and waits until the feed has loaded. The tests check tag
 * filtering, the post composer, a failed and retried reload, and posting comments. They read the
 * feed through the adapter wrapped inside the ListView.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eschao.android.widget.elasticlistview.ElasticListView;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.adapters.MainFeedListAdapter;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.fragment.ViewCommentsFragment;
import com.fenrovel.me.model.Post;
import com.fenrovel.me.model.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

    private String carl;
    private PostsActivity feed;

    @Before
    public void logInToFeed() throws Exception {
        // Ann follows tag 1 only, so of Carl's two posts below only the tag 1 post belongs in her
        // feed.
        account("ann@example.com", "Ann", "1");
        carl = account("carl@example.com", "Carl", "1", "4");
        call("public/entries/post", "user_id", carl, "caption", "Shared tag post", "tags[0][tag_id]", "1");
        call("public/entries/post", "user_id", carl, "caption", "Other tag post", "tags[0][tag_id]", "4");

        // follow waits for LoginActivity's "000" reply to start PostsActivity.
        feed = follow(logIn("ann@example.com", "secret1"), PostsActivity.class);
        // The feed loads after the activity appears, so tests start only once a caption is
        // present.
        waitUntil(() -> !captions().isEmpty());
    }

    private MainFeedListAdapter feedAdapter() {
        ListAdapter adapter = ((ListView) feed.findViewById(R.id.listView)).getAdapter();
        // The ListView hands back a HeaderViewListAdapter, as it does when the list has headers or
        // footers, so the feed adapter is unwrapped here.
        return (MainFeedListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private List<String> captions() {
        List<String> captions = new ArrayList<>();
        ListAdapter adapter = ((ListView) feed.findViewById(R.id.listView)).getAdapter();
        // Before the feed loads there is no wrapped adapter. This then yields an empty list
        // instead of failing, which lets waitUntil poll it.
        if (adapter instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) adapter).getWrappedAdapter() != null) {
            for (int i = 0; i < feedAdapter().getCount(); i++) captions.add(feedAdapter().getItem(i).getCaption());
        }
        return captions;
    }

    /** Taps the first feed item's comments control; returns the comments list. */
    private ListView openComments() {
        // A fresh row for position 0, built without a recycled view, gives a click target that
        // does not depend on what the list has laid out.
        View item = feedAdapter().getView(0, null, (ListView) feed.findViewById(R.id.listView));
        item.findViewById(R.id.image_comments_link).performClick();
        // Runs the fragment transaction that onCommentThreadSelected commits.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the same id again; after the replacement it resolves to the list shown by
        // the comments screen.
        return feed.findViewById(R.id.listView);
    }

    @Test
    public void feedListsPostsOnFollowedTagsOnly() {
        // The action bar title shows that the feed screen is in front.
        assertEquals(feed.getSupportActionBar().getTitle(), "Newsfeed");
        assertTrue(captions().contains("Shared tag post"));
        assertFalse(captions().contains("Other tag post"));
    }

    @Test
    public void composerPostsCaptionAndFeedReloadsWithIt() throws Exception {
        pickImage(feed, R.id.post_image);
        // The caption carries a link, which the posted entry should expose as url_links.
        type(feed, R.id.post_caption, "My first post http://example.com/a");
        feed.findViewById(R.id.add_image).performClick();
        waitUntil(() -> captions().contains("My first post http://example.com/a"));
        // A successful post empties the caption field.
        assertEquals("", text(feed, R.id.post_caption));
        // The new post is expected first in the list.
        Post posted = feedAdapter().getItem(0);
        assertEquals("http://example.com/a", posted.getUrl_links());
        assertTrue(posted.getImage_path(), posted.getImage_path().startsWith(backend.url() + "files/"));
    }

    @Test
    public void composerRefusesOneLetterCaptionAndAPostWithoutTag() throws Exception {
        type(feed, R.id.post_caption, "a");
        feed.findViewById(R.id.add_image).performClick();
        // There is no condition to await for something that must not happen, so the test sleeps
        // briefly and runs posted work. It then checks that the caption stayed and no post was
        // added.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", text(feed, R.id.post_caption));
        assertEquals(1, captions().size());

        // With no recent tags, the composer stops before any request and shows its alert at once,
        // so no waiting is needed.
        UserSettings.getInstance().clearRecentTags();
        type(feed, R.id.post_caption, "No tag yet");
        feed.findViewById(R.id.add_image).performClick();
        assertEquals("Please select a tag before posting", alertMessage());
    }

    @Test
    public void failedReloadKeepsThePostsTellsTheUserAndAllowsAnotherPull() throws Exception {
        ElasticListView list = feed.findViewById(R.id.listView);
        // Pointing at an address where nothing answers makes the reload fail without stopping
        // BackendStandIn.
        Application.serverURL = UNREACHABLE;
        list.requestUpdate();
        waitUntil(() -> alertMessage() != null);
        assertEquals("The posts could not be loaded. Please try again", alertMessage());
        // The posts loaded earlier stay listed after the failure.
        assertEquals(Arrays.asList("Shared tag post"), captions());

        Application.serverURL = backend.url();
        call("public/entries/post", "user_id", carl, "caption", "Later post", "tags[0][tag_id]", "1");
        // A drag from y 10 to y 400 is the pull-down gesture that asks for a reload, and it must
        // work again after the failed one.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        waitUntil(() -> captions().contains("Later post"));
    }

    @Test
    public void commentsAreListedAddedAndBlankOnesRefused() throws Exception {
        Post shared = feedAdapter().getItem(0);
        // Created through the backend, so the list holds exactly one comment when it opens.
        call("public/entries/comment-post", "user_id", carl, "post_id", shared.getPost_id(), "comment", "First!");
        ListView comments = openComments();
        // The comments screen shows the post itself, so its caption is visible.
        assertEquals("Shared tag post", text(feed, R.id.image_caption));

        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        type(feed, R.id.comment, "Nice one");
        feed.findViewById(R.id.ivPostComment).performClick();
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        View added = comments.getAdapter().getView(1, null, comments);
        assertEquals("Nice one", ((android.widget.TextView) added.findViewById(R.id.comment_text)).getText().toString());
        // The new comment appears under the logged-in user's name.
        assertEquals("Ann", ((android.widget.TextView) added.findViewById(R.id.comment_username)).getText().toString());

        // The field is empty after the successful send, so this tap hits the blank-comment check.
        feed.findViewById(R.id.ivPostComment).performClick();
        assertEquals("you can't post a blank comment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsentCommentStaysAndWithoutAPostNothingIsSent() throws Exception {
        openComments();
        Application.serverURL = UNREACHABLE;
        type(feed, R.id.comment, "Nice one");
        feed.findViewById(R.id.ivPostComment).performClick();
        // With no server answering, the send fails and the typed text is kept for another try.
        waitUntil(() -> alertMessage() != null);
        assertEquals("Your comment was not posted. Please try again", alertMessage());
        assertEquals("Nice one", text(feed, R.id.comment));

        // A comments fragment is opened without any post in its arguments; commitNow applies it at
        // once so the next lookups find its views.
        feed.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ViewCommentsFragment()).commitNow();
        type(feed, R.id.comment, "Nice one");
        feed.findViewById(R.id.ivPostComment).performClick();
        // Without a post nothing is sent, so the text stays and no reply is awaited.
        assertEquals("Nice one", text(feed, R.id.comment));
    }
}
