package com.sap.lm.sl;

import com.sap.lm.sl.analytics.util.Log;
import com.sap.lm.sl.analytics.util.PropertiesHandler;
import com.sap.lm.sl.upg.notifier.MailNotifierConstants;
import com.sap.lm.sl.upg.notifier.MailNotifierException;
import com.sap.lm.sl.upg.notifier.Mailer;
import com.sap.lm.sl.upg.notifier.MailerException;
import com.sap.lm.sl.upg.notifier.SlpMonitorRequestFactory;
import com.sap.lm.sl.upg.notifier.SlpMonitorRequestor;
import com.sap.lm.sl.upg.notifier.SlpMonitorRequestorJava;
import com.sap.lm.sl.upg.notifier.SlpMonitorTask;

import java.io.Console;
import java.io.IOException;

/**
 * The main purpose of this application is to periodically check the SUM and to
 * send notification mail(s) depending on the checks result.
 * <p/>
 * Notification description:
 * <ul>
 * <li>Dialog: If the SUM is in dialog state, the dialog messages are sent
 * after the configured numbers of subsequent checks</li>
 * <li>Migration Buckets: If the SUM is in Migration and one or more migration
 * buckets are broken, the broken bucket messages are sent after the configured
 * numbers of subsequent checks</li>
 * </ul>
 */
public class SumMailNotifier implements MailNotifierConstants {
  // constants
  private final static String PNAME = "SumMailNotifier";
  private final static String PVERSION = "2.2.0";
  private final static String PROP_FILE = "MailNotifierApp.props";
  private final static String PROP_RESOURCE = "com/sap/lm/sl/upg/notifier/" + PROP_FILE;
  /**
   * Sentinel for "no current task", so curTask[i].getExtId() can be called before any real task
   * has been seen; the first real task id will differ from it, which resets the counter.
   */
  private final static SlpMonitorTask NULL_TASK = new SlpMonitorTask("NULL_TASK");

  // properties
  private PropertiesHandler props;
  // requestors: ABAP, JAVA
  private SlpMonitorRequestor[] reqs;
  // Factories
  private SlpMonitorRequestFactory facs;
  // Mailer
  private Mailer mailer;
  // sum specific props
  private String host; // host of system monitored by the SLP
  private String sid; // sid of system monitored by the SLP
  // check props
  private int interval; // check interval in seconds
  /**
   * Each entry is a consecutive-check count that triggers one mail, e.g. "1,5,10" sends on the
   * 1st, 5th and 10th check of the same task id.
   */
  private int[] dialogTries; // tries the mail is send for an dialog, e.g. after the 1st try, after the 5th try,
  // after the 10th try ..
  private int[] bucketTries; // tries the mail is send for a broken bucket
  // internal status
  private int maxFailed; // number wrong tries after Mailnotifier should exit
  /**
   * Both arrays are indexed like reqs, which has one or two entries (ABAP first, then JAVA), so
   * each requestor keeps its own task and counter.
   */
  private SlpMonitorTask curTask[] = { NULL_TASK, NULL_TASK }; // current task
  private int curTries[] = { 0, 0 }; // number of tries for the same task id
  private int failedReqs[] = { 0, 0 }; // consecutive failed requests per requestor

