/*
 * Holds a title, a message and a force-update flag for a version-check prompt. Instances are made
 * only through the nested Builder: its setters return the builder so calls can be chained, and
 * create copies the builder's current values into a new object.
 */
package com.cytario.ir.utils.versioncheck;

public class VersionCheckProperties {

    private String title;
    private String mesage;
    private boolean isForceUpdate;

    /**
     * Private, so Builder.create is the only way to make an instance.
     */
    private VersionCheckProperties(Builder builder) {
        this.title = builder.title;
        this.mesage = builder.mesage;
        this.isForceUpdate = builder.isForceUpdate;
    }

    public static class Builder {

        private String title;
        private String mesage;
        /**
         * Stays false unless setForceUpdate is called; title and message stay null if never set.
         */
        private boolean isForceUpdate;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String mesage) {
            this.mesage = mesage;
            return this;
        }

        public Builder setForceUpdate(boolean isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getMesage() {
            return mesage;
        }

        public boolean isForceUpdate() {
            return isForceUpdate;
        }

        public VersionCheckProperties create() {

            return new VersionCheckProperties(this);
        }

    }
}
