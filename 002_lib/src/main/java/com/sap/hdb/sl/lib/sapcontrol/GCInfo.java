/*
 * Carries one garbage-collection record as a named JAXB complex type that is bound field by field
 * because of XmlAccessType.FIELD. The four text values are wrapped in JAXBElement, so an absent
 * element leaves its field null. The numeric counters are primitives, so they read as 0 when their
 * element is missing and are always written when marshalling. propOrder fixes the order of the XML
 * children, so adding or renaming a field also means updating that list.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="GCInfo", propOrder={
	"processname",
	"type",
	"reason",
	"startTime",
	"duration",
	"cpuTime",
	"objBytesBefore",
	"objBytesAfter",
	"objBytesFreed",
	"clsBytesBefore",
	"clsBytesAfter",
	"clsBytesFreed",
	"heapSize",
	"unloadedClasses"
})
public class GCInfo {
	// The text fields use element references: each wrapper holds both the XML element name and the
	// value, and a null field means the element is left out.
	@XmlElementRef(name="processname", type=JAXBElement.class)
	protected JAXBElement<String>	processname;
	@XmlElementRef(name="type", type=JAXBElement.class)
	protected JAXBElement<String>	type;
	@XmlElementRef(name="reason", type=JAXBElement.class)
	protected JAXBElement<String>	reason;
	@XmlElementRef(name="startTime", type=JAXBElement.class)
	protected JAXBElement<String>	startTime;
	protected int		duration;
	protected int		cpuTime;
	// Byte counters are long, so sizes above the int limit of 2147483647 still fit; nothing here
	// checks that freed equals before minus after, and each value is stored exactly as received.
	protected long		objBytesBefore;
	protected long		objBytesAfter;
	protected long		objBytesFreed;
	protected long		clsBytesBefore;
	protected long		clsBytesAfter;
	protected long		clsBytesFreed;
	protected long		heapSize;
	protected int		unloadedClasses;
	// The accessors return and store the JAXBElement itself, so changing the value through a
	// returned wrapper changes this object's data.
	public JAXBElement<String> getProcessname() {
		return this.processname;
	}
	public void setProcessname(JAXBElement<String> value) {
		this.processname=value;
	}
	public JAXBElement<String> getType() {
		return this.type;
	}
	public void setType(JAXBElement<String> value) {
		this.type=value;
	}
	public JAXBElement<String> getReason() {
		return this.reason;
	}
	public void setReason(JAXBElement<String> value) {
		this.reason=value;
	}
	public JAXBElement<String> getStartTime() {
		return this.startTime;
	}
	public void setStartTime(JAXBElement<String> value) {
		this.startTime=value;
	}
	public int getDuration() {
		return this.duration;
	}
	public void setDuration(int value) {
		this.duration=value;
	}
	public int getCpuTime() {
		return this.cpuTime;
	}
	public void setCpuTime(int value) {
		this.cpuTime=value;
	}
	public long getObjBytesBefore() {
		return this.objBytesBefore;
	}
	public void setObjBytesBefore(long value) {
		this.objBytesBefore=value;
	}
	public long getObjBytesAfter() {
		return this.objBytesAfter;
	}
	public void setObjBytesAfter(long value) {
		this.objBytesAfter=value;
	}
	public long getObjBytesFreed() {
		return this.objBytesFreed;
	}
	public void setObjBytesFreed(long value) {
		this.objBytesFreed=value;
	}
	public long getClsBytesBefore() {
		return this.clsBytesBefore;
	}
	public void setClsBytesBefore(long value) {
		this.clsBytesBefore=value;
	}
	public long getClsBytesAfter() {
		return this.clsBytesAfter;
	}
	public void setClsBytesAfter(long value) {
		this.clsBytesAfter=value;
	}
	public long getClsBytesFreed() {
		return this.clsBytesFreed;
	}
	public void setClsBytesFreed(long value) {
		this.clsBytesFreed=value;
	}
	public long getHeapSize() {
		return this.heapSize;
	}
	public void setHeapSize(long value) {
		this.heapSize=value;
	}
	public int getUnloadedClasses() {
		return this.unloadedClasses;
	}
	public void setUnloadedClasses(int value) {
		this.unloadedClasses=value;
	}
}
