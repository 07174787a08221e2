/*
 * Binds the XML root element DeleteSnapshotsResponse, which has no child content since no fields
 * are declared.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "DeleteSnapshotsResponse")
public class DeleteSnapshotsResponse {


}
