/*
 * Binds Post objects to feed rows inflated from the given layout, loading the author's picture and
 * the post image through the shared ImageLoader set up in Application. The comments control calls
 * back into the hosting PostsActivity. The adapter must therefore be created with that activity as
 * its context; any other context fails with a ClassCastException on the tap.
 */
package com.fenrovel.me.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovel.me.R;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.model.Post;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One feed item a post: author, caption, date, counts, image, link, and a control that opens the
 * post's comments.
 */
public class MainFeedListAdapter extends ArrayAdapter<Post> {

    private final Context mContext;
    private final int layoutResource;

    public MainFeedListAdapter(Context context, int resource, List<Post> objects) {
        super(context, resource, objects);
        mContext = context;
        layoutResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResource, parent, false);
        }
        // Final so the click listener below can capture this row's post.
        final Post post = getItem(position);
        ImageLoader imageLoader = ImageLoader.getInstance();

        ((TextView) convertView.findViewById(R.id.username)).setText(post.getUser_name());
        ((TextView) convertView.findViewById(R.id.image_caption)).setText(post.getCaption());
        ((TextView) convertView.findViewById(R.id.image_time_posted)).setText(post.getDate_created());
        ((TextView) convertView.findViewById(R.id.image_likes)).setText(post.getTotal_likes() + " likes");
        imageLoader.displayImage(post.getUser_profile_pic(), (ImageView) convertView.findViewById(R.id.profile_photo));

        TextView link = (TextView) convertView.findViewById(R.id.url_links);
        link.setText(post.getUrl_links());
        // Visibility is set in both directions on every call, because a recycled row may come from
        // a post that had a link.
        link.setVisibility(post.getUrl_links() == null ? View.GONE : View.VISIBLE);

        ImageView image = (ImageView) convertView.findViewById(R.id.post_image);
        // Hidden when there is no image path; displayImage still runs with the null path, and
        // Application's options map an empty URI to the placeholder.
        image.setVisibility(post.getImage_path() == null ? View.GONE : View.VISIBLE);
        imageLoader.displayImage(post.getImage_path(), image);

        TextView comments = (TextView) convertView.findViewById(R.id.image_comments_link);
        // The stored count string is joined as it is, so "3" becomes "3 comments".
        comments.setText(post.getTotal_comments() + " comments");
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostsActivity) mContext).onCommentThreadSelected(post, mContext.getString(R.string.home_activity));
            }
        });
        return convertView;
    }
}
