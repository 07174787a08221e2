/*
 * Turns command-line "key=value" strings into a CmdClazzParameterMap whose values are typed
 * parameter objects. The constructor only checks the format. getCmdClazzParameter later resolves
 * each key to a parameter name, first among the extension name classes and then in
 * CmdClazzParameterName. It builds each value by reflection, through a one-String constructor or a
 * factory method. When INTERACTIVE_STDIN is true it prompts on the console for the chosen class's
 * missing parameters, and when READ_FROM_STDIN is true it reads more key=value lines from standard
 * input; either result is merged over the command-line map.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.extension.ExtCmdClazzParameterName;
import com.sap.hdb.sl.lib.extension.ExtensionFactory;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CmdClazzParameterFactory {

	/**
	 * Set only after every argument has passed the format checks; getCmdClazzParameter parses the
	 * arguments again.
	 */
	private String[] args = null;
	/**
	 * Appended to the offending argument in every format error.
	 */
	private String wrongFormat = ", Wrong format. Arguments must have the format key=value!";


	/**
	 * Hdb CmdClazzParameterFactory constructor.
	 * @param args Command line arguments array.
	 */
	public CmdClazzParameterFactory(String[] args) {
		if ( null == args ) {
			throw new HdbException("args must not be null!");
		}
		// Checks each argument at once so a malformed one fails at construction; the key and value
		// found here are discarded, and an unknown key is only detected later, when names are
		// resolved.
		for (String arg : args) {
			if ( !arg.contains("=")) {
				throw new HdbException( arg + this.wrongFormat );
			}
			this.getParameterKey(arg);
			this.getParameterValue(arg);
		}
		this.args = args;
	}


	public CmdClazzParameterMap getCmdClazzParameter() {
		CmdClazzParameterMap parameterMap = this.createClassParameterMap(this.args);
		// isSet compares case-insensitively, so "TRUE" also enables interactive mode; interactive
		// mode wins when both stdin flags are set.
		if ( parameterMap.isSet(CmdClazzParameterName.INTERACTIVE_STDIN, "true") ) {
			// The interactive path needs a class name to know which parameters to ask for, so a
			// missing one defaults to GET_INTERACTIVE_CLAZZES.
			if ( !parameterMap.containsKey(CmdClazzParameterName.HDB_CMD_CLAZZ_NAME) ) {
				parameterMap.put(CmdClazzParameterName.HDB_CMD_CLAZZ_NAME, new CmdClazzParameterImpl(CmdClazzName.GET_INTERACTIVE_CLAZZES.toString()));
			}
			CmdClazzParameterMap interacticeParameters = this.getParametersFromInteractiveStdin(parameterMap);
			parameterMap.putAll(interacticeParameters);
		} else if ( parameterMap.isSet(CmdClazzParameterName.READ_FROM_STDIN, "true") ) {
			CmdClazzParameterMap interacticeParameters = this.getParametersFromStdin();
			// Stdin lines override command-line arguments with the same key; a line such as "PORT=
			// " trims to an empty value, and putAll then removes PORT altogether.
			parameterMap.putAll(interacticeParameters);
		} 
		System.out.println( this.getClass() + ", parameters received. Start execution. Check HdbCmdOut.log and HdbStdout.txt for further information." );
		return parameterMap;
	}

	/**
	 * Creates the parameter map from the given "key=value" arguments.
	 */
	private CmdClazzParameterMap createClassParameterMap(String[] arguments) {
		CmdClazzParameterMap parameterMap = new CmdClazzParameterMap();
		// A later argument with the same key replaces an earlier one, because put is the plain
		// HashMap put.
		for (String arg : arguments) {
			String key = this.getParameterKey(arg);
			String parameterValue = this.getParameterValue(arg);
			CmdClazzParameterNameIF parameterName = this.createClassParameterName(key);
			CmdClazzParameter parameter = this.createClassParameter(parameterName, parameterValue);
			parameterMap.put(parameterName, parameter);
		}
		return parameterMap;
	}

	/**
	 * Creates and returns a CmdClazzParameter instance.
	 * @param parameterName The parameter name (key).
	 * @param parameterValue The parameter value.
	 * @return The CmdClazzParameter object.
	 */
	private CmdClazzParameter createClassParameter(CmdClazzParameterNameIF parameterName, String parameterValue) {

		// A public one-String constructor takes precedence over a factory class; names offering
		// neither are rejected.
		Class<? extends CmdClazzParameter> referenceClass = this.getReferenceClass(parameterName);
		CmdClazzParameter instance = null;
		if ( parameterName.hasPublicConstructor() ) {

			Constructor<? extends CmdClazzParameter> constructor = this.getConstructor(referenceClass);
			instance = this.getInstance(constructor, parameterValue);

		} else if ( parameterName.hasFactory() ) {

			Class<?> factoryClass = parameterName.getFactoryClass();
			Method method = this.getMethodFromFactoryClass(factoryClass, parameterName);
			instance = this.getInstanceFromFactory(factoryClass, method, parameterValue);

		} else {

			throw new HdbException(referenceClass + " Cannot initialize class. Class must have public constructor or factory class!");

		}
		// The name is attached after construction, so neither the constructor nor the factory
		// method needs to know it.
		instance.setCmdClazzParameterName(parameterName);
		return instance;

	}


	private CmdClazzParameter getInstanceFromFactory(Class<?> factoryClass, Method method, String parameterValue) {
		try {
			// The factory class object is passed as the receiver, which Method.invoke ignores for
			// a static method; each reflection failure is rethrown as HdbException.
			return (CmdClazzParameter)method.invoke(factoryClass, parameterValue );
		} catch (IllegalArgumentException e) {
			throw new HdbException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new HdbException(e.getMessage());
		} catch (InvocationTargetException e) {
			throw new HdbException(e.getMessage());
		}
	}


	/**
	 * Searches for a method having one parameter of type String
	 * and a return type equal to the passed CmdClazzParameterName.referenceClass.
	 * @return The method having one parameter of type String.
	 */
	public Method getMethodFromFactoryClass(Class<?> factoryClass, CmdClazzParameterNameIF parameterName) {

		Class<? extends CmdClazzParameter> parameterClass = parameterName.getReferenceClass();
		Method[] methods = factoryClass.getMethods();

		// getMethods lists public methods, inherited ones included, in no guaranteed order, so
		// with several matches whichever comes first wins; the return type must equal the
		// reference class exactly, and a subtype does not match.
		for (Method method : methods) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			Class<?> returnType = method.getReturnType();
			if ( returnType.equals( parameterClass  ) ) {
				if ( parameterTypes.length == 1 ) {
					if ( parameterTypes[0].equals(String.class) ) {
						return method;
					}
				}
			}
		}

		throw new HdbException( factoryClass + " No method found with return type " + parameterName.getReferenceClass() + " and one parameter of type java.lang.String !" );

	}



	private CmdClazzParameter getInstance(Constructor<? extends CmdClazzParameter> constructor, String parameterValue) {
		try {
			return constructor.newInstance(parameterValue);
		} catch (IllegalArgumentException e) {
			throw new HdbException(e.getMessage());
		} catch (InstantiationException e) {
			throw new HdbException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new HdbException(e.getMessage());
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so the message thrown by the parameter's own constructor
			// reaches the user.
			throw new HdbException(e.getCause().getMessage());
		}
	}


	/**
	 * Gets the constructor with one String parameter.
	 * @param referenceClass The constructor's class.
	 * @return The constructor with one String parameter.
	 */
	private Constructor<? extends CmdClazzParameter> getConstructor(Class<? extends CmdClazzParameter> referenceClass) {
		try {
			// getConstructor finds only a public constructor.
			return referenceClass.getConstructor(new Class[]{String.class});
		} catch (SecurityException e) {
			throw new HdbException(e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new HdbException( referenceClass.getName() + " Class needs a constructor with one parameter of type java.lang.String !" );
		}
	}

	private Class<? extends CmdClazzParameter> getReferenceClass(CmdClazzParameterNameIF name) {
		return name.getReferenceClass();
	}


	/**
	 * Converts a String key into a corresponding CmdClazzParameterNameIF
	 * @param key The parameter name as String.
	 * @return The parameter name.
	 */
	private CmdClazzParameterNameIF createClassParameterName(String key) {
		CmdClazzParameterNameIF parameterName = null;
		try {
			// Extension name classes are searched first, in the order ExtensionFactory returns
			// them, so an extension key shadows a built-in name with the same text; the first
			// match stops the search.
			for (ExtCmdClazzParameterName clazz : ExtensionFactory.getCmdClazzParameterNameClasses() ) {
				if ( clazz.has(key) ) {
					parameterName = clazz.valueOf(key);
					break;
				}
			}
			if ( null == parameterName ) {
				// Enum valueOf needs the exact constant name, which is why getParameterKey
				// upper-cases the key; an unknown key throws IllegalArgumentException, converted
				// below.
				parameterName = CmdClazzParameterName.valueOf(key);
			}
			return parameterName;
		}
		catch (IllegalArgumentException e) {
			throw new HdbException( key + ", error during conversion into CmdClazzParameter: " + e.getMessage() );
		}
	}


	/**
	 * Gets the parameter value.
	 * @param keyValue The parameter argument as "key=value" String.
	 * @return The parameter value.
	 */
	private String getParameterValue(String keyValue) {
		String value = null;
		// Only the first "=" splits, so "URL=a=b" yields the value "a=b".
		int i = keyValue.indexOf("=");
		if ( i > 0 ) {
			value = keyValue.substring(i+1);
			// The emptiness check comes before trim, so "KEY= " passes and returns an empty
			// string.
			if ( value.length() == 0 ) {
				throw new HdbException( keyValue + this.wrongFormat );
			}
			value = value.trim();
		}
		return value;
	}


	/**
	 * Gets the parameter key.
	 * @param keyValue The parameter argument as "key=value" String.
	 * @return The parameter key.
	 */
	private String getParameterKey(String keyValue) {
		String key = null;
		int i = keyValue.indexOf("=");
		// An "=" at index 0, or none at all, is rejected, so the key is never empty here.
		if ( i > 0 ) {
			key = keyValue.substring(0, i);
			if ( key.length() == 0 ) {
				throw new HdbException( keyValue + this.wrongFormat );
			}
			key = key.trim();
			// Locale.ENGLISH keeps upper-casing independent of the default locale, e.g. "id"
			// becomes "ID" even under a Turkish locale.
			key = key.toUpperCase(Locale.ENGLISH);
		} else {
			throw new HdbException( keyValue + this.wrongFormat );
		}
		return key;
	}



	private CmdClazzParameterMap getParametersFromInteractiveStdin(CmdClazzParameterMap parameterMap) {
		CmdClazzParameterMap interacticeParameters = new CmdClazzParameterMap();
		// get throws if the class name is missing; getCmdClazzParameter has already defaulted it.
		CmdClazzParameter clazzName = parameterMap.get(CmdClazzParameterName.HDB_CMD_CLAZZ_NAME);
		CmdClazzNameIF clazz = CmdClazzFactory.toCmdClassName( clazzName.getValue() );
		if ( clazz.doesSupportInteractiveStdin() ) {
			List<String> stdinParameterValues = new ArrayList<String>();
			CmdClazzParameterNameIF[] parameterNames = clazz.getCmdClazzParameterNames();
			for ( CmdClazzParameterNameIF parameter : parameterNames ) {
				// Only parameters not given on the command line are asked for.
				if ( !parameterMap.containsKey(parameter) ) {
					String parameterString = parameter.toString();
					String value = "";
					// Any name containing PASSWORD is read with readPassword, so the answer is not
					// echoed.
					if ( parameterString.contains("PASSWORD") ) {
						char[] password = System.console().readPassword( "Enter value for " + parameterString + "=" );
						value = new String(password);
					} else {
						value = System.console().readLine( "Enter value for " + parameterString + "=" );
					}
					// Answers are re-encoded as "NAME=value" strings so they go through the same
					// parsing and type construction as command-line arguments.
					stdinParameterValues.add( parameter.toString() + "=" + value.trim() );
				}
			}
			interacticeParameters = createClassParameterMap( stdinParameterValues.toArray( new String[ stdinParameterValues.size() ] ) );
			// Here the answers are also written into the caller's map, because building the
			// database instance and the JDBC driver needs the complete parameter set.
			if ( clazz.isSystemDbPasswordRequired() ) {
				parameterMap.putAll(interacticeParameters);
				Database database = InstanceFactory.getDatabaseInstance(parameterMap);
				JdbcDriver jdbcDriver = new JdbcDriver(parameterMap);
				JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
				// Only a multi-database system prompts for the system database user password; the
				// map is then rebuilt from all answers, that one included.
				if ( connection.isMultiDB() ) {
					String parameterString = CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD.toString();
					String value = "";
					char[] password = System.console().readPassword( "Enter value for " + parameterString + "=" );
					value = new String(password);
					stdinParameterValues.add( parameterString + "=" + value.trim() );
					interacticeParameters = createClassParameterMap( stdinParameterValues.toArray( new String[ stdinParameterValues.size() ] ) );
				}
			}
		} else {
			String message = clazzName.getValue() + ", HdbCmdClazz does not support interactive stdin.";
			System.out.println( message );
			LogFactory.writeLogEntry(this.getClass(), message);
			// Ends the JVM with status 1 instead of throwing, after printing and logging the
			// message.
			System.exit(1);
		}
		return interacticeParameters;
	}



	private CmdClazzParameterMap getParametersFromStdin() {
		CmdClazzParameterMap stdinParameters = new CmdClazzParameterMap();
		byte[] buffer = new byte[80];
		int read;
		String input = "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String lineSep = System.getProperty("line.separator");
		try {
			// Reads standard input to end of stream in 80-byte chunks; decoding happens once
			// afterwards, so a UTF-8 character split across two chunks is still decoded correctly.
			while ( ( read = System.in.read(buffer, 0, 80)) != -1 ) {
				bytes.write(buffer, 0, read);
			}
			input = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new HdbException( e );
		}
		// Each line must be a key=value argument; split drops trailing empty strings, but empty
		// input gives a single empty line, which getParameterKey rejects.
		stdinParameters = createClassParameterMap( input.split(lineSep) );
		return stdinParameters;
	}




}