  /**
   * Constructor
   * 
   * @throws MailNotifierException
   * @throws MailerException
   */
  public SumMailNotifier(String[] args) throws MailNotifierException, MailerException, IOException {
    props = prepareProps(args);

    // Get startup properties
    interval = Integer.parseInt(props.getTrimmedProperty("check.interval"));
    // String of notification task:
    String strTries[] = String.join(",", props.getProperties("check.dialog.tries")).split(",");
    // Fill try array with intergers
    dialogTries = new int[strTries.length];
    // A non-numeric entry makes Integer.parseInt throw NumberFormatException; the constructor
    // fails and main exits with 1.
    for (int i = 0; i < dialogTries.length; i++) {
      dialogTries[i] = Integer.parseInt(strTries[i].trim());
    }
    // String of notification tasks:
    strTries = String.join(",", props.getProperties("check.bucket.tries")).split(",");
    // Fill try array with intergers
    bucketTries = new int[strTries.length];
    for (int i = 0; i < bucketTries.length; i++) {
      bucketTries[i] = Integer.parseInt(strTries[i].trim());
    }

    String strMaxFailed = props.getTrimmedProperty("check.max.failed");
    if (strMaxFailed != null) {
      maxFailed = Integer.parseInt(strMaxFailed);
    } else {
      // Without check.max.failed the loop only stops after Integer.MAX_VALUE - 1 consecutive
      // failures.
      maxFailed = Integer.MAX_VALUE - 1;
    }

    host = props.getTrimmedProperty("sum.host");
    sid = props.getTrimmedProperty("sum.sid");

    String type = props.getTrimmedProperty("sum.type");
    // Any other sum.type value, including a missing one, falls through to the ABAP-only branch.
    if ("dualabap".equals(type)) {
      // There will be 2 monitor: 1st is ABAP, 2nd is JAVA
      reqs = new SlpMonitorRequestor[2];
      reqs[0] = new SlpMonitorRequestor(props);
      // The JAVA requestor gets its own handler with sum.type set to sumjava; the ABAP requestor
      // was already built from props with the original value.
      PropertiesHandler javaPropsHandler = props.clone();
      javaPropsHandler.setProperty("sum.type", "sumjava");

      reqs[1] = new SlpMonitorRequestorJava(javaPropsHandler);
    } else if ("sumjava".equals(type)) {
      // Only JAVA-Monitor
      reqs = new SlpMonitorRequestor[1];
      reqs[0] = new SlpMonitorRequestorJava(props);
    } else {
      // Only ABAP-Monitor
      reqs = new SlpMonitorRequestor[1];
      reqs[0] = new SlpMonitorRequestor(props);
    }
    facs = new SlpMonitorRequestFactory();

    // An initial request per requestor at startup. If one throws, the constructor fails before the
    // mailer exists, so no welcome mail is sent and main exits with 1.
    for (int i = 0; i < reqs.length; i++) {
      // Creating the connection to SUM
      Log.info("Starting check request ... ");
      String req = reqs[i].getRequest();
      Log.info("Check request successful : %s", req);
      SlpMonitorTask task = facs.build(reqs[i]);
      Log.info("Check request id %s", task == null ? null : task.getExtId());
    }

    // Init mailer
    mailer = new Mailer(props);
    // Send mail notifier started mail
    sendWelcomeMail();
  }

  /**
   * Prepare properties: read from command line and properties file
   * 
   * @param cmdLine
   *          Command line arguments
   * @return Properties
   * @throws IOException
   */
  private PropertiesHandler prepareProps(String[] cmdLine) throws IOException {
    PropertiesHandler props = new PropertiesHandler();

    props.addHidden("sum.pwd");
    props.addHidden("mail.pwd");

    props.addMandatory("sum.host");
    props.addMandatory("sum.port");
    props.addMandatory("sum.user");
    props.addMandatory("sum.pwd");
    props.addMandatory("sum.sid");
    props.addMandatory("sum.type");
    props.addMandatory("sum.ssl");
    props.addMandatory("mail.host");
    props.addMandatory("mail.from");
    props.addMandatory("mail.to");
    props.addMandatory("check.interval");
    props.addMandatory("check.dialog.tries");
    props.addMandatory("check.bucket.tries");

    props.setCmdKeyName("properties");
    props.setResource(PROP_RESOURCE);
    props.setCmdLine(cmdLine);
    props.loadProperties();

    // Logging is configured before the console prompts and the property dump, so both go to the
    // configured log file and level.
    Log.setLogFile(props.getTrimmedProperty("log.file"));
    Log.setLogLevel(props.getTrimmedProperty("log.level"));

    readMandatoryProperties(props);
    props.logProperties(PNAME + " Properties");
    return props;
  }

  /**
   * Ask on the console for mandatory properties that are not set yet
   * 
   * @param props
   *          Properties
   * @throws IOException
   */
  private void readMandatoryProperties(PropertiesHandler props) throws IOException {
    Console console = System.console();
    // Without an interactive console, missing mandatory values are neither prompted for nor set,
    // and later parsing of them may fail.
    if (console == null) {
      Log.error("Cannot open System.console ()");
      return;
    }

    Log.info("Requesting missing mandatory properties: ");
    String val;
    for (String key : props.getMandatoryProperties()) {
      val = props.getTrimmedProperty(key);
      if ((val == null) || (val.length() == 0)) {
        if (props.isHiddenProperty(key)) {
          // readPassword does not echo the typed value; keys registered with addHidden are read
          // this way.
          val = new String(console.readPassword("Property %s: ", key));
        } else {
          val = console.readLine("Property %s: ", key);
        }
        props.setProperty(key, val);
      }
    }
  }

