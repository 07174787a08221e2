package com.sap.hdb.sl.lib.user.password;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles password rules validity. In order to add a rule into the checks,
 * the following steps are necessary:
 * 
 * <ol>
 * <li>Implement the rule inside this class - <code>Rule</code> enum. Documentation on
 * the expected logic is provided inside this enum.</li>
 * <li>Activate the rule in the used password class</li>
 * <li>[OPTIONAL] Documentation updates</li>
 * </ol>
 * 
 * 
 */
public class PasswordCheck
{

    /**
     * Basic structure of each rule.
     *
     */
    public enum Rule
    {

        /**
         * Each constant is a JVM-wide singleton. A value passed to set is kept by that constant
         * and seen by every PasswordCheck using it, and getDescription reflects the value at call
         * time.
         */
        IS_NOT_NULL_OR_EMPTY {

            @Override
            public boolean doCheck(String password) {
                return isNotNullOrEmpty(password);
            }

            @Override
            public String getDescription() {
                return "must not be null or empty";
            }

            // This rule takes no argument, so set does nothing.
            @Override
            public void set(String value) {
            }
        },

        CONTAINS_NO_BLANKS {

            @Override
            public boolean doCheck(String password) {
                return containsNoBlanks(password);
            }

            @Override
            public String getDescription() {
                return "must not contain blanks";
            }

            @Override
            public void set(String value) {
            }
        },

        HAS_UPPER_CHARACTERS {

            private int amount = 1;

            @Override
            public void set(String amount) {
                // Throws NumberFormatException for a non-numeric value. An amount of zero or less
                // makes the rule pass for any non-null password.
                this.amount = Integer.parseInt(amount);
            }

            @Override
            public boolean doCheck(String password) {
                return hasUpperCharacters(password, amount);
            }

            @Override
            public String getDescription() {
                return "must contain at least " + amount + " upper-case character"
                        + (amount > 1 ? "s" : "");
            }

        },

        HAS_LOWER_CHARACTERS {

            private int amount = 1;

            @Override
            public void set(String amount) {
                this.amount = Integer.parseInt(amount);
            }

            @Override
            public boolean doCheck(String password) {
                return hasLowerCharacters(password, amount);
            }

            @Override
            public String getDescription() {
                return "must contain at least " + amount + " lower-case character"
                        + (amount > 1 ? "s" : "");
            }
        },

        HAS_MINIMUM_LENGTH {

            // Stays at 1 until set is called. A length of zero or less accepts any non-null
            // password.
            private int length = 1;

            @Override
            public boolean doCheck(String password) {
                return hasMinimumLength(password, length);
            }

            @Override
            public String getDescription() {
                return "minimum length is " + length;
            }

            @Override
            public void set(String length) {
                this.length = Integer.parseInt(length);
            }
        },

        HAS_NUMBER {

            private int amount = 1;

            @Override
            public boolean doCheck(String password) {
                return hasNumbers(password, amount);
            }

            @Override
            public String getDescription() {
                return "must contain at least " + amount + " number" + (amount > 1 ? "s" : "");
            }

            @Override
            public void set(String amount) {
                this.amount = Integer.parseInt(amount);
            }
        },

        HAS_SPECIAL_CHARACTERS {

            private int amount = 1;

            @Override
            public boolean doCheck(String password) {
                return hasSpecialCharacters(password, amount);
            }

            @Override
            public String getDescription() {
                return "must contain at least " + amount + " special character"
                        + (amount > 1 ? "s" : "");
            }

            @Override
            public void set(String amount) {
                this.amount = Integer.parseInt(amount);
            }
        },

        /*
         * Letters and numbers are always accepted; other characters only if they
         * are in the configured list of special characters.
         */
        HAS_NO_FORBIDDEN_CHARACTERS {

            // An empty list means only ASCII letters and digits pass.
            private char[] specialChars = "".toCharArray();

            @Override
            public boolean doCheck(String password) {
                return hasNoForbiddenCharacters(password, specialChars);
            }

            @Override
            public String getDescription() {
                if (specialChars.length == 0) {
                    return "can only contain numbers and letters";
                }
                return "can only contain numbers, letters, and the following special characters: "
                        + String.valueOf(specialChars);
            }

            @Override
            public void set(String specialCharacters) {
                // Replaces the whole list, and each character is taken literally.
                this.specialChars = specialCharacters.toCharArray();
            }
        };

        /**
         * Check a certain password for one specific logic.
         * 
         * @param password Password
         * @return <code>true</code>, if password is valid, <code>false</code> otherwise
         */
        public abstract boolean doCheck(String password);

        /**
         * Returns a description about the logic, which is applied by the
         * method <code>doCheck</code>.
         * 
         * @return A description, which belongs to a certain logic
         */
        public abstract String getDescription();

