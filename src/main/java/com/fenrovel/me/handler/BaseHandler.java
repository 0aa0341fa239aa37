/*
 * Base Android Handler that turns each incoming message into either normal subclass processing or
 * a user-facing error alert. For every message, handleMessage first rethrows any exception stored
 * in the message bundle under "ERROR", then hands the message to the subclass through
 * processMessage. Whatever is thrown is mapped to a log entry and an alert or toast. Whether or
 * not anything fails, the shared progress dialog is then dismissed and the last started image
 * animation is cleared. Subclasses supply the dialog through createProgressDialog and call
 * showProgressDialog or startAnimation before the work whose result arrives here.
 */
package com.fenrovel.me.handler;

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

public abstract class BaseHandler extends Handler {

	/**
	 * Static, so a single dialog is shared by every BaseHandler instance: showing or dismissing it
	 * from one handler affects the dialog opened by another.
	 */
	private static ProgressDialog progressDialog;
	
	private MessageAlert alert;

	protected final Context context;
	
	private LayoutInflater inflate;

	private TextView toastText;

	private View toastView;

	private Toast toast;

	private Animation anim;

	/**
	 * Last view passed to startAnimation; its animation is cleared after every handled message.
	 */
	private ImageView animatedImageView;

	public BaseHandler(Context context) {
		super();
		this.context = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		// processErrors runs first so that a message carrying an error never reaches
		// processMessage.
		try {
			processErrors(message);
			processMessage(message);
		} 
		catch (ConnectException e) {
			Log.e(getClass().getName(), "Failed to handle message - connection failed.", e);
			MessageAlert.showMessage("Connection failure. Please check your internet connection.", context);
		} 
		catch (UnknownHostException e) {
			Log.e(getClass().getName(), "Failed to handle message - connection failed.", e);
			Toast.makeText(context, "Connection failure. Please check your internet connection.", Toast.LENGTH_LONG).show();
		} 
		catch (HttpStatusException e) {
			Log.i(getClass().getName(), "status message = "+e.getStatusMessage());
			Log.i(getClass().getName(), "localized message = "+e.getLocalizedMessage());
			Log.i(getClass().getName(), " message = "+e.getMessage());
			Log.e(getClass().getName(), "Failed to handle message - login error?", e);
			int statusCode = e.getHttpStatus();
			// The exception message is checked before the status code, so any status whose message
			// mentions "msisdn" shows the mobile-number alert, e.g. a 400 with that word never
			// reaches the switch.
			if (e.getMessage().contains("msisdn"))
			{
				MessageAlert.showMessage("Invalid mobile Number.", context);
			}
			else 
			{
				switch (statusCode) {
				case 400:
					if (e.getStatusMessage().contains("msisdn"))
					{
						MessageAlert.showMessage("Invalid mobile Number.", context);
					}
					else if (e.getStatusMessage().contains("Invalid mobile") || e.getStatusMessage().contains("Invalid password"))
					{
						MessageAlert.showMessage("Invalid username or password.", context);
					}
					else 
					{
						MessageAlert.showMessage("The server had a problem processing your request. Please inform your network manager.", context);
					}
					break;
				case 403:
					MessageAlert.showMessage("You do not have permissions to perform this action. Please contact your network manager",context);
					
					break;
					
				case 408:
					MessageAlert.showMessage("Sorry, the server is taking too long to respond. Please try again later", context);
					break;
					
				// 412 shows nothing; the finally block still dismisses the dialog and stops the
				// animation.
				case 412:
					
					break;
					
				case 420:
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;

				case 500:
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;
					
				case 501:
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;
					
				case 503:
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;
					
				case 508:
				 
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;
							
				default:
					MessageAlert.showMessage("There were problems processing your request. Please try again later", context);
					break;
				}
			}
		} 
		catch (ApplicationInitialisationException e) {
			Log.e(getClass().getName(), "Application initialisation failed.", e);
			MessageAlert.showMessage("Application initialisation failed.", context);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "Failed to handle message.", e);
			MessageAlert.showMessage("Oops! Can you try again?", context);
		}
		finally {
			dismissProgressDialog();
			stopAnimation();
		}
	}

	/**
	 * Reads the "ERROR" entry of the message data and casts it to Exception; if the entry is
	 * absent, the method returns normally.
	 */
	protected void processErrors(Message message) throws Exception {
		Serializable error = message.getData().getSerializable("ERROR");
		if (error != null) {
			throw (Exception) error;
		}
	}

	/**
	 * Handles a message that carried no error; it declares no checked exceptions, so only runtime
	 * exceptions from it reach the catch blocks above.
	 */
	protected abstract void processMessage(Message message);

	/**
	 * Creates a progress dialog based on the implementation of
	 * {@link #createProgressDialog()}
	 */
	public void showProgressDialog() {
		// Any earlier dialog is dismissed first so that only one is ever tracked in the static
		// field.
		if (progressDialog != null) {
			dismissProgressDialog();
		}
		progressDialog = createProgressDialog();
		
	}

	/**
	 * Loads the animation from a resource id and remembers the view so handleMessage can stop it
	 * once the result arrives.
	 */
	public void startAnimation(int animation, ImageView imageView) {
		animatedImageView = imageView;
		anim = AnimationUtils.loadAnimation(context, animation);
		imageView.startAnimation(anim);
		
	}
	private void stopAnimation() {
		if (animatedImageView != null) {
			animatedImageView.clearAnimation();
		}
	}
	/**
	 * Implement this method to display a progress dialog
	 */
	protected abstract ProgressDialog createProgressDialog();

	/**
	 * Closes the progress dialog and sets progressDialog to null in all
	 * cases.
	 */
	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "Failed to close progress dialog.", e);
			
		}
		finally {
			progressDialog = null;
			
		}
	}

	/**
	 * Returns the shared dialog, which is null after any dismissal.
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
