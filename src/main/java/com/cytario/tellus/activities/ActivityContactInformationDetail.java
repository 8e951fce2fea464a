/*
 * Screen where the user enters contact details for a category. On start it reads the title and
 * category from the intent, marks required fields with hints that depend on the category title,
 * and prefills the fields from the saved contact file, then the logged-in user's file, then the
 * static in-memory record. Submit checks the required fields, copies them into the static record,
 * returns an edited flag, the category and a name description, and writes or clears the saved file
 * according to the save toggle. When the category is anonymous, submit, back and home return an
 * empty, unedited result instead.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ContactDetailInformation;

public class ActivityContactInformationDetail extends Activity {

    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextAddress;
    private EditText editTextPhoneNumber;
    private EditText editTextEmail;
    private EditText editTextZip;
    private Button buttonSubmit;
    /**
     * Decides whether submit writes the details to the contact file. The round checkbox toggles
     * it, and it is set when the fields are prefilled from a file.
     */
    private boolean isSaveSelected = false;

    private Category category;
    private ImageView imageViewSelected;
    private ImageView imageViewCheckMark;
    private ImageView imageViewUnChecked;
    private LinearLayout linearLayoutContactInformation;

    /**
     * Static, so the entered details outlive this activity and prefill the next opening in the
     * same process when no file exists.
     */
    public static ContactDetailInformation contactDetailInformation = null;
    public static String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tellus_activity_contactinformation_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Contact Information");

        // Both extras are needed: the category in particular is used by almost every handler
        // below.
        title = getIntent().getExtras().getString("title");
        category = (Category) getIntent().getSerializableExtra("category");

        initialize();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        displayDetail();
    }

    private void initialize() {

        editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
        editTextLastName = (EditText) findViewById(R.id.editTextLastName);
        editTextAddress = (EditText) findViewById(R.id.editTextAddress);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhone);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextZip = (EditText) findViewById(R.id.editTextZipCode);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);

        imageViewSelected = (ImageView) findViewById(R.id.imageViewSelected);
        imageViewSelected.setOnClickListener(clickListener);

        imageViewCheckMark = (ImageView) findViewById(R.id.imageViewCheckMark);
        imageViewUnChecked = (ImageView) findViewById(R.id.imageViewUnChecked);

        linearLayoutContactInformation = (LinearLayout) findViewById(R.id.linearLayoutContactInformation);

        imageViewCheckMark.setOnClickListener(clickListener);
        imageViewUnChecked.setOnClickListener(clickListener);


        laodTextHints();

        // An already anonymous category sets the anonymous result right away, so leaving without
        // submitting still returns it; Common then syncs the checkbox and the contact layout with
        // that state.
        if (category.isAnonymousSelected()) {
            setAnonymousSettings();
        Common.verifyIsAnonymousSelected(category, imageViewCheckMark, linearLayoutContactInformation, this, false);

        }

    }

    private void laodTextHints() {
        // Titles are matched exactly. The asterisks must match the checks in setDetail:
        // Housing/Facility requires name, address and phone, and Zoning requires name and phone.
        // Any other title gets no asterisks and no checks.
        if (category.getTitle().equals("Housing/Facility")) {
            editTextFirstName.setHint("First Name*");
            editTextLastName.setHint("Last Name*");
            editTextAddress.setHint("Address*");
            editTextPhoneNumber.setHint("Phone #*");

        } else if (category.getTitle().equals("Zoning")) {
            editTextFirstName.setHint("First Name*");
            editTextLastName.setHint("Last Name*");
            editTextPhoneNumber.setHint("Phone #*");
        }
    }

    private void displayDetail() {
        ContactDetailInformation contactDetailInformationFileData = null;

        // Lookup order: the contact-details file first, then the logged-in user's file. Only if
        // both give null is the static record used.
        contactDetailInformationFileData = (ContactDetailInformation)
                Common.deSerializeObject(Common.filePathContactDetails);

        if (contactDetailInformationFileData == null) {
            contactDetailInformationFileData = (ContactDetailInformation)
                    Common.deSerializeObject(Common.filePathLoggedInUserContactDetails);
        }

        if (contactDetailInformationFileData != null) {
            editTextFirstName.setText(contactDetailInformationFileData.getFirstName());
            editTextLastName.setText(contactDetailInformationFileData.getLastName());
            editTextAddress.setText(contactDetailInformationFileData.getAddress());
            editTextZip.setText(contactDetailInformationFileData.getZipCode());
            editTextPhoneNumber.setText(contactDetailInformationFileData.getPhone());
            editTextEmail.setText(contactDetailInformationFileData.getEmail());
            // Details that came from a file count as saved, so the save checkbox starts selected.
            imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_selected);
            isSaveSelected = true;
        } else {
            // With no file and no static record, the fields stay empty and saving stays off.
            if (contactDetailInformation != null) {
                editTextFirstName.setText(contactDetailInformation.getFirstName());
                editTextLastName.setText(contactDetailInformation.getLastName());
                editTextAddress.setText(contactDetailInformation.getAddress());
                editTextZip.setText(contactDetailInformation.getZipCode());
                editTextPhoneNumber.setText(contactDetailInformation.getPhone());
                editTextEmail.setText(contactDetailInformation.getEmail());
                imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_unselected);
                isSaveSelected = false;
            }
        }
    }

    private void setDetail() {

        // Created on the first submit, so later screens read the same shared object.
        if (contactDetailInformation == null)
            contactDetailInformation = new ContactDetailInformation();

        // Anonymous returns before any check, so nothing typed is stored or saved.
        if (category.isAnonymousSelected()) {
            setAnonymousSettings();
            finish();
            return;
        }

        String firstName = "";
        String lastName = "";
        String phone = "";
        String email = "";
        String address = "";
        String zipCode = "";
        firstName = editTextFirstName.getText().toString();

        lastName = editTextLastName.getText().toString();
        phone = editTextPhoneNumber.getText().toString();
        email = editTextEmail.getText().toString();
        address = editTextAddress.getText().toString();
        zipCode = editTextZip.getText().toString();


        // Only the first missing field is reported, checked in the order first name, last name,
        // address, phone. For example, a Zoning report with an empty last name shows "Please
        // provide Last Name." and the screen stays open.
        if (category.getTitle().equals("Housing/Facility")) {
            if (firstName.equals("")) {
                displayAlert("Please provide First Name.");
                return;
            } else if (lastName.equals("")) {
                displayAlert("Please provide Last Name.");
                return;
            } else if (address.equals("")) {
                displayAlert("Please provide Address.");
                return;
            } else if (phone.equals("")) {
                displayAlert("Please provide Phone Number.");
                return;
            }
        } else if (category.getTitle().equals("Zoning")) {
            if (firstName.equals("")) {
                displayAlert("Please provide First Name.");
                return;
            } else if (lastName.equals("")) {
                displayAlert("Please provide Last Name.");
                return;
            } else if (phone.equals("")) {
                displayAlert("Please provide Phone Number.");
                return;
            }
        }

        contactDetailInformation.setFirstName(firstName);
        contactDetailInformation.setLastName(lastName);
        contactDetailInformation.setPhone(phone);
        contactDetailInformation.setEmail(email);
        contactDetailInformation.setAddress(address);
        contactDetailInformation.setZipCode(zipCode);

        // True if any field is non-empty. Organization name, city and state are not set on this
        // screen, so their values are whatever the static record already held. For example, an
        // "other" category with only an email filled in gives true.
        boolean isEdited = !contactDetailInformation.getFirstName().equals("") ||
                !contactDetailInformation.getLastName().equals("") ||
                !contactDetailInformation.getOrganizationName().equals("") ||
                !contactDetailInformation.getPhone().equals("") ||
                !contactDetailInformation.getEmail().equals("") ||
                !contactDetailInformation.getAddress().equals("") ||
                !contactDetailInformation.getCity().equals("") ||
                !contactDetailInformation.getState().equals("") ||
                !contactDetailInformation.getZipCode().equals("")? true : false;

        Intent intent = new Intent();
        intent.putExtra("isedited", isEdited);
        intent.putExtra("category", this.category);

        // Joins first and last name with a space; with both empty the description is a single
        // space.
        intent.putExtra("description", "" + contactDetailInformation.getFirstName() + " " +
                contactDetailInformation.getLastName());

        setResult(RESULT_OK, intent);

        // With save off, null is written over the contact file in place of the record, so a later
        // displayDetail does not prefill from that file.
        if (isSaveSelected)
            Common.serializeObject(contactDetailInformation, Common.filePathContactDetails);
        else
            Common.serializeObject(null, Common.filePathContactDetails);

        finish();

    }

    /**
     * Only tells the user what is missing; Ok just closes the alert and the screen stays open for
     * correction.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("Submit Error");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Results from other activities are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the back button is pressed, it will run this
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with an anonymous category sets the anonymous result before the default
            // handling closes the screen. Otherwise no result is set here.
            if (category.isAnonymousSelected()) {
                setAnonymousSettings();
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tellus_menu_contact_detail, menu);

        // Paints the clear item's whole title white over the action bar.
        MenuItem item = menu.findItem(R.id.action_clear);
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(),
                0); //fix the color to white
        item.setTitle(spanString);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (category.isAnonymousSelected()) {
                setAnonymousSettings();
            }
            finish();
        } else if (itemId == R.id.action_clear) {
            editTextFirstName.setText("");
            editTextLastName.setText("");
            editTextPhoneNumber.setText("");
            editTextEmail.setText("");
            editTextAddress.setText("");
            editTextZip.setText("");
        }

        // Reports every item as handled.
        return true;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Flips the anonymous flag on the category object that is later put into the result,
            // then has Common update the checkbox and layout.
            if (v.getId() == R.id.imageViewCheckMark || v.getId() == R.id.imageViewUnChecked) {
                category.setAnonymousSelected(!category.isAnonymousSelected());

                Common.verifyIsAnonymousSelected(category, imageViewCheckMark,
                        linearLayoutContactInformation, ActivityContactInformationDetail.this, true);


            } else if (v.getId() == R.id.buttonSubmit) {

                setDetail();

            } else if (v.getId() == R.id.imageViewSelected) {
                // Only flips the flag and the icon; the file is written or cleared on submit.
                if (isSaveSelected) {
                    isSaveSelected = false;

                    imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_unselected);
                } else {
                    isSaveSelected = true;

                    imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_selected);
                }
            }
        }

    };

    /**
     * The anonymous result is still RESULT_OK and carries the category, but with isedited false
     * and an empty description.
     */
    private void setAnonymousSettings() {
        Intent intent = new Intent();
        intent.putExtra("isedited", false);
        intent.putExtra("category", this.category);
        intent.putExtra("description", "");
        setResult(RESULT_OK, intent);
    }
}
