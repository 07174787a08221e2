/*
 * Checks how SlpMonitorRequestFactory.parse reads a task answer as XML. The external id stays the
 * same while the same dialog is answered again and changes when the message or the dialog and
 * bucket flags change. A task without errors gives an empty error text, and an answer that is not
 * a complete task element raises MailNotifierException.
 */
package com.sap.lm.sl.upg.notifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SlpMonitorRequestFactoryTest {

  private final SlpMonitorRequestFactory factory = new SlpMonitorRequestFactory();

  /**
   * Builds a dialog answer in which only the message varies, so the tests can tell which fields
   * the id depends on.
   */
  private static String dialog(String message) {
    return "<task dialog=\"true\" bucket=\"false\"><messages>" + message
        + "</messages><errors>No space</errors><extlogs>X.ABAP.CHECKS.LOG</extlogs></task>";
  }

  @Test
  void theIdStaysWhileTheSameDialogPersistsAndChangesWithTheNext() throws Exception {
    SlpMonitorTask first = factory.parse(dialog("Free some space"));

    assertEquals(first.getExtId(), factory.parse(dialog("Free some space")).getExtId());
    assertNotEquals(first.getExtId(), factory.parse(dialog("Enter the password")).getExtId());
    // Same message, but the task is now a bucket instead of a dialog.
    assertNotEquals(first.getExtId(), factory.parse(dialog("Free some space").replace(
        "dialog=\"true\" bucket=\"false\"", "dialog=\"false\" bucket=\"true\"")).getExtId());

    SlpMonitorTask running = factory.parse("<task dialog=\"false\" bucket=\"false\"/>");
    assertFalse(running.isInDialog() || running.isBucket());
    // With no errors element, getErrors gives an empty string, not null.
    assertEquals("", running.getErrors());
  }

  @Test
  void anAnswerThatIsNoTaskFails() {
    assertThrows(MailNotifierException.class, () -> factory.parse("<html><body>Login</body></html>"));
    // The first answer is well-formed XML but has no task element; the second task element is
    // never closed.
    assertThrows(MailNotifierException.class, () -> factory.parse("<task dialog=\"true\">"));
  }
}
