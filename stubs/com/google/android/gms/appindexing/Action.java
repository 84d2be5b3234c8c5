/*
 * Stand-in for Google Play services App Indexing, which the Maven registry here does not serve,
 * and no Google service behind it.
 */
package com.google.android.gms.appindexing;

/** A user's action on a Thing; two actions of the same type, object and status are equal. */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String description;

    private Action(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Action && description.equals(((Action) other).description);
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type + " " + object + " " + actionStatus);
        }
    }
}
