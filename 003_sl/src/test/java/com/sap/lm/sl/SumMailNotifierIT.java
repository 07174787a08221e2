/*
 * Runs SumMailNotifier in its own JVM against a SumMonitor server and a GreenMail SMTP server,
 * changing the reported task step by step through task.properties. It checks each mail the
 * notifier sends: start, dialog, broken buckets and stop. The captured output then shows how many
 * checks saw the dialog before it was mailed.
 */
package com.sap.lm.sl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import stubs.sum.SumMonitor;

class SumMailNotifierIT {

  /**
   * GreenMail picks a free SMTP port at start; the test passes it to the notifier as
   * mail.smtp.port.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

  @TempDir
  File dir;

  @Test
  void mailsTheStartTheDialogTheBrokenBucketsAndTheStop() throws Exception {
    File settings = new File(dir, "notifier.props");
    // mail.to names two recipients, so each mail reaches GreenMail as two messages.
    // check.dialog.tries begins with 2, the count of equal checks the last assertion expects
    // before the dialog mail.
    Files.writeString(settings.toPath(), String.join("\n", "sum.host=127.0.0.1", "sum.port=0", "sum.user=sumadm",
        "sum.pwd=secret", "sum.sid=ABC", "sum.type=abap", "sum.ssl=false", "mail.host=127.0.0.1",
        "mail.from=sum@localhost", "mail.to=admin@localhost, ops@localhost", "check.interval=1",
        "check.dialog.tries=2, 9", "check.bucket.tries=1", "check.max.failed=2", "log.level=FINEST"));
    setTask("state=running");
    SumMonitor sum = SumMonitor.start(settings);
    // Programs.run blocks until the process exits, so it runs on another thread while the test
    // keeps changing the task.
    CompletableFuture<Programs.Run> notifier = CompletableFuture.supplyAsync(() -> {
      try {
        return Programs.run(dir, "com.sap.lm.sl.SumMailNotifier", "properties=" + settings,
            "sum.port=" + sum.getPort(), "mail.smtp.port=" + greenMail.getSmtp().getPort());
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    });
    try {
      MimeMessage welcome = awaitMails(1, notifier).get(0);
      assertEquals("SumMailNotifier was started (ABC on 127.0.0.1)", welcome.getSubject());
      assertEquals(2, welcome.getAllRecipients().length);

      setTask("state=dialog\nmessages=Free some space\nerrors=No space left\nlogs=X.ABAP.CHECKS.LOG");
      MimeMessage dialog = awaitMails(2, notifier).get(1);
      assertEquals("SUM process (ABC on 127.0.0.1) requires action", dialog.getSubject());
      String body = GreenMailUtil.getBody(dialog);
      assertTrue(body.contains("Free some space") && body.contains("No space left")
          && body.contains("<SUM directory>/sdt/log/ABAP/CHECKS.LOG"), body);

      // The value holds a backslash followed by n, not a line break, so both bucket names stay on
      // the one messages line of the file.
      setTask("state=buckets\nmessages=BUCKET_17\\nBUCKET_42");
      MimeMessage buckets = awaitMails(3, notifier).get(2);
      assertEquals("SUM migration process (ABC on 127.0.0.1) requires action", buckets.getSubject());
      assertTrue(GreenMailUtil.getBody(buckets).contains("BUCKET_42"));
    } finally {
      // finally stops the monitor even when an assertion fails. After it stops, the test expects
      // the notifier to exit with 0 and send a fourth, stop mail.
      sum.stop();
    }

    // If the notifier has not exited within 60 seconds, get throws TimeoutException and the test
    // fails.
    Programs.Run run = notifier.get(60, TimeUnit.SECONDS);
    assertEquals(0, run.exitCode(), run.out());
    List<MimeMessage> mails = awaitMails(4, notifier);
    assertEquals(4, mails.size(), run.out());
    assertEquals("SumMailNotifier was stopped for ABC on 127.0.0.1", mails.get(3).getSubject());
    assertEquals(2, checksBeforeTheDialogMail(run.out()), run.out());
  }

  /** Writes the task the SUM stand-in reports, in one step. */
  private void setTask(String task) throws Exception {
    Path tmp = new File(dir, "task.tmp").toPath();
    Files.writeString(tmp, task);
    Files.move(tmp, new File(dir, "task.properties").toPath(), StandardCopyOption.ATOMIC_MOVE,
        StandardCopyOption.REPLACE_EXISTING);
  }

  /** Waits until the given number of mails reached both recipients; returns the mails in the order sent. */
  private static List<MimeMessage> awaitMails(int count, CompletableFuture<Programs.Run> notifier) throws Exception {
    long end = System.currentTimeMillis() + 30_000;
    // Each mail arrives once per recipient, so count mails means 2 * count messages. The wait also
    // ends early once the notifier has exited, or after 30 seconds.
    while (greenMail.getReceivedMessages().length < 2 * count && !notifier.isDone()
        && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    // one copy per recipient, each recipient's copies in the order sent
    Map<String, MimeMessage> mails = new LinkedHashMap<>();
    for (MimeMessage mail : greenMail.getReceivedMessages()) {
      // Copies of one mail share a message id, so putIfAbsent keeps one copy, and the map's
      // insertion order keeps the sending order.
      mails.putIfAbsent(mail.getMessageID(), mail);
    }
    assertTrue(mails.size() >= count,
        () -> "mails: " + mails.size() + ", expected " + count + "; "
            + (notifier.isDone() ? notifier.join().out() : "SumMailNotifier still runs"));
    return new ArrayList<>(mails.values());
  }

  /** Counts the checks of the same task logged right before the dialog mail was sent. */
  private static int checksBeforeTheDialogMail(String out) {
    // Only lines before the dialog mail count. Each is cut to start at Request/task, so differing
    // text earlier on the line does not keep equal checks apart.
    List<String> checks = out.lines().takeWhile(line -> !line.contains("Sending mail \"SUM process"))
        .filter(line -> line.contains("Request/task")).map(line -> line.substring(line.indexOf("Request/task")))
        .toList();
    String dialog = checks.get(checks.size() - 1);
    int count = 0;
    // Walks back from the last check and counts how many in a row equal it; for running, dialog,
    // dialog that gives 2.
    for (int i = checks.size() - 1; i >= 0 && checks.get(i).equals(dialog); i--) {
      count++;
    }
    return count;
  }
}
