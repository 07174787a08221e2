package com.sap.hdb.sl.lib.utils.cmd.clazz;

/**
 * Both methods return a new writer on every call; nothing is cached.
 */
public class ResultFileWriterFactory {

	/**
	 * Returns an instance of ResultFileWriter.
	 * <p>
	 * The result file destination will be retrieved from the input parameter
	 * using the key RESULT_FILE_NAME.
	 * </p>
	 * 
	 * @param parameters
	 *            Parameter list of the command
	 * @return an instance of ResultFileWriter
	 */
	public static ResultFileWriter getWriter(CmdClazzParameterMap parameters) {

		// Without RESULT_FILE_NAME, the default relative path resolves against the process working
		// directory.
		String fileName = null;

		/*
		 * Extract a reference to the result file
		 */
		if (parameters.containsKey(CmdClazzParameterName.RESULT_FILE_NAME)) {

			CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.RESULT_FILE_NAME);

			// The value is used as the path without any check.
			fileName = parameter.getValue();

		} else {
			// using default value
			fileName = "./HdbStdout.txt";
		}

		return new ResultFileWriter(fileName);
	}

	/**
	 * Returns an instance of ResultFileWriter.
	 * 
	 * @param fileName
	 *            Name of file to which results get written
	 * @return an instance of ResultFileWriter
	 */
	public static ResultFileWriter getWriter(String fileName) {
		return new ResultFileWriter(fileName);
	}

}
