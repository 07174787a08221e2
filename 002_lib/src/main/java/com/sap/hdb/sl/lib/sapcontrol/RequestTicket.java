package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * host and challenge are required strings. The int between them is always written, and is 0 when
 * unset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "host",
    "nr",
    "challenge"
})
@XmlRootElement(name = "RequestTicket")
public class RequestTicket {

    // required shapes the schema only. Without schema validation JAXB does not reject a null host
    // or challenge.
    @XmlElement(required = true)
    protected String host;
    protected int nr;
    @XmlElement(required = true)
    protected String challenge;

    /**
     * Gets the value of the host property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the nr property.
     *
     */
    public int getNr() {
        return nr;
    }

    /**
     * Sets the value of the nr property.
     *
     */
    public void setNr(int value) {
        this.nr = value;
    }

    /**
     * Gets the value of the challenge property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * Sets the value of the challenge property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setChallenge(String value) {
        this.challenge = value;
    }

}
