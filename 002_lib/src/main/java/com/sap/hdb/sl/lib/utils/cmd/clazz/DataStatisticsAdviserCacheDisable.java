/*
 * Switches off the two datastatisticsadviser parameters in the [cache] section of indexserver.ini
 * and later puts them back. With option "disable", it reads the current values, saves the set ones
 * in HdbsllibMem under bracketed keys, and unsets both parameters. With "enable", it reads the
 * saved values, sets each non-empty one again and deletes its saved entry. Any other option only
 * opens the connection. The configuration section is loaded on first use and cached on the
 * instance, so all steps of one run share it.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class DataStatisticsAdviserCacheDisable implements CmdClazz {
	private Database database = null;

	private JdbcDriver jdbcDriver = null;

	private JdbcConnection connection = null;

	private DatabaseSystemUser systemUser = null;

	/**
	 * Taken from ADD_OPTIONS and compared case-insensitively against "disable" and "enable".
	 */
	private String option = null;

	/**
	 * Current values found by showState; each stays null when the parameter is not set in the
	 * section.
	 */
	private String datastatisticsadviser = null;

	/**
	 * Values read back from HdbsllibMem; a null or empty value means nothing was saved.
	 */
	private String old_datastatisticsadviser = null;

	private String datastatisticsadvisercache_enabled = null;

	private String old_datastatisticsadvisercache_enabled = null;

	/**
	 * Keys used for the saved values in HdbsllibMem; saveState, readOldState and restore must use
	 * the same keys.
	 */
	public static String DATA_STATISTICS_ADVISER = "[datastatisticsadviser]";

	public static String DATA_STATISTICS_ADVISER_CACHE_ENABLED = "[datastatisticsadvisercache_enabled]";

	DatabaseConfiguration config = null;

	DatabaseConfigurationSection section = null;

	protected DataStatisticsAdviserCacheDisable() {
	}

	@Override
	public void setArguments(final CmdClazzParameterMap parameters) {

		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);

		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);

		if (parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
			this.option = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		}
	}

	@Override
	public void execute() {

		// The connection is kept across execute calls on the same instance, but the connect user
		// is set again each time.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}

		this.connection.setConnectUser(this.systemUser);

		if ("disable".equalsIgnoreCase(this.option)) {
			disableJobs();
		} else if ("enable".equalsIgnoreCase(this.option)) {
			enableJobs();
		}

	}

	private void disableJobs() {

		showState();

		// Saving and unsetting happen only if at least one parameter is set. In that case both
		// parameters are unset, even if only one was found.
		if (this.datastatisticsadviser != null || this.datastatisticsadvisercache_enabled != null) {
			saveState();
			disable();
		}

	}

	/**
	 * showState here only logs the current values; restore works solely from what readOldState
	 * loaded.
	 */
	private void enableJobs() {
		showState();

		readOldState();
		restore();

	}

	private void showState() {

		DatabaseConfigurationSection section = getConfigSection();

		if (section.isParameterSet("datastatisticsadviser")) {
			this.datastatisticsadviser = section.getParameterValue("datastatisticsadviser");
			LogFactory.writeLogEntry(this.getClass(),
					"Found indexserver.ini -> [cache] -> datastatisticsadviser: " + this.datastatisticsadviser);
		}

		if (section.isParameterSet("datastatisticsadvisercache_enabled")) {
			this.datastatisticsadvisercache_enabled = section.getParameterValue("datastatisticsadvisercache_enabled");
			LogFactory.writeLogEntry(this.getClass(), "Found indexserver.ini -> [cache] -> datastatisticsadvisercache_enabled: "
					+ this.datastatisticsadvisercache_enabled);
		}
	}

	/**
	 * Builds the configuration on first call, which needs the connection opened in execute; later
	 * calls return the same section object.
	 */
	private DatabaseConfigurationSection getConfigSection() {

		if (null == this.section) {
			this.config = new DatabaseConfiguration(this.connection, this.systemUser,
					DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
			this.section = this.config.getSection("cache");
		}

		return this.section;
	}

	private void saveState() {

		HdbsllibMem mem = HdbsllibMem.getInstance();

		if (null != this.datastatisticsadviser) {
			mem.save(DATA_STATISTICS_ADVISER, this.datastatisticsadviser);
		}

		if (null != this.datastatisticsadvisercache_enabled) {
			mem.save(DATA_STATISTICS_ADVISER_CACHE_ENABLED, this.datastatisticsadvisercache_enabled);
		}
	}

	private void readOldState() {
		HdbsllibMem mem = HdbsllibMem.getInstance();

		this.old_datastatisticsadviser = mem.read(DATA_STATISTICS_ADVISER);
		this.old_datastatisticsadvisercache_enabled = mem.read(DATA_STATISTICS_ADVISER_CACHE_ENABLED);
	}

	private void disable() {

		DatabaseConfigurationSection section = getConfigSection();

		section.unsetParameter("datastatisticsadviser");
		LogFactory.writeLogEntry(this.getClass(), "Unset indexserver.ini -> [cache] -> datastatisticsadviser");
		section.unsetParameter("datastatisticsadvisercache_enabled");
		LogFactory.writeLogEntry(this.getClass(), "Unset indexserver.ini -> [cache] -> datastatisticsadvisercache_enabled");
	}

	private void restore() {

		DatabaseConfigurationSection section = getConfigSection();

		HdbsllibMem mem = HdbsllibMem.getInstance();

		// An empty saved value is treated like no saved value. For example, if mem.read returns
		// "", it logs "Nothing to do" and leaves the saved key in place.
		if (null != this.old_datastatisticsadviser && this.old_datastatisticsadviser.length() != 0) {

			section.setParameter("datastatisticsadviser", this.old_datastatisticsadviser);
			LogFactory.writeLogEntry(this.getClass(),
					"Restored state for indexserver.ini -> [cache] -> datastatisticsadviser to "
							+ this.old_datastatisticsadviser);

			mem.delete(DATA_STATISTICS_ADVISER);
		} else {
			LogFactory.writeLogEntry(this.getClass(),
					"No old state for indexserver.ini -> [cache] -> datastatisticsadviser found. Nothing to do.");
		}

		if (null != this.old_datastatisticsadvisercache_enabled && this.old_datastatisticsadvisercache_enabled.length() != 0) {

			section.setParameter("datastatisticsadvisercache_enabled", this.old_datastatisticsadvisercache_enabled);
			LogFactory.writeLogEntry(this.getClass(),
					"Restored state for indexserver.ini -> [cache] -> old_datastatisticsadvisercache_enabled to "
							+ this.old_datastatisticsadvisercache_enabled);

			mem.delete(DATA_STATISTICS_ADVISER_CACHE_ENABLED);
		} else {
			LogFactory.writeLogEntry(this.getClass(),
					"No old state for indexserver.ini -> [cache] -> old_datastatisticsadvisercache_enabled found. Nothing to do.");
		}

	}

	/**
	 * This command produces no result output, so the writer is ignored.
	 */
	@Override
	public void setResultFileWriter(final ResultFileWriter writer) {

	}

}
