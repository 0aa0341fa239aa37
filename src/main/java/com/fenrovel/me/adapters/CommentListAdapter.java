/*
 * Binds Comment objects to rows inflated from the layout passed to the constructor, reusing the
 * recycled row when the list offers one. Every text field is set on each call, so a reused row
 * never keeps a previous comment's values.
 */
package com.fenrovel.me.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrovel.me.R;
import com.fenrovel.me.model.Comment;

import java.util.List;

/**
 * One row a comment: who wrote it, the text and how long ago.
 */
public class CommentListAdapter extends ArrayAdapter<Comment> {

    private final int layoutResource;

    public CommentListAdapter(Context context, int resource, List<Comment> objects) {
        super(context, resource, objects);
        layoutResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row already has the layout; inflating with attachToRoot false leaves adding
        // the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        Comment comment = getItem(position);
        ((TextView) convertView.findViewById(R.id.comment_username)).setText(comment.getUser_name());
        ((TextView) convertView.findViewById(R.id.comment_text)).setText(comment.getComment());
        ((TextView) convertView.findViewById(R.id.comment_time_posted)).setText(comment.getComment_time_elapsed());
        return convertView;
    }
}
