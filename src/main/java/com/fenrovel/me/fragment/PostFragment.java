/*
 * Shows the current user's post feed under a composer header, and sends new posts. Creating the
 * view builds the header, wires the caption watcher and send button, and asks the list view for an
 * update. Each update clears mPosts and calls getPosts, whose callback turns the JSON reply into
 * Post objects and hands them to displayPosts, which copies them into mPaginatedPhotos behind a
 * fresh adapter. submitPosts sends the caption, the first recent tag and optionally a picked image
 * as a multipart POST, and on success resets the composer and requests another update. The fields
 * send, pickedFromGallery and myUri carry state between the composer widgets and the request code.
 */
package com.fenrovel.me.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eschao.android.widget.elasticlistview.ElasticListView;
import com.eschao.android.widget.elasticlistview.LoadFooter;
import com.eschao.android.widget.elasticlistview.OnLoadListener;
import com.eschao.android.widget.elasticlistview.OnUpdateListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrovel.me.R;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.adapters.MainFeedListAdapter;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.Post;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;
import com.rengwuxian.materialedittext.MaterialEditText;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONArray;
import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

/**
 * initListViewRefresh registers this fragment on the list view as both its update listener and its
 * load listener.
 */
public class PostFragment extends Fragment implements OnUpdateListener, OnLoadListener {
    private static final String TAG = "HomeFragment";

    //widget
    private ElasticListView mListView;
    private MainFeedListAdapter adapter;
    private RecyclerView mRecyclerView;
    ImageView add_image;

    private MaterialEditText post_question;
    private ProgressDialog progressDialog;
    User user;
    Utils utils;
    /**
     * True only while the caption is longer than one character; the text watcher sets it and the
     * send button's click handler reads it.
     */
    Boolean send = false;

    HashMap<String, String> params;
    TextWatcher postquestion_textwatcher;

    private ImageView post_image;
    private ImageView profile_photo;
    private ImageView btn_single_show;

    /**
     * Set when the picker returns an image; submitPosts attaches the file at myUri only while it
     * is true. It is reset after a successful post and on every feed response.
     */
    Boolean pickedFromGallery = false;

    // vars
    private ArrayList<Post> mPosts = new ArrayList<>();
    /**
     * Backs the adapter built in displayPosts; getPosts clears it only after a successful
     * response.
     */
    private ArrayList<Post> mPaginatedPhotos = new ArrayList<>();
    private int recursionIterator = 0;

    //Adapter stuff
    private LayoutInflater layoutInflater;
    Uri myUri;

    /**
     * Counts the posts copied in the last displayPosts run, so it ends equal to mPosts.size().
     */
    private int resultsCount = 0;
    private JSONArray mMasterStoriesArray;

    private ArrayList<UserSettings> mUserAccountSettings;

    private ArrayList<String> mFollowing;

    /**
     * Runs as the list view's update listener. The host must be a PostsActivity, or the cast below
     * fails.
     */
    @Override
    public void onUpdate() {

        Log.d(TAG, "ElasticListView: updating list view...");

        ((PostsActivity) getActivity()).setupBottomNavigationView();
        // Cleared before the request. The list shows mPaginatedPhotos, so a failed request keeps
        // the posts on screen.
        mPosts.clear();
        getPosts();

    }

    /**
     * No further page is fetched: the footer is told at once that loading is done, so the list
     * keeps what the last update showed.
     */
    @Override
    public void onLoad() {
        Log.d(TAG, "ElasticListView: loading...");
        mListView.notifyLoaded();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);

        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A current user must be set before this view is built, because its id, keycode and blob
        // id are read here and by every request.
        user = UserSettings.getInstance().getCurrentUser();
        utils = new Utils(getActivity());
        mListView = (ElasticListView) view.findViewById(R.id.listView);
        // The first call sets a null adapter because no posts exist yet. initRecyclerView must run
        // before the watcher and click listener below, because it assigns post_question and
        // add_image.
        initListViewRefresh();
        initRecyclerView();

