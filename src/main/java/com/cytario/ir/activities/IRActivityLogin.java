/*
 * Login screen that checks the username and password fields for emptiness and sends non-empty
 * credentials to CommunicationModule while a blocking progress dialog shows. When the module
 * reports TASK_REGISTRATION_LOGIN through onTaskComplete, the dialog is dismissed and the search
 * screen opens. A second button opens the registration page in a browser. progressDialog is shared
 * between the click handler and the callback, so onTaskComplete expects a login to have been
 * started.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.cytario.oaklandtellus.R;

public class IRActivityLogin extends Activity implements Task {

	private ProgressDialog progressDialog;
	EditText editTextUsername;
    EditText editTextPassword;    
    EditText editTextFeedback;    

	/**
	 * The Up arrow finishes this activity, which returns to the screen below it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.ir_txt_title_aboutus));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.ir_activity_login);
        
        editTextUsername = (EditText) findViewById(R.id.editTextUserName);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        
        findViewById(R.id.buttonUnregisteredUser).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://aca.accela.com/oakland/default.aspx"));
				startActivity(browserIntent);
			}
		});
        
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both-empty is tested first so that its message names both fields; the
				// single-field checks only run after it.
				if(editTextUsername.getText().toString().length() == 0 && editTextPassword.getText().toString().length() == 0)
				{
					Common.showSimpleMessageDialog("Please provide username and password", "", IRActivityLogin.this);
				}else if(editTextUsername.getText().toString().length() == 0)
				{
					Common.showSimpleMessageDialog("Please provide username", "", IRActivityLogin.this);
				}else if(editTextPassword.getText().toString().length() == 0)
				{
					Common.showSimpleMessageDialog("Please provide password", "", IRActivityLogin.this);
				}else {
					// The dialog is indeterminate and cannot be cancelled, so the user cannot
					// dismiss it while the request runs.
					progressDialog = ProgressDialog.show(IRActivityLogin.this,getString(R.string.ir_txt_loading) , getString(R.string.ir_txt_pleasewait), true, false);
					CommunicationModule communicationModule = new CommunicationModule();
					// This activity is passed both as the context and as the Task that receives
					// the completion callback.
					communicationModule.loadRegistrationLogin(IRActivityLogin.this, IRActivityLogin.this, IRConstants.TASK_REGISTRATION_LOGIN, progressDialog, editTextUsername.getText().toString(), editTextPassword.getText().toString());
				}
			}
		});
	}

	

@Override
	public void onTaskComplete(int taskCode) {
		// Other task codes are ignored, and the dialog stays up for them.
		if(taskCode == IRConstants.TASK_REGISTRATION_LOGIN)
		{
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(IRActivityLogin.this, ActivitySearch.class);
			startActivity(intent);
		}
		
	}

}
