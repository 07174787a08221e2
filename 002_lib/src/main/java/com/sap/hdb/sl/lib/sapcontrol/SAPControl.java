/*
 * Builds a JAX-WS client for the SAPControl web service. A static initializer resolves the WSDL
 * location once, and the no-argument constructor binds the service to it under the qualified name
 * urn:SAPControl/SAPControl. Both getSAPControl methods return a typed SAPControlPortType proxy
 * for that same port name.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SAPControl", 
                  targetNamespace = "urn:SAPControl", 
                  wsdlLocation = "file:/C:/Users/user01/Desktop/SAPControl.wsdl")
public class SAPControl
    extends Service
{

    
    /**
     * Shared by every instance created with the no-argument constructor; it stays null if URL
     * construction fails.
     */
    private final static URL SAPCONTROL_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(SAPControl.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl = com.sap.hdb.sl.lib.sapcontrol.SAPControl.class.getResource(".");
            // The spec is an absolute file URL, so the result does not depend on the base resolved
            // from the class location.
            url = new URL(baseUrl, "file:/C:/Users/user01/Desktop/SAPControl.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/C:/Users/user01/Desktop/SAPControl.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned after the try so the final field is set on every path, including failure.
        SAPCONTROL_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the built-in ones.
     */
    public SAPControl(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SAPControl() {
        super(SAPCONTROL_WSDL_LOCATION, new QName("urn:SAPControl", "SAPControl"));
    }

    /**
     * 
     * @return
     *     returns SAPControlPortType
     */
    @WebEndpoint(name = "SAPControl")
    public SAPControlPortType getSAPControl() {
        return super.getPort(new QName("urn:SAPControl", "SAPControl"), SAPControlPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SAPControlPortType
     */
    @WebEndpoint(name = "SAPControl")
    public SAPControlPortType getSAPControl(WebServiceFeature... features) {
        // Only the features passed here change the proxy; any others keep their defaults.
        return super.getPort(new QName("urn:SAPControl", "SAPControl"), SAPControlPortType.class, features);
    }

}
