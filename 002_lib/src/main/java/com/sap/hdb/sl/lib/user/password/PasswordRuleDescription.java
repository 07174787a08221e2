/*
 * Collects distinct rule texts and joins them, in the order added, after the header "Password
 * rules: ".
 */
package com.sap.hdb.sl.lib.user.password;

import java.util.ArrayList;
import java.util.List;

public class PasswordRuleDescription {

   private List<String> descriptions = new ArrayList<String>();


   public void addDescription(String passwordDescription) {
      // Duplicates are found with equals and skipped, so the same text added twice is listed once.
      if (!descriptions.contains(passwordDescription)) {
         this.descriptions.add(passwordDescription);
      }
   }


   public String get() {
      String descriptionHeader = "Password rules: ";
      StringBuilder descriptionBuilder = new StringBuilder(descriptionHeader);
      if (descriptions.size() == 0) {
         descriptionBuilder.append("no description set for password rule(s).");
      } else {
         for (String description : this.descriptions) {
            String delimiter;
            // The builder is longer than the header only after the first text, so only later texts
            // get "; ". Example: "A" then "B" gives "Password rules: A; B".
            if (descriptionBuilder.length() > descriptionHeader.length()) {
               delimiter = "; ";
            } else {
               delimiter = "";
            }
            descriptionBuilder.append(delimiter).append(description);
         }
      }
      return descriptionBuilder.toString();
   }

}
