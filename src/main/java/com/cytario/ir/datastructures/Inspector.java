/*
 * Holds an inspector's id, names and department as strings, each set separately. Every field
 * starts as "", so a getter returns "" rather than null until its setter runs, unless a setter is
 * given null.
 */
package com.cytario.ir.datastructures;

/**
 * One inspector from the inspectors list, with the department value and text it belongs to.
 */
public class Inspector {

    private String id = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Set independently of depText; nothing in this class keeps the two in step.
     */
    private String depValue = "";
    private String depText = "";

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDepValue(String depValue) {
        this.depValue = depValue;
    }

    public String getDepText() {
        return this.depText;
    }

    public void setDepText(String depText) {
        this.depText = depText;
    }
}
