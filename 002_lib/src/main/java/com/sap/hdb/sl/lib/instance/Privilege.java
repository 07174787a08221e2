package com.sap.hdb.sl.lib.instance;

import java.util.regex.Pattern;

/**
 * Flags give, in order, whether the privilege can be granted on a schema, table, view, sequence or
 * procedure. For example, CREATE_ANY is schema-only and ALL_PRIVILEGES is never schema-level.
 */
public enum Privilege {
    ALL_PRIVILEGES(false, true, true, false, false),
    ALTER(true, true, false, false, true),
    CREATE_ANY(true, false, false, false, false),
    DEBUG(true, false, true, false, true),
    DELETE(true, true, true, false, false),
    DROP(true, true, true, true, true),
    EXECUTE(true, false, false, false, true),
    INDEX(true, true, false, false, false),
    INSERT(true, true, true, false, false),
    REFERENCES(true, true, false, false, false),
    SELECT(true, true, true, true, false),
    TRIGGER(true, true, false, false, false),
    UPDATE(true, true, true, false, false);

    private final boolean grantableOnSchema;
    private final boolean grantableOnTable;
    private final boolean grantableOnView;
    private final boolean grantableOnSequence;
    private final boolean grantableOnProcedure;

    /**
     * Fields are assigned in a different order from the parameters, but each one still takes the
     * argument of the same name.
     */
    private Privilege(boolean grantableOnSchema, boolean grantableOnTable, boolean grantableOnView, boolean grantableOnSequence, boolean grantableOnProcedure) {
        this.grantableOnProcedure = grantableOnProcedure;
        this.grantableOnSchema = grantableOnSchema;
        this.grantableOnSequence = grantableOnSequence;
        this.grantableOnTable = grantableOnTable;
        this.grantableOnView = grantableOnView;
    }

    /**
     * @return <code>true</code> if this privileges is grantable on schema level.
     */
    public boolean isGrantableOnSchema() {
        return grantableOnSchema;
    }

    /**
     * @return <code>true</code> if this privileges is grantable on table level.
     */
    public boolean isGrantableOnTable() {
        return grantableOnTable;
    }

    /**
     * @return <code>true</code> if this privileges is grantable on view level.
     */
    public boolean isGrantableOnView() {
        return grantableOnView;
    }

    /**
     * @return <code>true</code> if this privileges is grantable on sequence level.
     */
    public boolean isGrantableOnSequence() {
        return grantableOnSequence;
    }

    /**
     * @return <code>true</code> if this privileges is grantable on procedure level.
     */
    public boolean isGrantableOnProcedure() {
        return grantableOnProcedure;
    }

    @Override
    public String toString() {
        // Underscores become spaces to match the GRANT wording, e.g. CREATE_ANY gives "CREATE ANY"
        // and ALL_PRIVILEGES gives "ALL PRIVILEGES".
        return name().replaceAll(Pattern.quote("_"), " ");
    }
}
