/*
 * Fills two fields from the passed Inspection, checks them on Save, then sends a JSON PUT on a
 * background thread and reports the outcome on the main thread. The worker thread only fills an
 * ErrorReport. A Runnable posted through a main-looper Handler reads its flags in a fixed order
 * and picks a toast, an alert, a re-login or the success dialog. An expired token starts an agency
 * login with this activity as the Task, and onTaskComplete repeats the whole request with the
 * current field values. The local Inspection changes only after the server confirms.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.utils.MaskWatcher;
import com.cytario.oaklandtellus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Shows the contact name and phone of one scheduled inspection (extra "inspection") and saves
 * changes to the backend as an update of that inspection. On success it returns RESULT_OK with
 * "rescheduled" = true, so FragmentInspection reloads the inspections, and the changed
 * "inspection".
 */
public class ActivityUpdateContactDetail extends Activity implements Task {

    /**
     * Shown by the Save click and kept up through a token refresh. Every outcome branch except the
     * re-login dismisses it.
     */
    private ProgressDialog progressDialog;

    private EditText editTextContactName, editTextPhoneNumber;
    private TextView textViewInspection;
    private Button buttonUpdateContact;

    private DrawerLayout drawer;
    private ListView listViewRightDrawer;
    private RelativeLayout relaitveLayout_rightDrawer;

    /**
     * Deserialized from the "inspection" extra. initialization reads it without a null check, so
     * the screen can't open without that extra.
     */
    private Inspection inspection;

    /**
     * Up leaves without saving, and the slide-menu item toggles the right drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_slideMenu) {
            if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                drawer.closeDrawers();
            } else {
                drawer.openDrawer(relaitveLayout_rightDrawer);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.ir_schedule_title_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.ir_activity_update_contact_detail);

        inspection = (Inspection) getIntent().getSerializableExtra("inspection");

        initialization();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
        relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

        // The version label only decorates the drawer, so any failure to fill it is ignored.
        try {
            TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText("Version: " + versionName);
        } catch (Exception e) {
        }

        RightDrawer rightDrawer = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer,
                listViewRightDrawer, drawer);
        rightDrawer.displayMenuList();
    }

    /**
     * Shows type, permit, day and slot as the header, then fills the editable fields from the
     * inspection.
     */
    private void initialization() {
        textViewInspection = (TextView) findViewById(R.id.textViewContactInspection);
        textViewInspection.setText(inspection.getTypeDisplay() + "\n" + inspection.getCustomId() + "\n"
                + inspection.getScheduleDate() + " " + inspection.getAmpm());

        editTextContactName = (EditText) findViewById(R.id.editTextContactName);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
        // Set before the text, so a stored phone of bare digits shows in the mask too.
        editTextPhoneNumber.addTextChangedListener(new MaskWatcher("(###) ###-####"));

        // Only the first name is shown, and on save the field's text is sent as the full contact
        // name.
        editTextContactName.setText(inspection.getContactFirstName());
        editTextPhoneNumber.setText(inspection.getContactPhoneNumber());

        buttonUpdateContact = (Button) findViewById(R.id.buttonUpdateContact);
        buttonUpdateContact.setOnClickListener(clickListener);
    }