  /**
   * Send the welcome mail to inform the user that the mail notification is started. The user will receive this mail
   * only once
   * 
   * @throws MailerException
   */
  private void sendWelcomeMail() throws MailerException {
    // Create mail
    String subject = String.format("%s was started (%s on %s)", PNAME, sid, host);
    StringBuffer body = new StringBuffer();
    body.append("Dear SUM user,\n\n");
    body.append("this initial notification mail was sent and received successfully!\n\n");
    body.append("This email was generated automatically, based on settings for ");
    body.append(PNAME);
    body.append(". Do not reply.\n");
    // Send mail with message
    Log.info("Sending welcome mail \"%s\"", subject);
    mailer.send(subject, body.toString());
  }

  /**
   * Send the good bye mail to inform the user that the mail notification is closed. This mail informs the user about
   * the missing connection to its SUM
   * 
   * @throws MailerException
   */
  private void sendGoodByeMail() throws MailerException {
    // Create mail
    String subject = String.format("%s was stopped for %s on %s", PNAME, sid, host);
    StringBuffer body = new StringBuffer();
    body.append("Dear SUM user,\n\n");
    body.append(PNAME);
    body.append(" was not able to connect successfully to ");
    body.append(String.format("your SUM process (%s on %s) ", sid, host));
    // Reports the configured limit, which equals the number of consecutive failures that ended the
    // loop.
    body.append(String.format("(number of unsuccessful retries %s).\n\n", maxFailed));
    body.append("This email was generated automatically, based on settings for ");
    body.append(PNAME);
    body.append(". Do not reply.\n");
    // Send mail with message
    Log.info("Sending good bye mail \"%s\"", subject);
    mailer.send(subject, body.toString());
  }

  /**
   * Send a mail to inform the user that the SUM is in dialog.
   * 
   * @param task
   * @throws MailerException
   */
  private void sendDialogMail(SlpMonitorTask task) throws MailerException {
    // Create mail
    String subject = String.format("SUM process (%s on %s) requires action", sid, host);
    StringBuffer body = new StringBuffer();
    body.append("Dear SUM user,\n\n");
    body.append(String.format("your SUM process (%s on %s) ", sid, host));
    body.append("is in dialog state and requires your action:\n");
    body.append(task.getMessages());
    body.append("\n");

    String errors = task.getErrors();
    if (errors != null && errors.length() > 0) {
      body.append("The following error message is shown:\n");
      body.append(errors);
      body.append("\n");

      // now check if we should also add some log messages to the mailer
      String logs = task.getExtLogs();
      if (logs != null && logs.length() > 0) {
        try {
          // Takes the two dot-separated parts after the first dot, e.g. "A.DIR.FILE.LOG" gives
          // logdir "DIR" and logfilename "FILE.LOG". With fewer dots, substring throws; the catch
          // only logs, and the mail goes out without the hint.
          String logfile = logs.substring(logs.indexOf(".") + 1);
          String logdir = logfile.substring(0, logfile.indexOf("."));
          String logfilename = logfile.substring(logfile.indexOf(".") + 1);
          body.append("For more information, see the files: <SUM directory>/sdt/log/");
          body.append(logdir + "/" + logfilename);
          body.append("\n");
          body.append("\n");
        } catch (Exception e) {
          Log.info("The log file from request is \"%s\" ", logs);
        }
      }
    }

    body.append("This email was generated automatically, based on settings for ");
    body.append(PNAME);
    body.append(". Do not reply.\n");

    // Send mail with message
    Log.info("Sending mail \"%s\"", subject);
    mailer.send(subject, body.toString());
  }

  /**
   * Send a mail to inform the user about broken migration buckets
   * 
   * @param task
   * @throws MailerException
   */
  private void sendBucketMail(SlpMonitorTask task) throws MailerException {
    // Create mail
    String subject = String.format("SUM migration process (%s on %s) requires action", sid, host);
    StringBuffer body = new StringBuffer();
    body.append("Dear SUM user,\n\n");
    body.append(String.format("your SUM migration process (%s on %s) ", sid, host));
    body.append("has encountered an issue with one or more broken buckets:\n\n");
    body.append(task.getMessages());
    body.append("\n");
    body.append("You have the option to restart these buckets from the Process Control Center ");
    body.append("even before the end of the migration phase. ");
    body.append("This only makes sense if the reason for the issue was solved meanwhile.");
    body.append("\n\n");
    body.append("This email was generated automatically, based on settings for ");
    body.append(PNAME);
    body.append(". Do not reply.\n");
    // Send mail with message
    Log.info("Sending mail \"%s\"", subject);
    mailer.send(subject, body.toString());
  }

