/*
 * Walks the three-page RegisterFlowActivity opened from the login screen's sign-up link: email and
 * password, then name, birth date and zip code, then tags and a photo behind a DONE button. The
 * tests check what a full sign-up stores on the backend and that its credentials log in after a
 * restart. They check that a short email or a missing tag stops the flow before anything is sent,
 * and that connection failures at sign-up and at the tag upload are each shown. They also check
 * that the tag list is not doubled when fetched twice.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import backend.BackendStandIn;
import com.adroitandroid.chipcloud.ChipCloud;
import com.fenrovel.me.activity.LoginActivity;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.activity.RegisterFlowActivity;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.UserSaveRequest;
import com.fenrovel.me.model.UserSettings;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    private RegisterFlowActivity openSignUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        return follow(login, RegisterFlowActivity.class);
    }

    private static void next(RegisterFlowActivity activity) {
        activity.findViewById(R.id.btncontinue).performClick();
    }

    /** Fills pages 0 and 1 (the date picked through the picker) and arrives on page 2. */
    private static void fillFirstPages(RegisterFlowActivity activity) {
        type(activity, R.id.input_email, "bob@example.com");
        type(activity, R.id.input_password, "secret1");
        next(activity);
        type(activity, R.id.input_username, "Bob");
        // Clicking the date field opens the picker as a fragment tagged "Datepickerdialog"; the
        // test then calls onDateSet directly instead of tapping a day.
        activity.findViewById(R.id.input_pat_dob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Month 2 is a zero-based index, so this date is stored as 5-3-1990: day 5, month 3, as
        // the first test asserts.
        activity.onDateSet(picker, 1990, 2, 5);
        type(activity, R.id.input_zip_code, "10001");
        next(activity);
    }

    @Test
    public void fullSignUpWithTwoTagsAndPhotoOpensFeed() throws Exception {
        RegisterFlowActivity activity = openSignUp();
        fillFirstPages(activity);
        assertEquals("DONE", text(activity, R.id.btncontinue));

        ChipCloud chips = activity.findViewById(R.id.chip_cloud);
        // The chips come from the backend's five seed tags in id order, so children 0 and 2 are
        // ids 1 and 3.
        waitUntil(() -> chips.getChildCount() == 5);
        chips.getChildAt(0).performClick();
        chips.getChildAt(2).performClick();

        pickImage(activity, R.id.profile_photo);
        // Setting the SIM country to "gb" here is what the stored countryCode is checked against
        // below.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");

        next(activity);
        follow(activity, PostsActivity.class);

        BackendStandIn.Account account = backend.account("bob@example.com");
        assertEquals("5-3-1990", account.dob);
        assertEquals("gb", account.countryCode);
        assertEquals(Arrays.asList("1", "3"), account.tagIds);
        // The backend stores uploaded files under files/ and returns them as full URLs, so the
        // photo's address must begin with its base URL.
        assertTrue(account.profilePic, account.profilePic.startsWith(backend.url() + "files/"));
        HashMap<String, String> request = new UserSaveRequest(UserSettings.getInstance().getCurrentUser()).getPostParam();
        assertEquals(Arrays.asList("Bob", "bob@example.com", "secret1", "10001"), Arrays.asList(request.get("username"),
                request.get("email"), request.get("salted_password"), request.get("zip_code")));

        // The app file named after UserSettings is removed before the restart, so the login that
        // follows goes through the form with the new credentials.
        RuntimeEnvironment.getApplication().deleteFile(UserSettings.class.getName());
        restartApplication();
        follow(logIn("bob@example.com", "secret1"), PostsActivity.class);
    }

    @Test
    public void shortEmailShowsErrorAndStaysOnFirstPage() throws Exception {
        RegisterFlowActivity activity = openSignUp();
        type(activity, R.id.input_email, "b");
        type(activity, R.id.input_password, "secret1");
        next(activity);
        assertEquals("Please input your email", ((MaterialEditText) activity.findViewById(R.id.input_email)).getError().toString());
        // A page is judged by the visibility of its field's parent: the email page stays shown and
        // the username page stays hidden.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.input_email).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.input_username).getParent()).getVisibility());
    }

    @Test
    public void doneWithoutTagIsRefusedAndSendsNothing() throws Exception {
        RegisterFlowActivity activity = openSignUp();
        fillFirstPages(activity);
        next(activity);
        assertEquals("Please select a disease", alertMessage());
        // Sleeping and then draining the main looper gives any request time to reach the backend
        // and be answered before the account is checked to be absent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.account("bob@example.com"));
        assertEquals("DONE", text(activity, R.id.btncontinue));
    }

    @Test
    public void failedSignUpAndFailedTagUploadAreShown() throws Exception {
        RegisterFlowActivity activity = openSignUp();
        fillFirstPages(activity);
        ChipCloud chips = activity.findViewById(R.id.chip_cloud);
        waitUntil(() -> chips.getChildCount() == 5);
        chips.getChildAt(0).performClick();

        // The first DONE fails at registration; the second, after the URL is restored, creates the
        // account.
        Application.serverURL = UNREACHABLE;
        next(activity);
        waitUntil(() -> alertMessage() != null);
        assertEquals("Connection failure. Please check your internet connection.", alertMessage());

        Application.serverURL = backend.url();
        next(activity);
        // The answer is handled on the main looper, which runs only between the checks, so the
        // tags go out after the server is gone.
        waitUntil(() -> backend.account("bob@example.com") != null);
        Application.serverURL = UNREACHABLE;
        waitUntil(() -> alertMessage() != null);
        assertEquals("Your account was created, but your tags were not saved. Please log in and select your tags", alertMessage());
        assertFalse(started(activity, PostsActivity.class));
    }

    @Test
    public void showMoreDuringTheFirstFetchAddsTheTagsOnce() throws Exception {
        RegisterFlowActivity activity = openSignUp();
        activity.findViewById(R.id.tag_showmore).performClick();
        // Waiting and idling lets both the first fetch and the one from show more finish; five
        // chips, not ten, means the seed tags were added once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ChipCloud) activity.findViewById(R.id.chip_cloud)).getChildCount());
    }
}
