/*
 * Runs an external command through Runtime.exec. One thread drains stdout, one drains stderr, and
 * one writes optional input lines to stdin. Before the start, exec registers a LogWriter with the
 * LogManager that passes each event it receives to handleStdoutStderr, which stores messages in
 * resltList and flags empty ones as tool errors. After the process ends and all three threads are
 * joined, the writer is removed. The first collected exception is then rethrown as HdbException,
 * and otherwise checkForToolExc throws if a tool error was flagged. Every field is per instance
 * and is reset at the start of each exec call.
 */
package com.sap.hdb.sl.lib.operating.system;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogEvent;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.logging.LogManager;
import com.sap.hdb.sl.lib.logging.LogWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExternalProcess {
	/**
	 * Collects exceptions from exec and from the worker threads through appendException; exec
	 * rethrows the first of them.
	 */
	private List<Exception>  mExceptions = new ArrayList<Exception>();
	private LogWriter logWriter = null;
	private LogManager logManager = null;
	
	protected  String cmdLine = "";
	protected  int toolRc = 0;
	protected  int exitValue = 0;
	protected  List<String> toolMessageList = new ArrayList<String>();
	protected  String toolMessage = "";
	
	protected List<String> resltList = new ArrayList<String>();

	protected String getCmdAsString() {
		return cmdLine;
	}

	protected void execute(String[] cmd){
		exec(cmd, null, null, null);
	}
	
	protected void execute(String[] cmd, String[] input){
		exec(cmd, input, null, null);
	}
	
	protected void execute(String[] cmd, String[] envp, File dir){
		exec(cmd, null, envp, dir);
	}  

		
	/**
	 * Resets the result and error fields, then joins the arguments with a leading space each:
	 * {"ls","-l"} becomes " ls -l".
	 */
	private void exec(String[] cmd, String[] input, String[] envp, File dir){
		exitValue = 0;
		toolRc = 0;
		toolMessage = "";
		toolMessageList = new ArrayList<String>();
		resltList = new ArrayList<String>();
		cmdLine = "";
		for(String s : cmd){
    		cmdLine = cmdLine + " " + s;
    	}
				
		// The writer is registered before the process starts and removed in the finally block, so
		// it does not stay attached after a failure.
		initListener();
		
		localLogger("Use Java process call.");
		localLogger("Execute command: " + cmdLine);

		try {
			Process process = Runtime.getRuntime().exec(cmd, envp, dir);
			OutputProcessor stdOutProcessor =  new OutputProcessor(process.getInputStream()); // Handle process output
			stdOutProcessor.start();
			OutputProcessor stdErrProcessor = new OutputProcessor(process.getErrorStream()); // Handle process error output
			stdErrProcessor.start();
			
			InputFeeder feeder = new InputFeeder(process.getOutputStream(), input); // Input provided to process
			feeder.start();
			
			try	{
				// After waitFor, the three threads are joined so that all output has been read and
				// stdin closed before results are inspected. An interrupt is recorded like any
				// other exception.
				process.waitFor(); // Waits for process to finish
				exitValue = process.exitValue();
				feeder.join();
				stdOutProcessor.join();
				stdErrProcessor.join();
			}
			catch (InterruptedException e) {
				appendException(e);
			}
			
		}
    	catch (Exception e){
    		appendException(e);
    	}
    	finally{
    		rmListener();
    	}

    	// the first collected exception is rethrown
    	for (Iterator<Exception> it1 = mExceptions.iterator(); it1.hasNext(); )	{
			Exception mExc1 = it1.next();
        	String eMessage = mExc1.getMessage();
        	localLogger(eMessage);
        	throw new HdbException(eMessage);
        }
    	
    	checkForToolExc();
	}

	/**
	 * Reads one stream as UTF-8 lines and writes each line to the log. An IOException is recorded,
	 * and the reader is closed in every case.
	 */
	private class OutputProcessor extends Thread {
		private InputStream mStrm;

		public OutputProcessor(InputStream strm) {
			mStrm = strm;
		}

		@Override
		public void run(){	
			 BufferedReader outReader = null;
			try{
				 outReader = new BufferedReader(new InputStreamReader(mStrm, "UTF-8"));
  	        	 this.setPriority(MAX_PRIORITY);

  	        	 String line = null;
                 while( (line = outReader.readLine()) != null) {
                	 localLogger(line);
                 }
			}
			catch (IOException e) {
				appendException(e);
			}
			finally {
				if (outReader != null) {
					try{ outReader.close();} catch (IOException e) { }
				}
			}
		}// end run
	} // end OutputProcess

	/**
	 * Writes each input line and flushes after each one. The stream is closed even when there is
	 * no input, so the process sees end of input.
	 */
	private class InputFeeder extends Thread {
		private OutputStream mStrm;
		private String[] mInArry;

		public InputFeeder(OutputStream strm, String[] inArry)	{
			mStrm = strm;
			mInArry = inArry;
		}

		@Override
		public void run() {
			PrintWriter owrtr = null;
			try {
				if (mInArry != null) {
					try	{
						owrtr = new PrintWriter(mStrm);
						for (int i = 0; i < mInArry.length; i++) {
							owrtr.println(mInArry[i]);
							owrtr.flush();
						}
					}
					finally	{
						if (owrtr != null)
							owrtr.close();
					}
				}
			}
			finally	{
				if (mStrm != null) {
					try	{ mStrm.close(); }
					catch (IOException e)  {
						appendException(e);
					}
				}
			}
		}
	} // end InputFeeder

	void appendException(Exception e){
    	mExceptions.add(e);
    }
	
	private void initListener() {
		logManager = LogFactory.getLogManager();
		logWriter = new LogWriter(){
			@Override
			public void append(LogEvent event) {
				handleStdoutStderr(event.getMessage()); 
			}
		};
		logManager.addLogWriter(logWriter);
	}
	
	
	/**
	 * Every message goes into the result list. A null or empty message sets toolRc to 1 and is
	 * also kept for the error text.
	 */
	protected  void handleStdoutStderr(String message){ 
		resltList.add(message); 
		if (null == message  ||  message.length() == 0) {
			toolRc =1;
			toolMessageList.add(message);
		}
		localLogger(message);
	} 
	
	
	protected void checkForToolExc() { 
		// The recorded messages are joined with trailing spaces; if there are none, toolMessage is
		// used instead.
		if (toolRc != 0) {
			String message = "";
			if (toolMessageList.size() > 0) {
				for (Iterator<String> i = toolMessageList.iterator(); i.hasNext();) {
					String stmp = i.next();
					message += stmp + " ";
				}				
			}
			else
				message = toolMessage;

			throw new HdbException("Error during command: " + getCmdAsString() + " " + message );
		}
	}
	
	
	protected void rmListener() {
      // Checks logWriter for null so that a call without a registered writer does nothing.
      if (logWriter != null) {
          logManager.removeLogWriter(logWriter);
      }
  }
	
	protected void localLogger(String logText){
		LogFactory.writeLogEntry(getClass(), logText, true);
	}// end localLogger
	
	protected List<String> getResult() {
		return resltList;
	}

}