        postquestion_textwatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole field, not just the change: "a" leaves send false and "ab" sets
                // it true, so a one-character caption cannot be sent.
                if (post_question.getText().toString().length() > 1) {
                    send = true;
                } else {
                    send = false;

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        post_question.addTextChangedListener(postquestion_textwatcher);

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While send is false a tap does nothing and shows no message.
                if (send)
                    submitPosts();
            }
        });

        return view;
    }


    @Override
    public void onResume() {

        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setTitle("Newsfeed");

    }

    private void initListViewRefresh() {

        mListView.setHorizontalFadingEdgeEnabled(true);

        // On the call from onCreateView adapter is still null; after a successful post it is the
        // adapter from the last displayPosts.
        mListView.setAdapter(adapter);

        mListView.enableLoadFooter(true).getLoadFooter()
                .setLoadAction(LoadFooter.LoadAction.RELEASE_TO_LOAD);

        // The listeners are set before requestUpdate so that the requested update can reach
        // onUpdate.
        mListView.setOnUpdateListener(this).setOnLoadListener(this);
        mListView.requestUpdate();

    }

    /*
     * Inflates the post composer and adds it as the list header,
     * showing the current user's profile photo.
     * */
    private void initRecyclerView() {
        Log.d(TAG, "initRecyclerView: init recyclerview.");

        if (mRecyclerView == null) {
            // The composer views are kept in fields so the watcher, click handlers and request
            // callbacks can reach them later.
            View templateScreenView = layoutInflater.inflate(R.layout.layout_post_question, null);
            post_image = templateScreenView.findViewById(R.id.post_image);
            profile_photo = templateScreenView.findViewById(R.id.profile_photo);
            post_question = templateScreenView.findViewById(R.id.post_caption);

            add_image = (ImageView) templateScreenView.findViewById(R.id.add_image);

            mListView.addHeaderView(templateScreenView);


            ImageLoader imageLoader = ImageLoader.getInstance();
            // Loads the image named by the user's blob id into the header's profile photo.
            imageLoader.displayImage(user.getBlob_id(), profile_photo);
            Log.d("User_profile", user.getBlob_id());

            // Makes the image preview in this same header the button that opens the picker.
            setSingleShowButton(templateScreenView);

        }
    }


    /**
     * Requires at least one recent tag; without one the user is asked to pick a tag and nothing is
     * sent.
     */
    private void submitPosts() {

        Log.d(TAG, "sendPosts: submitting post" + UserSettings.getInstance().getRecentTags());

        if (UserSettings.getInstance().getRecentTags().isEmpty()) {
            MessageAlert.showMessage("Please select a tag before posting", getActivity());
            return;
        }
        Builders.Any.B ionBuilder = Ion.with(this)
                .load("POST", Application.serverURL + "public/entries/post");
        ionBuilder.setMultipartParameter("user_id", user.getId());
        ionBuilder.setMultipartParameter("caption", post_question.getText().toString());
        // Latitude and longitude are sent as fixed strings, not read from the device.
        ionBuilder.setMultipartParameter("latitude", "98079");
        ionBuilder.setMultipartParameter("longitude", "98079");
        // The first recent tag is the only one posted.
        ionBuilder.setMultipartParameter("tags[0][tag_id]", UserSettings.getInstance().getRecentTags().get(0).getTag_id());
        // The file part is added only after the picker has set pickedFromGallery; its path comes
        // from myUri.getPath().
        if (pickedFromGallery)
            ionBuilder.setMultipartFile("image_path", new File(myUri.getPath()));
        // The user's keycode goes in a request header, as in the other requests here.
        ionBuilder.addHeader("KOBYTKN", user.getKeycode());

        ionBuilder.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            // Rethrowing sends transport errors to the same catch as a malformed
                            // reply, so both show one generic message.
                            if (e != null) throw e;

                            Log.i("sendPostResponse", result.toString());

                            if (result.get("status").getAsString().equals("SUCCESSFUL")) {
                                pickedFromGallery = false;

                                post_question.setText("");

                                post_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_image_black_24dp));
                                // Re-attaches the adapter and requests an update, so the new post
                                // is fetched through onUpdate and getPosts.
                                initListViewRefresh();


                            } else {
                                MessageAlert.showMessage(result.get("message").getAsString(), getActivity());
                            }
                        } catch (Exception er) {
                            Log.i("sendPostResponseERROR", er.toString());
                            MessageAlert.showMessage("Your post was not sent. Please try again", getActivity());
                        }
                    }
                });


    }


    /**
     * Fetches all posts related to the current user in one GET, with the user id in the path.
     * There is no paging, so each update replaces the whole list.
     */
    private void getPosts() {

        Log.d("PostParams", user.getId());

        Ion.with(getActivity())
                .load("GET", Application.serverURL + "public/entries/get-posts-related-to-user-id/" + user.getId())
                .setHeader("KOBYTKN", user.getKeycode())

                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The picked image is forgotten on every response, including failures,
                        // and the preview with it.
                        pickedFromGallery = false;
                        post_image.setImageResource(R.drawable.ic_image_black_24dp);

                        try {
                            if (e != null) throw e;

                            Log.i("PostResponse", result.toString());

                            // get response message
                            String status = result.get("status").getAsString();

                            //get json data stored in responseData
                            if (status.equals("SUCCESSFUL")) {

                                // A missing or non-array responseData throws here and ends in the
                                // catch.
                                JsonArray returnedData = result.getAsJsonArray("responseData");

                                // Both lists are emptied only once the reply is known to be
                                // successful, because displayPosts appends to mPaginatedPhotos.
                                mPosts.clear();
                                mPaginatedPhotos.clear();

                                // post_id, caption, date_created, total_likes, total_comments and
                                // user.username must be present and non-null; any gap throws into
                                // the catch with the lists partly rebuilt.
                                for (int k = 0; k < returnedData.size(); k++) {

                                    JsonObject feedObjects = returnedData.get(k).getAsJsonObject();

                                    Post newPost = new Post();

                                    newPost.setPost_id(feedObjects.get("post_id").getAsString());
                                    newPost.setCaption(feedObjects.get("caption").getAsString());
                                    // Only the last URL in the caption is kept; an empty result
                                    // leaves url_links unset.
                                    String url = extractLink(newPost.getCaption());
                                    if(!url.isEmpty())
                                        newPost.setUrl_links(url);

                                    newPost.setDate_created(feedObjects.get("date_created").getAsString());
                                    newPost.setTotal_likes(feedObjects.get("total_likes").getAsString());
                                    newPost.setTotal_comments(feedObjects.get("total_comments").getAsString());

                                    // image_path and profile_pic may be JSON null and are then
                                    // left unset; the profile picture path is trimmed of
                                    // surrounding whitespace.
                                    if (!feedObjects.get("image_path").isJsonNull())
                                        newPost.setImage_path(feedObjects.get("image_path").getAsString());

                                    JsonObject userObject = feedObjects.getAsJsonObject("user");
                                    newPost.setUser_name(userObject.get("username").getAsString());

                                    if (!userObject.get("profile_pic").isJsonNull())
                                        newPost.setUser_profile_pic(userObject.get("profile_pic").getAsString().trim());

                                    Log.d("PostID:", newPost.getPost_id());

                                    mPosts.add(newPost);


                                }
                                displayPosts();


                            } else {
                                // Marks the update finished even though no posts changed, then
                                // shows the server's message.
                                mListView.notifyUpdated();
                                MessageAlert.showMessage(result.get("message").getAsString(), getActivity());
                            }
                        } catch (Exception er) {
                            // Logs the error together with the request URL.
                            Log.i("PostResponseERROR", er.toString() + Application.serverURL + "public/entries/get-posts-related-to-user-id/" + user.getId());
                            // A response that failed part way may have emptied the shown list.
                            if (adapter != null) adapter.notifyDataSetChanged();
                            // The update is marked finished on failure too, as on the other paths.
                            mListView.notifyUpdated();
                            // The answer also arrives after the user left the feed.
                            if (isAdded())
                                MessageAlert.showMessage("The posts could not be loaded. Please try again", getActivity());
                        }
                    }
                });

    }

    /**
     * Appends each entry of mPosts to mPaginatedPhotos, so it needs the caller to have cleared
     * that list first; for example 3 parsed posts give 3 rows and resultsCount 3. Each run
     * replaces the list's adapter with a new one over mPaginatedPhotos.
     */
    private void displayPosts() {
        if (mPosts != null) {

            try {

                // set the original sizes
                int iterations = mPosts.size();

                Log.d("PostSize:", String.valueOf(mPosts.size()));
                Log.d("PostIterationSize:", String.valueOf(iterations));

                resultsCount = 0;
                for (int i = 0; i < iterations; i++) {
                    mPaginatedPhotos.add(mPosts.get(i));
                    resultsCount++;
                    Log.d(TAG, "displayPosts: adding a photo to paginated list: " + mPosts.get(i).getPost_id());

                }
                // The adapter is backed by the paginated copy, so clearing mPosts before a reload
                // leaves the shown list as it is.
                adapter = new MainFeedListAdapter(getActivity(), R.layout.layout_mainfeed_listitem, mPaginatedPhotos);
                mListView.setAdapter(adapter);


                adapter.notifyDataSetChanged();
                // Tells the list view that the update has finished.
                mListView.notifyUpdated();



            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "displayPosts: IndexOutOfBoundsException:" + e.getMessage());

            } catch (NullPointerException e) {
                Log.e(TAG, "displayPosts: NullPointerException:" + e.getMessage());
            }
        }
    }


    /**
     * Looks up R.id.post_image, the same view held in post_image, so tapping the preview opens the
     * bottom image picker.
     */
    private void setSingleShowButton(View view) {

        btn_single_show = (ImageView) view.findViewById(R.id.post_image);

        btn_single_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {

                            @Override
                            public void onImageSelected(Uri uri) {

                                // here is selected image uri
                                pickedFromGallery = true;
                                // myUri is read only by submitPosts, and only while
                                // pickedFromGallery is still true; each getPosts reply clears that
                                // flag and the preview.
                                myUri = uri;
                                Glide.with(getActivity()).load(uri).into(post_image);
                            }
                        })
                        .create();

                tedBottomPicker.show(getActivity().getSupportFragmentManager());
            }
        });
    }

    private String extractLink(String old_caption){

        String Url = "";

        LinkExtractor linkExtractor = LinkExtractor.builder()
                .linkTypes(EnumSet.of(LinkType.URL)) // limit to URLs
                .build();
        Iterable<LinkSpan> links = linkExtractor.extractLinks(old_caption);
        for (LinkSpan link : links) {
            // Each match overwrites Url, so earlier links in the caption are dropped.
            Url = old_caption.substring(link.getBeginIndex(), link.getEndIndex());
        }

        return Url;
    }

}
