package com.cytario.ir.datastructures;

/**
 * The contact entered on the submit screen, kept as Gson JSON in the preferences.
 */
public class Contact {

    private String contactName = "";
    private String email = "";
    private String phoneNumber = "";

    public String getContactName() {
        return this.contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