        /**
         * Allows the setting of further arguments, which may be dependent on
         * a certain <code>Rule</code>.
         * 
         * @param argument Additional argument(s)
         */
        public abstract void set(String argument);

    }

    /**
     * Rules are checked in insertion order, and isValid stops at the first failing rule.
     */
    private List<Rule> rules = new ArrayList<Rule>();
    private PasswordRuleDescription ruleDescription = new PasswordRuleDescription();


    /**
     * Checks, whether a certain password fulfills all checks. The specific
     * checks are made inside each <code>Rule</code> entry.
     * 
     * @param password Password to be checked
     * @return <code>true</code>, if all checks are valid, <code>false</code> otherwise
     */
    public boolean isValid(String password) {

        // An empty rule list accepts every input, including null.
        for (Rule rule : rules) {
            if (!rule.doCheck(password)) {
                return false;
            }
        }

        return true;

    }

    /**
     * Add a new Rule into the list of Rules. Duplicates aren't added.
     * 
     * @param rule Rule to be added
     */
    public void addRule(Rule rule) {

        // Duplicates are found by enum identity, so re-adding a rule after a new set adds neither
        // an entry nor a new description. The description is captured here, so a later set on the
        // same constant changes doCheck but not this text.
        if (!rules.contains(rule)) {
            ruleDescription.addDescription(rule.getDescription());
            rules.add(rule);
        }
    }

    /**
     * Returns a description about all rules, which were included in
     * the check(s) before via method <code>addRule</code>.
     * 
     * @return Rule descriptions
     */
    public String getComplexityDescription() {
        return ruleDescription.get();
    }


    // ########################################################
    // #
    // # Rules implementations
    // #
    // ########################################################
    public static boolean isNotNullOrEmpty(String password) {

        // Null fails, and so does "".
        if (null != password && password.length() > 0) {
            return true;
        }

        return false;
    }

    public static boolean containsNoBlanks(String password) {

        if (null != password && !password.contains(" ")) {
            return true;
        }

        return false;
    }

    public static boolean hasMinimumLength(String password, int length) {

        // length() counts UTF-16 chars, so a supplementary character counts as two.
        if (null != password && password.length() >= length) {
            return true;
        }

        return false;
    }

    public static boolean hasUpperCharacters(String password, int amount) {

        if (null != password) {

            int found = 0;
            char[] characters = password.toCharArray();
            for (char character : characters) {
                // Counts any Unicode upper-case letter, such as 'Ä', not only A-Z.
                if (Character.isUpperCase(character)) {
                    found++;
                }
            }

            if (found >= amount) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasLowerCharacters(String password, int amount) {

        if (null != password) {

            int found = 0;
            char[] characters = password.toCharArray();
            for (char character : characters) {
                if (Character.isLowerCase(character)) {
                    found++;
                }
            }

            if (found >= amount) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasNumbers(String password, int amount) {

        if (null != password) {

            int found = 0;
            char[] characters = password.toCharArray();
            for (char character : characters) {
                String s = String.valueOf(character);
                // Only ASCII 0-9 count, whereas the layout parsing in HdbPassword uses
                // Character.isDigit.
                if (s.matches("[0-9]")) {
                    found++;
                }
            }

            if (found >= amount) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasSpecialCharacters(String password, int amount) {

        if (null != password) {

            int found = 0;
            char[] characters = password.toCharArray();
            for (char character : characters) {
                // Anything that is not a Unicode letter or digit counts, including blanks and
                // control characters.
                if (!Character.isLetterOrDigit(character)) {
                    found++;
                }
            }

            if (found >= amount) {
                return true;
            }
        }

        return false;
    }

    /**
     * Iterate through ALL characters in the password and check if each of these
     * characters is within a list of allowed special characters.
     * 
     * Note: If <code>allowedCharacters</code> is empty, the
     * allowed ones are numbers and letters without umlaut.
     */
    public static boolean hasNoForbiddenCharacters(String password, char[] allowedCharacters) {

        boolean hasForbiddenCharacters = false;

        // Unlike the other rule checks, a null password throws NullPointerException here.
        for (char singleChar : password.toCharArray()) {

            String singleString = String.valueOf(singleChar);

            // Always accepted are letters and numbers
            if (!singleString.matches("[0-9]") && !singleString.matches("[a-z]")
                    && !singleString.matches("[A-Z]")) {

                // The character is treated as forbidden until it is found in allowedCharacters.
                // With allowed "!#", "a!b" passes and "a?b" stops at '?'. Letters outside ASCII,
                // such as 'ä', must also be listed to pass.
                hasForbiddenCharacters = true;

                // Iterate through the allowed characters
                for (char allowedChar : allowedCharacters) {

                    if (allowedChar == singleChar) {
                        hasForbiddenCharacters = false;
                        break;
                    }
                }

                if (hasForbiddenCharacters) {
                    break;
                }
            }
        }

        return !hasForbiddenCharacters;
    }


}