  /**
   * Check if a dialog mail has to be send
   * 
   * @param curTries
   *          Number of subsequent tries for the same request/task
   * @return true if a dialog mail should be send
   */
  private boolean checkDialogTries(int curTries) {
    return checkTries(this.dialogTries, curTries);
  }

  /**
   * Check if a broken bucket mail has to be send
   * 
   * @param curTries
   *          Number of subsequent tries for the same request/task
   * @return true if a broken bucket mail should be send
   */
  private boolean checkBucketTries(int curTries) {
    return checkTries(this.bucketTries, curTries);
  }

  /**
   * Check if a mail has to be send
   * 
   * @param tries
   *          The array which contains the trigger values for the number of subsequent tries.
   * @param curTries
   *          Number of subsequent tries for the same request/task
   * @return true if a mail should be send
   */
  private boolean checkTries(int[] tries, int curTries) {
    // Only exact matches count, so order and duplicates don't matter, and no further mails are
    // sent once the count passes the largest configured value.
    for (int t : tries) {
      if (t == curTries) {
        return true;
      }
    }
    return false;
  }

  /**
   * Run the SumMailNotifier.
   * <p/>
   * The mail notifier
   * <ol>
   * <li>Checks periodically the state of the SUM
   * <li>Reports on a dialog state and
   * <li>Reports on a broken bucket
   * </ol>
   * 
   * @throws InterruptedException
   */
  public void run() throws InterruptedException {
    // Endless loop to check and report the SUM messages
    while (true) {
      for (int i = 0; i < reqs.length; i++) {
        try {
          // Get update
          SlpMonitorTask task = facs.build(reqs[i]);

          // Reset number of failed
          failedReqs[i] = 0;

          // steady state: send a request and receive handle
          if (task != null) {

            Log.finest("Request/task \"%s\"", task.getExtId());

            // Check if the SUM is in dialog state or has broken buckets
            if (task.isInDialog() || task.isBucket()) {
              // Check if request / task is the same as before
              if (!curTask[i].getExtId().equals(task.getExtId())) {
                // New request / task: reset the number of tries
                curTries[i] = 0;
              }
              // Set new current request / task
              curTask[i] = task;
              // Increment number of subsequent messages for the same SUM status
              curTries[i]++;
            } else {
              // The SUM is neither in dialog state nor has broken buckets, therefore clear the current request task
              curTask[i] = NULL_TASK;
              // Clear the number of subsequent tries
              curTries[i] = 0;
            }

            // Check if mail should be send
            if (task.isInDialog() && checkDialogTries(curTries[i])) {
              sendDialogMail(curTask[i]);
            }
            if (task.isBucket() && checkBucketTries(curTries[i])) {
              sendBucketMail(curTask[i]);
            }
          }
        } catch (Exception e) {
          // Catch any Exception and increment failed counter
          int failed = ++failedReqs[i];
          Log.warning("Failed %d Exception %s", failed, e.getMessage());
          Log.stackTrace(e);

          // Max number of request failed => exit gracefully
          if (failed >= maxFailed) {
            try {
              // Create a mail and inform the user about the exceptions
              sendGoodByeMail();
            } catch (MailerException e1) {
              // Catch exceptions while delivering the mail
              Log.stackTrace(e1);
            }
            return;
          }
        }
      }
      // Sleep for the configured interval (seconds)
      Log.finest("Sleeping %d seconds", interval);
      // interval * 1000 is int arithmetic and fits only up to 2147483 seconds. A negative product
      // makes Thread.sleep throw IllegalArgumentException, which ends run() and makes main exit
      // with 1.
      Thread.sleep(interval * 1000);
    }
  }

  /**
   * The main function calls the SumMailNotifier.
   * 
   * @param args
   *          Aguments of the command line
   */
  public static void main(String[] args) {
    try {
      Log.info("%s (Version %s) - starting ...", PNAME, PVERSION);
      new SumMailNotifier(args).run();
      // Reached only after run() stops at the maxFailed limit.
      Log.info("%s (Version %s) successfully finished", PNAME, PVERSION);
    } catch (Exception e) {
      Log.error("%s (Version %s) finished with errors", PNAME, PVERSION);
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }
}
