/*
 * Shows a feedback form and, on submit, posts the entries to a mail endpoint as a multipart HTML
 * message. The click handler checks that the comments are not empty, shows the progress bar and
 * starts SendEmailTask. The task reads the form fields, escapes them into an HTML body stamped
 * with the current date and time, and posts it off the main thread. Its boolean result hides the
 * progress bar and picks the toast shown.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytario.oaklandtellus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityFeedBack extends Activity
{
    ProgressBar progressBar;

    EditText editTextComments,
             editTextName,
             editTextEmail,
             editTextPhoneNumber,
             editTextAddress;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) button closes the screen; the event is still passed to super, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(getString(R.string.ir_txt_title_feedback));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.ir_activity_feedback);

        editTextComments = (EditText) findViewById(R.id.editTextComments);

        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
        editTextAddress = (EditText) findViewById(R.id.editTextAddress);


        // Stays hidden until a submit passes validation.
        progressBar = (ProgressBar)findViewById(com.example.template.R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes a whitespace-only entry such as "   " count as empty, so the
                // dialog is shown and focus returns to the comments field.
                if(editTextComments.getText().toString().trim().equals(""))
                {
                    Common.showSimpleMessageDialog("Please enter feedback to send it ", "Feedback Required", ActivityFeedBack.this);
                    editTextComments.requestFocus();
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // Nothing disables the button, so each valid tap starts another task and sends
                    // another post.
                    new SendEmailTask().execute();
                }

            }
        });


    }


    /**
     * Inner class, so it reads the activity's text fields and progress bar directly; it returns
     * true only when the post got status 200.
     */
    class SendEmailTask extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Left empty because the click handler already shows the progress bar.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try
            {
                // Date in year-month-day order and time on a 12-hour clock with an AM/PM marker,
                // both formatted in the default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
                Calendar cal = Calendar.getInstance();
                String date = dateFormat.format(cal.getTime());
                String time = timeFormat.format(cal.getTime());


                StringBuilder body = new StringBuilder();

                // User entries go through TextUtils.htmlEncode, so "A<B & C" arrives as "A&lt;B
                // &amp; C" and cannot break the markup; the labels and &nbsp; spacing are literal
                // HTML.
                body.append("<br/><br/> ")
                        .append("<b>" + "Date:" + "</b>" + "&nbsp;" + "&nbsp;" + date + "<br/>")
                        .append("<b>" + "Time:" + "</b>" + "&nbsp;" + "&nbsp;" + time + "<br/>")
                        .append("<b>" + "Name:" + "</b>" + "&nbsp;" + "&nbsp;" + TextUtils.htmlEncode(editTextName.getText().toString()) + "<br/>")
                        .append("<b>" + "Email:" + "</b>" + "&nbsp;" + "&nbsp;" + TextUtils.htmlEncode(editTextEmail.getText().toString()) + "<br/>")
                        .append("<b>" + "Phone:" + "</b>" + "&nbsp;" + "&nbsp;"+  TextUtils.htmlEncode(editTextPhoneNumber.getText().toString()) + "<br/>")
                        .append("<b>" + "Address:" + "</b>" + "&nbsp;" + "&nbsp;"+  TextUtils.htmlEncode(editTextAddress.getText().toString()) + "<br/>")
                        .append("<b>" + "Comments:" + "</b>" + "&nbsp;" + "&nbsp;"+  TextUtils.htmlEncode(editTextComments.getText().toString()) + "<br/>")
                        .append("Sent from my Palo Alto iRequest app " + "<br/>");




                HttpClient client = new DefaultHttpClient();
                // The system property "cytario.feedback.url" overrides the endpoint; without it,
                // the default mailer URL is used.
                HttpPost post = new HttpPost(System.getProperty("cytario.feedback.url", "https://mailer.example/home/sendmail.htm"));
                MultipartEntity entity = new MultipartEntity();

                // The mailer receives four text parts: subject, the HTML body, the recipient and
                // the sender name.
                entity.addPart("subject", new StringBody("Oakland iRequest Feedback"));
                // Concatenation with "" turns the StringBuilder into its String content.
                entity.addPart("body", new StringBody("" + body));
                entity.addPart("to", new StringBody("support@mailer.example"));
                entity.addPart("from_name", new StringBody("support@mailer.example"));
                post.setEntity(entity);

                // Success means the mailer answered with status 200; any other status returns false.
                HttpResponse response = client.execute(post);
                // Logs only the response object's toString, not the body.
                Log.v("resp", response.toString());
                if (response.getStatusLine().getStatusCode() != 200)
                {
                    return false;
                }


            }
            catch (Exception e)
            {
                // Any exception, whether a network error, a bad URL or an encoding problem, is
                // logged and reported as a failed send.
                Log.e("error", "" + e.getLocalizedMessage());
                return false;
            }

            // Reached only when the status check passed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Runs on the main thread after doInBackground and hides the progress bar whatever the
            // result.
            progressBar.setVisibility(View.GONE);
            if(b)
            {
                Toast.makeText(getApplicationContext(), "Your feedback has been sent successfully.", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Unable to submit your feedback. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
