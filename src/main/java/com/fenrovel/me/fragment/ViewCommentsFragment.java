/*
 * Shows one post's author and caption with its comment list, and lets the user add a comment. The
 * Post is read from the fragment arguments as a Parcelable under the R.string.photo key. The
 * constructor installs an empty arguments Bundle that callers can fill. onCreateView binds the
 * views and calls setupWidgets, which puts an adapter over mComments and attaches the send
 * listener, then calls fetchComments. Each successful fetch refills mComments and calls
 * setupWidgets again. addNewComment posts the text and triggers a new fetch on success, so the
 * list always comes from the server.
 */
package com.fenrovel.me.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenrovel.me.R;
import com.fenrovel.me.adapters.CommentListAdapter;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.Comment;
import com.fenrovel.me.model.Post;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ViewCommentsFragment extends Fragment {
    private static final String TAG = "ViewCommentsFragment";

    private TextView username, timeDetla, caption;

    private ImageView mBackArrow, mCheckMark;
    private EditText mComment;
    private ListView mListView;
    /**
     * Shared by the adapter and the fetch callback; it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<Comment> mComments;
    private Context mContext;

    private Post post;

    User user;
    Utils utils;

    private ProgressDialog pDialog;
    CircleImageView mprofileImage;

    /**
     * Installing an empty Bundle here makes getArguments() non-null, so a caller can put the post
     * into it before the fragment is shown.
     */
    public ViewCommentsFragment() {
        super();
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_comments, container, false);
        mCheckMark = (ImageView) view.findViewById(R.id.ivPostComment);
        mComment = (EditText) view.findViewById(R.id.comment);
        mListView = (ListView) view.findViewById(R.id.listView);
        mComments = new ArrayList<>();
        mContext = getActivity();
        user = UserSettings.getInstance().getCurrentUser();

        utils = new Utils(getActivity());

        username = (TextView) view.findViewById(R.id.username);
        caption = (TextView) view.findViewById(R.id.image_caption);
        timeDetla = (TextView) view.findViewById(R.id.image_time_posted);
        mprofileImage = (CircleImageView) view.findViewById(R.id.profile_photo);

        // A missing post makes the calls below throw. That exception is caught and logged, the
        // screen stays empty, no comments are fetched and the send icon does nothing.
        try {
            // Must be set before fetchComments and before any send, since both read post's id.
            post = getPostFromBundle();
            username.setText(post.getUser_name());
            caption.setText(post.getCaption());
            setupWidgets();

            fetchComments();

        } catch (NullPointerException e) {
            Log.e(TAG, "onCreateView: NullPointerException: " + e.getMessage());

        }

        return view;
    }

    private void setupWidgets() {
        // A new adapter is made on every call; fetchComments calls this after refilling mComments,
        // which rebinds the list and replaces the previous click listener.
        CommentListAdapter adapter = new CommentListAdapter(mContext,
                R.layout.layout_comment, mComments);
        mListView.setAdapter(adapter);

        mCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is rejected; text made of spaces passes and is sent.
                if (!mComment.getText().toString().equals("")) {
                    Log.d(TAG, "onClick: attempting to submit new comment.");
                    // The text is read before the field is cleared, and the callback uses this
                    // captured value to restore the field on failure.
                    addNewComment(mComment.getText().toString());

                    // The field is cleared as soon as the request starts. The text is put back
                    // if the post fails.
                    mComment.setText("");

                    closeKeyboard();
                } else {
                    Toast.makeText(getActivity(), "you can't post a blank comment", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Runs on every resume, so the title is reset whenever the fragment returns to the
        // foreground.
        activity.getSupportActionBar().setTitle("Comments");
    }

    /**
     * closes the virtual keyboard
     */
    private void closeKeyboard() {
        // Hiding the keyboard needs the focused view's window token; with nothing focused the call
        // is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posts a new comment on the current post to the server and reloads the comments on success
     *
     * @param newComment the comment text
     */
    private void addNewComment(String newComment) {
        Comment comment = new Comment();
        comment.setComment(newComment);
        comment.setDate_created(getTimestamp());
        comment.setUser_id(user.getId());

        Log.d(TAG, "addNewComment: adding new comment: " + newComment);
        Builders.Any.B ionBuilder = Ion.with(this)
                .load("POST", Application.serverURL + "public/entries/comment-post");
        // The user id, post id and comment go as form fields, with the keycode in the KOBYTKN
        // header below.
        ionBuilder.setBodyParameter("user_id", user.getId());
        ionBuilder.setBodyParameter("post_id", post.getPost_id());
        ionBuilder.setBodyParameter("comment", newComment);

        ionBuilder.addHeader("KOBYTKN", user.getKeycode());

        ionBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject response) {
                try {
                    // handle request exceptions
                    if (e != null) throw e;
                    Log.i("addCommentResponse", response.toString());

                    // check response code
                    String status = response.get("status").getAsString();
                    if (status.equals("SUCCESSFUL")) {
                        // On success the whole list is re-fetched from the server rather than the
                        // new comment being inserted locally.
                        fetchComments();

                    } else {
                        // The server refused the comment: the text is put back so the user can
                        // resend it, and the server's message is shown.
                        mComment.setText(newComment);
                        MessageAlert.showMessage(response.get("message").getAsString(), getActivity());
                    }
                } catch (Exception e1) {
                    Log.i("addCommentResponseERROR", e1.toString());
                    mComment.setText(newComment);
                    MessageAlert.showMessage("Your comment was not posted. Please try again", getActivity());
                }
            }
        });
    }

    /**
     * Returns the current time formatted as "yyyy-MM-dd HH:mm:ss" in US/Pacific time
     *
     * @return the formatted timestamp
     */
    private String getTimestamp() {
        // Gives a 19-character 24-hour stamp such as year-month-day hour:minute:second; Locale.US
        // keeps ASCII digits, and the zone is set to US/Pacific whatever the device zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));
        return sdf.format(new Date());
    }

    /**
     * Retrieve the calling activity string stored in the fragment arguments
     *
     * @return the stored string, or null if there are no arguments
     */
    private String getCallingActivityFromBundle() {
        // The value is read under the key from R.string.home_activity; getString returns null when
        // that key is absent.
        Log.d(TAG, "getPostFromBundle: arguments: " + getArguments());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getString(getString(R.string.home_activity));
        } else {
            return null;
        }
    }

    /**
     * Retrieve the post stored in the fragment arguments
     *
     * @return the post, or null if there are no arguments
     */
    private Post getPostFromBundle() {
        Log.d(TAG, "getPostFromBundle: arguments: " + getArguments());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getParcelable returns null when no post is stored under the key, which onCreateView
            // then reaches as an exception.
            return bundle.getParcelable(getString(R.string.photo));
        } else {
            return null;
        }
    }

    public void fetchComments() {
        // post must be non-null here; this is called from onCreateView after post is read, and
        // again after a successful comment post.
        Log.d("GetCommentsParams", "post_id: " + post.getPost_id());
        Ion.with(getActivity())
                .load("GET", Application.serverURL + "public/entries/comments-by-post-id/" + post.getPost_id())
                .setHeader("KOBYTKN", user.getKeycode())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        try {
                            // handle request exceptions
                            if (e != null) throw e;
                            Log.i("CommentResponse", response.toString());
                            // check response code
                            String status = response.get("status").getAsString();
                            if (status.equals("SUCCESSFUL")) {
                                // Cleared only on a successful response, so a failed fetch leaves
                                // the earlier comments in place.
                                mComments.clear();
                                JsonArray returnedData = response.get("responseData").getAsJsonArray();
                                for (int k = 0; k < returnedData.size(); k++) {
                                    JsonObject feedObjects = returnedData.get(k).getAsJsonObject();
                                    // Each item needs a nested "user" object with "user_id" and
                                    // "username", plus "comment", "comment_date" and
                                    // "comment_time_elapsed"; a missing key throws inside the loop
                                    // and skips the rebind below.
                                    JsonObject userObjects = feedObjects.getAsJsonObject("user");
                                    Comment comment = new Comment();
                                    comment.setUser_id(userObjects.get("user_id").getAsString());
                                    comment.setUser_name(userObjects.get("username").getAsString());
                                    comment.setComment(feedObjects.get("comment").getAsString());
                                    comment.setDate_created(feedObjects.get("comment_date").getAsString());
                                    // The elapsed-time text is stored as the server sends it, not
                                    // computed from the date.
                                    comment.setComment_time_elapsed(feedObjects.get("comment_time_elapsed").getAsString());
                                    mComments.add(comment);
                                }
                                // Setting a new adapter over the refilled list makes the ListView
                                // show the new contents.
                                setupWidgets();

                            }


                        } catch (Exception e1) {
                            // Errors are only logged, and a status other than SUCCESSFUL does
                            // nothing, so the user sees no message when a fetch fails.
                            Log.i("CommentResponseERROR", e1.toString());
                        }
                    }
                });

    }

}
