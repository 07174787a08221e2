package com.sap.hdb.sl.lib.hdi;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;
import java.util.LinkedList;

/**
 * What GRANT_HDI_PRIVILEGES_SHADOW grants: the shadow user, the container group, its containers
 * and the SQL file for the hdbsql path. The group is HDI_CONTAINER_GROUP_NAME, else the group of
 * the container info file (HDI_CONTAINER_INFO_FILE, default ./HdiContainers, as HDI_MIGRATE
 * writes it); the containers are the ones listed in that file.
 */
public class HdiData {

	/**
	 * hdbsql writes its output HdiShadowGrants.out next to this file.
	 */
	static String SQL_FILE_NAME = "HdiShadowGrants.sql";

	private String shadowUserName = null;
	private String containerGroupName = null;
	private File sqlFile = null;
	private LinkedList<String> hdiContainersData = new LinkedList<String>();
	private LinkedList<String> hdiContainersApi = new LinkedList<String>();

	public HdiData(CmdClazzParameterMap parameters) {
		File containerInfoFile = new File("./HdiContainers");
		if (parameters.containsKey(CmdClazzParameterName.HDI_CONTAINER_INFO_FILE)) {
			containerInfoFile = new File(parameters.get(CmdClazzParameterName.HDI_CONTAINER_INFO_FILE).getValue());
		}

		if (parameters.containsKey(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME)) {
			this.containerGroupName = parameters.get(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME).getValue();
		} else {
			this.containerGroupName = HDIHelper.getContainerGroupFromContainerInfoFile(containerInfoFile);
		}

		// The info file does not tell API containers apart, so its containers all count as data
		// containers; both lists get the same grant.
		this.hdiContainersData.addAll(HDIHelper.getContainersFromContainerInfoFile(containerInfoFile));

		this.sqlFile = new File(".", SQL_FILE_NAME);
	}

	public String getShadowUserName() {
		return shadowUserName;
	}

	public void setShadowUserName(String shadowUserName) {
		this.shadowUserName = shadowUserName;
	}

	public String getContainerGroupName() {
		return containerGroupName;
	}

	public File getSqlFile() {
		return sqlFile;
	}

	public LinkedList<String> getHdiContainersData() {
		return hdiContainersData;
	}

	public LinkedList<String> getHdiContainersApi() {
		return hdiContainersApi;
	}
}
