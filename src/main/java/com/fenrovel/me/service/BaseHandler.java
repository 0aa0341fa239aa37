package com.fenrovel.me.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovel.me.application.ApplicationInitialisationException;
import com.fenrovel.me.http.HttpStatusException;
import com.fenrovel.me.widget.MessageAlert;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * Handles the messages sent back from a service's worker thread.
 * Use with a service class.
 *
 */
public abstract class BaseHandler extends Handler {

	/**
	 * The calling application context.
	 */
	protected final Context context;

	/**
	 * This is used to display a view over an activity to indicate to a user that something is happening (e.g. retrieving data)
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Only the last view passed to startAnimation is remembered; stopAnimation clears only that
	 * one.
	 */
	private Animation anim;
	private LayoutInflater inflate;
	private View toastView ;
	private TextView toastText ;
	private Toast toast ;
	private ImageView animatedImageView;
	private MessageAlert alert;


	/**
	 * Constructor which sets the application context to be used.
	 *
	 * @param context
	 * 		The current application context for access to resources
	 */
	public BaseHandler(Context context) {
		this.context = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Extracts any server side error messages to be thrown as exceptions and sends the message received to
	 * a related handler subclass for processing.
	 *
	 * @param msg
	 * 			The message received from the server
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// The specific exception types must be caught before the final catch of Exception. Every
		// failure, including one thrown by processMessage, ends in a log entry and, except for
		// status 412, a message to the user.
		try {
			// processErrors runs first so that an exception stored in the message's data is thrown
			// before processMessage is called. Subclasses therefore only process messages that
			// carry no error.
			processErrors(msg);
			processMessage(msg);

		} catch (ConnectException e){
			Log.e(getClass().getName(), "Failed to handle message - connection failed.", e);
			MessageAlert.showMessage("Connection failure. Please check your internet connection.", context);
		}
		catch (UnknownHostException e){
			Log.e(getClass().getName(), "Failed to handle message - connection failed.", e);
			Toast.makeText(context, "Connection failure. Please check your internet connection.", Toast.LENGTH_LONG).show();
		}

		catch (HttpStatusException e) {
			Log.i(getClass().getName(), "status message = " + e.getStatusMessage());
			Log.i(getClass().getName(), "localized message = " + e.getLocalizedMessage());
			Log.i(getClass().getName(), " message = " + e.getMessage());

			Log.e(getClass().getName(), "Failed to handle message - login error?", e);

			int statusCode = e.getHttpStatus();

			// A message containing "msisdn" takes priority over the status code and shows the
			// mobile-number alert whatever the status is.
			if(e.getMessage().contains("msisdn")){ //this is for the login page to grab the msisdn error
				MessageAlert.showMessage("Invalid mobile Number.", context);
			}
			else {
          // Status 412 shows no alert. Only the log entries above and the cleanup in finally
          // happen.
          if(statusCode != 412) {
			  if (statusCode == 400) {
				  // For 400 the status message is checked in order: "msisdn" first, then the
				  // invalid mobile or password texts, and otherwise the generic server-problem
				  // alert.
				  if (e.getStatusMessage().contains("msisdn")) {
					  MessageAlert.showMessage("Invalid mobile Number.", context);
				  } else if (e.getStatusMessage().contains("Invalid mobile") || e.getStatusMessage().contains("Invalid password")) {
					  MessageAlert.showMessage("Invalid username or password.", context);
				  } else {
					  MessageAlert.showMessage("The server had a problem processing your request. Please inform your network manager.", context);
				  }
			  } else if (statusCode == 403) {
				  MessageAlert.showMessage("You do not have permissions to perform this action. Please contact your network manager", context);
			  } else if (statusCode == 408) {
				  MessageAlert.showMessage("Sorry, the server is taking too long to respond. Please try again later", context);
			  } else if (statusCode == 420) {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  } else if (statusCode == 500) {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  } else if (statusCode == 501) {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  } else if (statusCode == 503) {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  } else if (statusCode == 508) {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  } else {
				  MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
			  }
          }
			}
		}
		catch (ApplicationInitialisationException e) {
			Log.e(getClass().getName(), "Application initialisation failed.", e);
			MessageAlert.showMessage("Application initialisation failed.", context);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Failed to handle message.", e);
			MessageAlert.showMessage("Please restart the application and try again", context);
		}
		finally
		{
			// This runs after every outcome, success included, so each handled message dismisses
			// the shared dialog and stops the remembered animation.
			dismissProgressDialog();
			stopAnimation();
		}
	}

	/**
	 * Process any errors that came from the server.
	 *
	 * @param msg
	 * 			The message from the server
	 *
	 * @throws Exception
	 * 			The error stored in the message, if any
	 */
	protected void processErrors(Message msg) throws Exception {
		Serializable exception = msg.getData().getSerializable("ERROR");

		if (null != exception) {
			// The value stored under "ERROR" must be an Exception. Any other Serializable makes
			// this cast throw ClassCastException, which handleMessage catches as a generic
			// Exception.
			throw (Exception)exception;
		}
	}

	/**
	 * Process messages from the server that are not errors.
	 *
	 * @param msg
	 * 			The message returned from the server
	 */
	protected abstract void processMessage(Message msg);


	/**
	 * Displays a progress dialog to show to the user that something is being done (e.g. retrieving data).
	 *
	 */
	public void showProgressDialog() {

		// progressDialog is static, so it is shared by every BaseHandler. Showing a dialog from
		// any handler first dismisses the one another handler may still be showing, so at most one
		// is tracked at a time.
		if (progressDialog != null) {
			dismissProgressDialog();
		}
			progressDialog = createProgressDialog();
	}


	/**
	 * Creates a progress dialog that can be used by all subclasses for consistent progress indicator experience.
	 *
	 * @return
	 * 			The generated progress dialog.
	 */
	protected abstract ProgressDialog createProgressDialog();


	/**
	 * animLayoutId is an animation resource loaded through AnimationUtils. It replaces any view
	 * remembered from an earlier call.
	 */
	public void startAnimation(final int animLayoutId, ImageView imgView){
		this.animatedImageView = imgView;

		anim	= 	AnimationUtils.loadAnimation(context,animLayoutId);
		imgView.startAnimation(anim);

	}
	private void stopAnimation(){
		// This stays null until startAnimation has been called on this handler.
		if(animatedImageView != null){
			animatedImageView.clearAnimation();
		}
	}




	/**
	 * Clears any existing progress dialog.
	 *
	 */
	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Failed to close progress dialog.", e);
		} finally {
			// The field is cleared in finally, so a failing dismiss still leaves no stale dialog
			// and a later show starts fresh.
			progressDialog = null;
		}
	}

	/**
	 * @return the progressDialog
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}





}