    /**
     * Save: the same checks as the submit screen, then the update request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonUpdateContact) {
                // A blank or whitespace-only name is refused, and the name sent later is the
                // trimmed text.
                if (editTextContactName.getText().toString().trim().length() <= 0) {
                    displayAlert(getString(R.string.ir_txt_msg_specifycontactname));
                } else if (editTextPhoneNumber.getText().toString().length() != 14) {
                    displayAlert(getString(R.string.ir_txt_msg_specifyphonenumber));
                } else {
                    // The last argument false makes it non-cancelable, unlike the dates screen, so
                    // back can't dismiss it while the request runs.
                    progressDialog = ProgressDialog.show(ActivityUpdateContactDetail.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, false);
                    updateContactDetail();
                }
            }
        }
    };

    private void displayAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityUpdateContactDetail.this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * PUT of the inspection with the new contact; progressDialog must be showing.
     */
    public void updateContactDetail() {
        // Brings the outcome back to the main thread, where the dialog, toasts and views may be
        // touched.
        final Handler handler = new Handler(Looper.getMainLooper());

        // A new report for each attempt. The worker writes it before posting, and the Runnable
        // reads it after, so the post orders the two.
        final ErrorReport errorReport = new ErrorReport();

        // Read on the main thread before the worker starts, so the request and the later
        // setContact calls use the same values even if the fields change in between.
        final String contactName = editTextContactName.getText().toString().trim();
        final String phoneNumber = editTextPhoneNumber.getText().toString();

        Runnable sending = new Runnable() {
            @Override
            public void run() {
                // Checked in priority order: no connection, unreadable reply, timeout, server
                // error, expired token, no result, then success. Only the first flag that holds is
                // acted on.
                if (!errorReport.internetWorking) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivityUpdateContactDetail.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivityUpdateContactDetail.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivityUpdateContactDetail.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                } else if (errorReport.unAuthorized) {
                    progressDialog.dismiss();
                    displayAlert(errorReport.errorMessage);
                } else if (errorReport.tokenExpired) {
                    // The dialog stays up; the login closes it if it fails, and
                    // onTaskComplete(TASK_LOGIN) sends the update again.
                    new CommunicationModule().loadAgencyLogin(ActivityUpdateContactDetail.this, ActivityUpdateContactDetail.this, IRConstants.TASK_LOGIN, progressDialog);
                } else if (!errorReport.postedSuccessfully) {
                    progressDialog.dismiss();
                    displayAlert(getString(R.string.ir_txt_error_parse));
                } else {
                    progressDialog.dismiss();

                    // The inspection is updated only here, so a failed save leaves it as it was
                    // received.
                    inspection.setContactFirstName(contactName);
                    inspection.setContactPhoneNumber(phoneNumber);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityUpdateContactDetail.this);
                    alertDialog.setMessage(getString(R.string.ir_schedule_msg_contactupdated));
                    // Not cancelable, so the result is always set through the OK button.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The changed inspection and the reload flag go back on this screen's
                            // own intent, so the caller also gets its original extras.
                            getIntent().putExtra("inspection", inspection);
                            getIntent().putExtra("rescheduled", true);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
        };

        Thread sendingThread = new Thread() {
            @Override
            public void run() {
                super.run();

                // Without a connection no request is made; internetWorking is cleared and the
                // handler still posts.
                if (Common.isInternetConnectionAvailable(ActivityUpdateContactDetail.this)) {
                    try {
                        String urlstring = IRConstants.URL + IRConstants.URL_UPDATE_INSPECTION_INFO;
                        // Puts the inspection id in place of the five-underscore placeholder. A
                        // null id makes replace throw, which the outer catch reports as a parsing
                        // error.
                        urlstring = urlstring.replace("_____", inspection.getId());
                        // Spaces are encoded as %20; other characters are sent as they are.
                        urlstring = urlstring.replaceAll(" ", "%20");

                        // A new client for each attempt; both the connect and the read timeout are
                        // set to TIMEOUT_VALUE, 30 seconds.
                        HttpClient httpClient = new DefaultHttpClient();

                        HttpPut httpPut = new HttpPut(urlstring);

                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);

                        httpPut.setHeader("Content-Type", "application/json");
                        httpPut.setHeader("Accept", "*/*");
                        httpPut.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        // The signed-in user's token, sent as it is without a scheme prefix.
                        httpPut.setHeader("Authorization", Common.userDetail.getToken());

                        // The inspection list reads requestorFirstName/requestorPhone over
                        // contact.fullName/phone1, so both are sent.
                        String jsonObject = "{\"contact\":{\"fullName\":" + JSONObject.quote(contactName) + "," +
                                "\"phone1\":" + JSONObject.quote(phoneNumber) + "}," +
                                "\"requestorFirstName\":" + JSONObject.quote(contactName) + "," +
                                "\"requestorPhone\":" + JSONObject.quote(phoneNumber) + "}";

                        // Encoded as UTF-8, so names beyond ASCII reach the server intact.
                        StringEntity se = new StringEntity(jsonObject, "UTF-8");
                        httpPut.setEntity(se);

                        HttpResponse httpResponse = httpClient.execute(httpPut);

                        HttpEntity entity = httpResponse.getEntity();

                        InputStream inputStream = entity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();

                        String line = null;

                        // A read error keeps the lines read so far. The stream is closed either
                        // way, and the partial text then goes to the JSON parse.
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        String responseString = stringBuilder.toString();

                        try {
                            JSONObject jsonObject_response = new JSONObject(responseString);

                            // Error replies carry a code and a status: 401 marks the token
                            // expired, 500 a server error with its message. Any other status sets
                            // no flag here and ends in the no-result branch.
                            if (jsonObject_response.has("code")) {
                                if (jsonObject_response.getInt("status") == 401) {
                                    //Invalid or expired token
                                    errorReport.tokenExpired = true;
                                } else if (jsonObject_response.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                    errorReport.errorMessage = jsonObject_response.getString("code") + ". " + jsonObject_response.optString("message");
                                }
                            } else if (jsonObject_response.has("result")) {
                                errorReport.postedSuccessfully = true;
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException cte) {
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }

                // Posted on every path, so the dialog is always dealt with on the main thread.
                handler.post(sending);
            }
        };

        sendingThread.start();
    }

    /**
     * Other task ids are ignored.
     */
    @Override
    public void onTaskComplete(int id) {
        // A new token after a 401: send the update again.
        if (id == IRConstants.TASK_LOGIN) {
            updateContactDetail();
        }
    }
}
