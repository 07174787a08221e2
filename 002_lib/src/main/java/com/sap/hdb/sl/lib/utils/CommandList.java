package com.sap.hdb.sl.lib.utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An ordered list of command-line arguments; toString joins them with single spaces and no
 * quoting.
 */
public class CommandList extends ArrayList<String> {

    private static final long serialVersionUID = 1826129002767007884L;

    public CommandList(String[] args) {
        for( String arg : args) {
            add(arg);
        }
    }

    public CommandList() {}

    /**
     * Get the CommandList as an array of Strings.
     *
     * @return The listing of arguments as an array of Strings.
     */
    @Override
    public String[] toArray() {
        // Returns String[] instead of Object[], so callers can pass the result straight to process
        // APIs.
        return toArray(new String[size()]);
    }

    /**
     * Get the CommandList as a String of all arguments separated by ' '.
     *
     * @return A String with all arguments separated by ' '.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            buffer.append(get(i));
            if (i < size() - 1) {
                buffer.append(" ");
            }
        }
        buffer.trimToSize();
        return buffer.toString();
    }

    public void add(HdbInstOption option) {
        add(option.toString());
    }

    public void add(HdbUninstOption option) {
        add(option.toString());
    }

    public void add( HdbInstOption option, String value ) {
        String optionString = option.get();
        // Any existing entry for this option is removed first, so it appears only once. Only the
        // first matching line is removed, with its separate value if it has one.
        if( contains(option) ){
            remove(option);
        }

        // A "--" option with a non-empty value becomes one argument, e.g. "--sid=ABC". Otherwise
        // the option and value are added as two arguments, even when the value is empty.
        if (optionString.startsWith("--") && !value.isEmpty()) {
            super.add(optionString + "=" + value);
        } else {
            super.add(optionString);
            super.add(value);
        }
    }

    public void remove(HdbInstOption option) {
        for( int i = 0; i< super.size(); i++) {
            // Matching is by prefix against the lower-cased option.toString(), so any line that
            // begins with that text counts as a match.
            String s = option.toString().toLowerCase(Locale.ENGLISH);
            String line = super.get(i);
            if( line.startsWith(s) ) {
                // A single-dash option was added with its value as a separate argument; that goes too.
                if( line.equals(s) && !s.startsWith("--") && i + 1 < super.size() ) {
                    super.remove(i + 1);
                }
                super.remove(i);
                break;
            }
        }
    }

    public boolean contains(HdbInstOption option) {
        boolean contains = false;
        for( String line : this ) {
            String s = option.toString().toLowerCase(Locale.ENGLISH);
            if( line.startsWith(s) ) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
