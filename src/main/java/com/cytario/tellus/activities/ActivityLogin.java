/*
 * Shows the login form and lets the user sign in or out. On creation it reads the saved
 * UserDetails file, and that decides which button shows and whether the fields can be edited.
 * Login checks the input, shows a progress dialog, calls TellUSAccelaManager on a worker thread,
 * and posts the raw response back to the main thread. There, an access_token in the JSON is stored
 * in the details, which are then written to disk. Logout deletes the saved files and makes the
 * fields editable again.
 */
package com.cytario.tellus.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.datastructures.UserDetails;
import com.methods.UtilityMethods;

import org.json.JSONObject;

public class ActivityLogin extends MyActivity
{
	private EditText editTextUsername;
	private EditText editTextPassword;
	private Button buttonLogin;
	private Button buttonLogout;
	private UserDetails userDetails;
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Settings");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tellus_activity_login);
		
		initialization();
	}
	
	
	private void initialization()
	{
		editTextUsername = (EditText) findViewById(R.id.editTextUsername);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(clickListener);
		buttonLogout = (Button) findViewById(R.id.buttonLogut);
		buttonLogout.setOnClickListener(clickListener);
		
		// A null result is treated as logged out, so login shows and the fields can be edited.
		// Otherwise the saved user and password fill the fields, which are read-only, and only
		// logout is shown.
		userDetails = (UserDetails) Common.deSerializeObject(Common.filePathUserDetails);
		if(userDetails == null)
		{
			buttonLogin.setVisibility(View.VISIBLE);
			buttonLogout.setVisibility(View.GONE);
			
			editTextUsername.setEnabled(true);
			editTextPassword.setEnabled(true);
		}
		else
		{
			buttonLogin.setVisibility(View.GONE);
			buttonLogout.setVisibility(View.VISIBLE);
			editTextUsername.setEnabled(false);
			editTextPassword.setEnabled(false);
			
			editTextUsername.setText(userDetails.getUser());
			editTextPassword.setText(userDetails.getPassword());
		}
	}

	
	/**
	 * One listener serves both buttons and picks the action by view id; buttonLogut is the id used
	 * for logout.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			if(view.getId()==R.id.buttonLogin)
			{
				final String username = editTextUsername.getText().toString().trim();
				final String password = editTextPassword.getText().toString().trim();

				// The checks run in this order so that when both fields are blank only one
				// combined message is shown. The input is trimmed first, so a field holding only
				// spaces counts as empty.
				if(username.equals("") && password.equals(""))
				{
					UtilityMethods.showSimpleMessageDialog("Please enter username and password.", "Error", ActivityLogin.this);
					return;
				}
				if(username.equals(""))
				{
					UtilityMethods.showSimpleMessageDialog("Please enter username.", "Error", ActivityLogin.this);
					return;
				}
				if(password.equals(""))
				{
					UtilityMethods.showSimpleMessageDialog("Please enter password.", "Error", ActivityLogin.this);
					return;
				}
				
				// The dialog is indeterminate and cannot be cancelled by the user, so it stays
				// until the runnable dismisses it. The runnable does that first, before any
				// success or error path.
				progressDialog = ProgressDialog.show(ActivityLogin.this, "Login", "Logging in...", true, false);
				
				// stringBuilder carries the response from the worker thread to the runnable. The
				// handler is bound to the main looper, so the runnable may touch views.
				final StringBuilder stringBuilder = new StringBuilder();
				final Handler handler = new Handler(Looper.getMainLooper());
				// Handles the login response on the main thread
				final Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();
						try
						{
							// An access_token key means success. An error_description is shown as
							// given. Any other reply, or text that is not JSON, gets the generic
							// message through the catch.
							JSONObject jsonObject = new JSONObject(stringBuilder.toString());
							if(jsonObject.has("access_token"))
							{
								// userDetails is the object the worker thread built, so the token
								// is saved together with the username and password that were
								// entered.
								userDetails.setToken(jsonObject.getString("access_token"));
								Common.serializeObject(userDetails, Common.filePathUserDetails);
								buttonLogin.setVisibility(View.GONE);
								buttonLogout.setVisibility(View.VISIBLE);
								editTextUsername.setEnabled(false);
								editTextPassword.setEnabled(false);
								showSuccessfulDialog("Login successful.", "Success!");
								
							}
							else if(jsonObject.has("error_description"))
								UtilityMethods.showSimpleMessageDialog(jsonObject.getString("error_description"), "Error", ActivityLogin.this);
							else
								UtilityMethods.showSimpleMessageDialog("Unable to login. Please try again later.", "Error", ActivityLogin.this);
						}
						catch (Exception e)
						{
							UtilityMethods.showSimpleMessageDialog("Unable to login. Please try again later.", "Error", ActivityLogin.this);
						}
					}
				};
				
				Thread thread = new Thread()
				{
					public void run()
					{
						// The field is replaced before the request, but the file is only rewritten
						// once a token arrives. A failed login therefore leaves the earlier file
						// untouched.
						userDetails = new UserDetails();
						userDetails.setUser(username);
						userDetails.setPassword(password); 
						stringBuilder.append(TellUSAccelaManager.loginOnMainThread(ActivityLogin.this, userDetails));
						// The post comes after the append, so the runnable always reads the full
						// response.
						handler.post(runnable);
					};
				};
				
				thread.start();
			}
			else if(view.getId()==R.id.buttonLogut)
			{
				// Both the user details file and the contact details file are removed. The field
				// is cleared, and the typed text stays in the now editable fields.
				Common.deleteFile(Common.filePathUserDetails);
				Common.deleteFile(Common.filePathLoggedInUserContactDetails);
				userDetails = null;
				buttonLogin.setVisibility(View.VISIBLE);
				buttonLogout.setVisibility(View.GONE);
				editTextUsername.setEnabled(true);
				editTextPassword.setEnabled(true);
			}
		}
	};
	
	
	/**
	 * The dialog cannot be cancelled; its only button finishes the activity.
	 */
	private void showSuccessfulDialog(String message, String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int id) 
            {
            	finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   // The up arrow finishes the screen; every item still goes on to the superclass.
	   switch (item.getItemId())
	   {
			case android.R.id.home:
				finish();
				break;
	   }
	   return super.onOptionsItemSelected(item);
	}

}
