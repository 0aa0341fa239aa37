/*
 * Hosts one fragment at a time in R.id.container: the news feed on first creation, then whichever
 * tab the bottom navigation picks. Tab switches replace the fragment without a back stack entry.
 * Opening a post's comments replaces it with an entry, so Back leads from comments to the feed but
 * not between tabs. MainFeedListAdapter calls onCommentThreadSelected on this activity.
 */
package com.fenrovel.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fenrovel.me.R;
import com.fenrovel.me.fragment.PostFragment;
import com.fenrovel.me.fragment.ProfileFragment;
import com.fenrovel.me.fragment.TagsFragment;
import com.fenrovel.me.fragment.ViewCommentsFragment;
import com.fenrovel.me.model.Post;

/**
 * Home screen: the news feed, with bottom navigation to the tags and the profile.
 */
public class PostsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupBottomNavigationView();
        // After a recreation the fragment manager restores the shown fragment itself; skipping
        // this keeps that fragment instead of replacing it with a fresh feed.
        if (savedInstanceState == null) {
            showFragment(new PostFragment());
        }
    }

    public void setupBottomNavigationView() {
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_newsfeed) {
                    showFragment(new PostFragment());
                } else if (id == R.id.nav_tags) {
                    showFragment(new TagsFragment());
                } else if (id == R.id.nav_profile) {
                    showFragment(new ProfileFragment());
                }
                // Returning true for every item, including ids not matched above, marks the tapped
                // item as selected.
                return true;
            }
        });
    }

    /**
     * Opens the comments of a post, with the post and the calling screen in the arguments.
     */
    public void onCommentThreadSelected(Post post, String callingActivity) {
        // Relies on the new fragment already carrying an arguments Bundle. The post goes in under
        // the R.string.photo key and the caller's name under R.string.home_activity; these keys
        // are resource strings, so the reading side must use the same ones.
        ViewCommentsFragment fragment = new ViewCommentsFragment();
        Bundle args = fragment.getArguments();
        args.putParcelable(getString(R.string.photo), post);
        args.putString(getString(R.string.home_activity), callingActivity);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
