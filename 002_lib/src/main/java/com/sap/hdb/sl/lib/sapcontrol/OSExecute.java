package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "command",
    "async",
    "timeout",
    "protocolfile"
})
@XmlRootElement(name = "OSExecute")
public class OSExecute {

    // required only shapes the generated schema. Unless a schema is attached for validation, JAXB
    // does not reject a missing command, so this can still be null.
    @XmlElement(required = true)
    protected String command;
    // async and timeout are primitives, always sent, and 0 when never set.
    protected int async;
    protected int timeout;
    // Optional: leave null to omit the element, or pass a nil JAXBElement to send xsi:nil.
    @XmlElementRef(name = "protocolfile", type = JAXBElement.class)
    protected JAXBElement<String> protocolfile;

    /**
     * Gets the value of the command property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the async property.
     *
     */
    public int getAsync() {
        return async;
    }

    /**
     * Sets the value of the async property.
     *
     */
    public void setAsync(int value) {
        this.async = value;
    }

    /**
     * Gets the value of the timeout property.
     *
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     *
     */
    public void setTimeout(int value) {
        this.timeout = value;
    }

    /**
     * Gets the value of the protocolfile property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getProtocolfile() {
        return protocolfile;
    }

    /**
     * Sets the value of the protocolfile property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setProtocolfile(JAXBElement<String> value) {
        this.protocolfile = ((JAXBElement<String> ) value);
    }

}
