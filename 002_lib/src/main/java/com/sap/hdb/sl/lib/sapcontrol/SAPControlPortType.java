/*
 * Declares the client-side contract for the SOAP operations in the urn:SAPControl namespace, for
 * use with the JAX-WS runtime. Each Java method maps to exactly one SOAP operation, fixed by its
 * operationName. Its arguments travel inside the request wrapper class named in @RequestWrapper,
 * and the reply is unpacked from the @ResponseWrapper class. A method either returns a single
 * @WebResult value or returns void. Some void methods deliver their results through OUT-mode
 * Holder parameters: the caller passes empty Holder objects and reads their value fields after the
 * call returns. The interface keeps no state and needs no particular order of calls. No method
 * declares a checked exception, so a SOAP fault reaches the caller as an unchecked exception
 * thrown by the JAX-WS runtime.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "urn:SAPControl", name = "SAPControlPortType")
@XmlSeeAlso({ObjectFactory.class})
public interface SAPControlPortType {

    /**
     * This will start the system.
     */
    @RequestWrapper(localName = "Start", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.Start")
    @WebMethod(operationName = "Start")
    @ResponseWrapper(localName = "StartResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StartResponse")
    public void start(
        @WebParam(name = "runlevel", targetNamespace = "")
        String runlevel
    );

    /**
     * This will start the given instance.
     */
    @RequestWrapper(localName = "InstanceStart", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.InstanceStart")
    @WebMethod(operationName = "InstanceStart")
    @ResponseWrapper(localName = "InstanceStartResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.InstanceStartResponse")
    public void instanceStart(
        @WebParam(name = "host", targetNamespace = "")
        String host,
        @WebParam(name = "nr", targetNamespace = "")
        int nr,
        @WebParam(name = "runlevel", targetNamespace = "")
        String runlevel
    );

    /**
     * Bootstraps the given instance.
     */
    @RequestWrapper(localName = "Bootstrap", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.Bootstrap")
    @WebMethod(operationName = "Bootstrap")
    @ResponseWrapper(localName = "BootstrapResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.BootstrapResponse")
    public void bootstrap(
        @WebParam(name = "host", targetNamespace = "")
        String host,
        @WebParam(name = "nr", targetNamespace = "")
        int nr
    );

    /**
     * This will stop the system.
     */
    @RequestWrapper(localName = "Stop", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.Stop")
    @WebMethod(operationName = "Stop")
    @ResponseWrapper(localName = "StopResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StopResponse")
    public void stop(
        @WebParam(name = "softtimeout", targetNamespace = "")
        int softtimeout,
        @WebParam(name = "IsSystemStop", targetNamespace = "")
        int isSystemStop
    );

    /**
     * This will stop the given instance.
     */
    @RequestWrapper(localName = "InstanceStop", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.InstanceStop")
    @WebMethod(operationName = "InstanceStop")
    @ResponseWrapper(localName = "InstanceStopResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.InstanceStopResponse")
    public void instanceStop(
        @WebParam(name = "host", targetNamespace = "")
        String host,
        @WebParam(name = "nr", targetNamespace = "")
        int nr,
        @WebParam(name = "softtimeout", targetNamespace = "")
        int softtimeout
    );

    /**
     * The system is shutdown.
     */
    @RequestWrapper(localName = "Shutdown", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.Shutdown")
    @WebMethod(operationName = "Shutdown")
    @ResponseWrapper(localName = "ShutdownResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ShutdownResponse")
    public void shutdown(
        @WebParam(name = "IsSystemStop", targetNamespace = "")
        int isSystemStop
    );

    /**
     * This will return the value of the specified parameter.
     */
    @WebResult(name = "value", targetNamespace = "")
    @RequestWrapper(localName = "ParameterValue", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ParameterValue")
    @WebMethod(operationName = "ParameterValue")
    @ResponseWrapper(localName = "ParameterValueResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ParameterValueResponse")
    public java.lang.String parameterValue(
        @WebParam(name = "parameter", targetNamespace = "")
        java.lang.String parameter
    );

    /**
     * Returns an array of structures with data about processes.
     */
    @WebResult(name = "process", targetNamespace = "")
    @RequestWrapper(localName = "GetProcessList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetProcessList")
    @WebMethod(operationName = "GetProcessList")
    @ResponseWrapper(localName = "GetProcessListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetProcessListResponse")
    public ArrayOfOSProcess getProcessList();

    /**
     * Returns the name and content of the start profile.
     */
    @RequestWrapper(localName = "GetStartProfile", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetStartProfile")
    @WebMethod(operationName = "GetStartProfile")
    @ResponseWrapper(localName = "GetStartProfileResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetStartProfileResponse")
    public void getStartProfile(
        @WebParam(name = "name", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> name,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * Returns the name and content of the trace file.
     */
    @RequestWrapper(localName = "GetTraceFile", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetTraceFile")
    @WebMethod(operationName = "GetTraceFile")
    @ResponseWrapper(localName = "GetTraceFileResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetTraceFileResponse")
    public void getTraceFile(
        @WebParam(name = "name", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> name,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * Returns the nodes of the alert tree.
     */
    @WebResult(name = "tree", targetNamespace = "")
    @RequestWrapper(localName = "GetAlertTree", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAlertTree")
    @WebMethod(operationName = "GetAlertTree")
    @ResponseWrapper(localName = "GetAlertTreeResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAlertTreeResponse")
    public ArrayOfAlertNode getAlertTree();

    /**
     * Returns alerts in the specified tree node.
     */
    @RequestWrapper(localName = "GetAlerts", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAlerts")
    @WebMethod(operationName = "GetAlerts")
    @ResponseWrapper(localName = "GetAlertsResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAlertsResponse")
    public void getAlerts(
        @WebParam(name = "RootTid", targetNamespace = "")
        java.lang.String rootTid,
        @WebParam(name = "RootTidName", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> rootTidName,
        @WebParam(name = "alert", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfAlert> alert
    );

    /**
     * Restarts the web service.
     */
    @RequestWrapper(localName = "RestartService", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartService")
    @WebMethod(operationName = "RestartService")
    @ResponseWrapper(localName = "RestartServiceResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartServiceResponse")
    public void restartService();

    /**
     * Stops the web service.
     */
    @RequestWrapper(localName = "StopService", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StopService")
    @WebMethod(operationName = "StopService")
    @ResponseWrapper(localName = "StopServiceResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StopServiceResponse")
    public void stopService();

    /**
     * Returns the environment variables.
     */
    @WebResult(name = "env", targetNamespace = "")
    @RequestWrapper(localName = "GetEnvironment", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetEnvironment")
    @WebMethod(operationName = "GetEnvironment")
    @ResponseWrapper(localName = "GetEnvironmentResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetEnvironmentResponse")
    public ArrayOfString getEnvironment();

    /**
     * Lists the developer trace files.
     */
    @WebResult(name = "file", targetNamespace = "")
    @RequestWrapper(localName = "ListDeveloperTraces", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListDeveloperTraces")
    @WebMethod(operationName = "ListDeveloperTraces")
    @ResponseWrapper(localName = "ListDeveloperTracesResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListDeveloperTracesResponse")
    public ArrayOfDirEntry listDeveloperTraces();

    /**
     * Reads a developer trace file.
     */
    @RequestWrapper(localName = "ReadDeveloperTrace", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadDeveloperTrace")
    @WebMethod(operationName = "ReadDeveloperTrace")
    @ResponseWrapper(localName = "ReadDeveloperTraceResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadDeveloperTraceResponse")
    public void readDeveloperTrace(
        @WebParam(name = "filename", targetNamespace = "")
        java.lang.String filename,
        @WebParam(name = "size", targetNamespace = "")
        int size,
        @WebParam(name = "name", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> name,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * This will restart the instance.
     */
    @RequestWrapper(localName = "RestartInstance", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartInstance")
    @WebMethod(operationName = "RestartInstance")
    @ResponseWrapper(localName = "RestartInstanceResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartInstanceResponse")
    public void restartInstance(
        @WebParam(name = "softtimeout", targetNamespace = "")
        int softtimeout,
        @WebParam(name = "runlevel", targetNamespace = "")
        java.lang.String runlevel
    );

    /**
     * This will send a signal to the specified process.
     */
    @RequestWrapper(localName = "SendSignal", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SendSignal")
    @WebMethod(operationName = "SendSignal")
    @ResponseWrapper(localName = "SendSignalResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SendSignalResponse")
    public void sendSignal(
        @WebParam(name = "pid", targetNamespace = "")
        int pid,
        @WebParam(name = "signal", targetNamespace = "")
        java.lang.String signal
    );

    /**
     * Returns the version information of the instance.
     */
    @WebResult(name = "version", targetNamespace = "")
    @RequestWrapper(localName = "GetVersionInfo", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetVersionInfo")
    @WebMethod(operationName = "GetVersionInfo")
    @ResponseWrapper(localName = "GetVersionInfoResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetVersionInfoResponse")
    public ArrayOfInstanceVersionInfo getVersionInfo();

    /**
     * Returns the statistics of the task handler queues.
     */
    @WebResult(name = "queue", targetNamespace = "")
    @RequestWrapper(localName = "GetQueueStatistic", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetQueueStatistic")
    @WebMethod(operationName = "GetQueueStatistic")
    @ResponseWrapper(localName = "GetQueueStatisticResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetQueueStatisticResponse")
    public ArrayOfTaskHandlerQueue getQueueStatistic();

    /**
     * Returns the instance properties.
     */
    @WebResult(name = "properties", targetNamespace = "")
    @RequestWrapper(localName = "GetInstanceProperties", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetInstanceProperties")
    @WebMethod(operationName = "GetInstanceProperties")
    @ResponseWrapper(localName = "GetInstancePropertiesResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetInstancePropertiesResponse")
    public ArrayOfInstanceProperties getInstanceProperties();

    /**
     * This executes an operating system command.
     */
    @RequestWrapper(localName = "OSExecute", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.OSExecute")
    @WebMethod(operationName = "OSExecute")
    @ResponseWrapper(localName = "OSExecuteResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.OSExecuteResponse")
    public void osExecute(
        @WebParam(name = "command", targetNamespace = "")
        java.lang.String command,
        @WebParam(name = "async", targetNamespace = "")
        int async,
        @WebParam(name = "timeout", targetNamespace = "")
        int timeout,
        @WebParam(name = "protocolfile", targetNamespace = "")
        java.lang.String protocolfile,
        @WebParam(name = "exitcode", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> exitcode,
        @WebParam(name = "pid", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> pid,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * Returns the entries of the specified log file.
     */
    @RequestWrapper(localName = "ReadLogFile", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadLogFile")
    @WebMethod(operationName = "ReadLogFile")
    @ResponseWrapper(localName = "ReadLogFileResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadLogFileResponse")
    public void readLogFile(
        @WebParam(name = "filename", targetNamespace = "")
        java.lang.String filename,
        @WebParam(name = "filter", targetNamespace = "")
        java.lang.String filter,
        @WebParam(name = "language", targetNamespace = "")
        java.lang.String language,
        @WebParam(name = "maxentries", targetNamespace = "")
        int maxentries,
        @WebParam(name = "statecookie", targetNamespace = "")
        java.lang.String statecookie,
        @WebParam(name = "format", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> format,
        @WebParam(name = "startcookie", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> startcookie,
        @WebParam(name = "endcookie", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> endcookie,
        @WebParam(name = "fields", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> fields
    );

    /**
     * Returns a list of log files.
     */
    @WebResult(name = "file", targetNamespace = "")
    @RequestWrapper(localName = "ListLogFiles", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListLogFiles")
    @WebMethod(operationName = "ListLogFiles")
    @ResponseWrapper(localName = "ListLogFilesResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListLogFilesResponse")
    public ArrayOfLogFile listLogFiles();

    /**
     * Analyses the entries of the log files.
     */
    @RequestWrapper(localName = "AnalyseLogFiles", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.AnalyseLogFiles")
    @WebMethod(operationName = "AnalyseLogFiles")
    @ResponseWrapper(localName = "AnalyseLogFilesResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.AnalyseLogFilesResponse")
    public void analyseLogFiles(
        @WebParam(name = "starttime", targetNamespace = "")
        java.lang.String starttime,
        @WebParam(name = "endtime", targetNamespace = "")
        java.lang.String endtime,
        @WebParam(name = "severity-level", targetNamespace = "")
        int severityLevel,
        @WebParam(name = "maxentries", targetNamespace = "")
        int maxentries,
        @WebParam(name = "format", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> format,
        @WebParam(name = "fields", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> fields
    );

    /**
     * Returns the list of access points.
     */
    @WebResult(name = "accesspoint", targetNamespace = "")
    @RequestWrapper(localName = "GetAccessPointList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAccessPointList")
    @WebMethod(operationName = "GetAccessPointList")
    @ResponseWrapper(localName = "GetAccessPointListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetAccessPointListResponse")
    public ArrayOfAccessPoint getAccessPointList();

    /**
     * Returns a list of SAP instances being part of the current SAP system.
     */
    @WebResult(name = "instance", targetNamespace = "")
    @RequestWrapper(localName = "GetSystemInstanceList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetSystemInstanceList")
    @WebMethod(operationName = "GetSystemInstanceList")
    @ResponseWrapper(localName = "GetSystemInstanceListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetSystemInstanceListResponse")
    public ArrayOfSAPInstance getSystemInstanceList(
        @WebParam(name = "timeout", targetNamespace = "")
        int timeout
    );

    /**
     * Start the system or list of instances.
     */
    @RequestWrapper(localName = "StartSystem", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StartSystem")
    @WebMethod(operationName = "StartSystem")
    @ResponseWrapper(localName = "StartSystemResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StartSystemResponse")
    public void startSystem(
        @WebParam(name = "options", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.StartStopOption options,
        @WebParam(name = "prioritylevel", targetNamespace = "")
        java.lang.String prioritylevel,
        @WebParam(name = "waittimeout", targetNamespace = "")
        int waittimeout,
        @WebParam(name = "runlevel", targetNamespace = "")
        java.lang.String runlevel
    );

    /**
     * Stop the system or list of instances.
     */
    @RequestWrapper(localName = "StopSystem", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StopSystem")
    @WebMethod(operationName = "StopSystem")
    @ResponseWrapper(localName = "StopSystemResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.StopSystemResponse")
    public void stopSystem(
        @WebParam(name = "options", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.StartStopOption options,
        @WebParam(name = "prioritylevel", targetNamespace = "")
        java.lang.String prioritylevel,
        @WebParam(name = "softtimeout", targetNamespace = "")
        int softtimeout,
        @WebParam(name = "waittimeout", targetNamespace = "")
        int waittimeout
    );

    /**
     * Restart the system or list of instances.
     */
    @RequestWrapper(localName = "RestartSystem", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartSystem")
    @WebMethod(operationName = "RestartSystem")
    @ResponseWrapper(localName = "RestartSystemResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RestartSystemResponse")
    public void restartSystem(
        @WebParam(name = "options", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.StartStopOption options,
        @WebParam(name = "prioritylevel", targetNamespace = "")
        java.lang.String prioritylevel,
        @WebParam(name = "softtimeout", targetNamespace = "")
        int softtimeout,
        @WebParam(name = "waittimeout", targetNamespace = "")
        int waittimeout,
        @WebParam(name = "runlevel", targetNamespace = "")
        java.lang.String runlevel
    );

    /**
     * Checks if the access to the given function is allowed.
     */
    @RequestWrapper(localName = "AccessCheck", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.AccessCheck")
    @WebMethod(operationName = "AccessCheck")
    @ResponseWrapper(localName = "AccessCheckResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.AccessCheckResponse")
    public void accessCheck(
        @WebParam(name = "function", targetNamespace = "")
        java.lang.String function
    );

    /**
     * List all process related profile parameters.
     */
    @WebResult(name = "parameter", targetNamespace = "")
    @RequestWrapper(localName = "GetProcessParameter", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetProcessParameter")
    @WebMethod(operationName = "GetProcessParameter")
    @ResponseWrapper(localName = "GetProcessParameterResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetProcessParameterResponse")
    public ArrayOfProfileParameter getProcessParameter(
        @WebParam(name = "processtype", targetNamespace = "")
        java.lang.String processtype,
        @WebParam(name = "pid", targetNamespace = "")
        int pid
    );

    /**
     * Set process related profile parameters.
     */
    @RequestWrapper(localName = "SetProcessParameter", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SetProcessParameter")
    @WebMethod(operationName = "SetProcessParameter")
    @ResponseWrapper(localName = "SetProcessParameterResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SetProcessParameterResponse")
    public void setProcessParameter(
        @WebParam(name = "processtype", targetNamespace = "")
        java.lang.String processtype,
        @WebParam(name = "pid", targetNamespace = "")
        int pid,
        @WebParam(name = "parameter", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfSetProfileParameter parameter
    );

    /**
     * Set process related profile parameters with the given persistence.
     */
    @RequestWrapper(localName = "SetProcessParameter2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SetProcessParameter2")
    @WebMethod(operationName = "SetProcessParameter2")
    @ResponseWrapper(localName = "SetProcessParameter2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SetProcessParameter2Response")
    public void setProcessParameter2(
        @WebParam(name = "processtype", targetNamespace = "")
        java.lang.String processtype,
        @WebParam(name = "pid", targetNamespace = "")
        int pid,
        @WebParam(name = "persistence", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.PERSISTENCETYPE persistence,
        @WebParam(name = "parameter", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfSetProfileParameter parameter
    );

    // Sends ShmDetach with an empty request wrapper and expects ShmDetachResponse in return. The
    // method has no @WebResult and no OUT holders, so nothing comes back to the caller. A normal
    // return only means the call produced no fault.
    @RequestWrapper(localName = "ShmDetach", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ShmDetach")
    @WebMethod(operationName = "ShmDetach")
    @ResponseWrapper(localName = "ShmDetachResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ShmDetachResponse")
    public void shmDetach();

    /**
     * Returns the current network id.
     */
    @RequestWrapper(localName = "GetSecNetworkId", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetSecNetworkId")
    @WebMethod(operationName = "GetSecNetworkId")
    @ResponseWrapper(localName = "GetSecNetworkIdResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetSecNetworkIdResponse")
    public void getSecNetworkId(
        @WebParam(name = "service-ip", targetNamespace = "")
        java.lang.String serviceIp,
        @WebParam(name = "service-port", targetNamespace = "")
        int servicePort,
        @WebParam(name = "version", targetNamespace = "")
        int version,
        @WebParam(name = "challenge", targetNamespace = "")
        java.lang.String challenge,
        @WebParam(name = "key", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> key,
        @WebParam(name = "proof", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> proof
    );

    /**
     * Returns the current network id.
     */
    @WebResult(name = "key", targetNamespace = "")
    @RequestWrapper(localName = "GetNetworkId", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetNetworkId")
    @WebMethod(operationName = "GetNetworkId")
    @ResponseWrapper(localName = "GetNetworkIdResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetNetworkIdResponse")
    public java.lang.String getNetworkId(
        @WebParam(name = "service-ip", targetNamespace = "")
        java.lang.String serviceIp,
        @WebParam(name = "service-port", targetNamespace = "")
        int servicePort,
        @WebParam(name = "version", targetNamespace = "")
        int version
    );

    /**
     * @param description
     * @param datcolParam
     * @param analyseSeverityLevel
     * @param analyseStarttime
     * @param analyseEndtime
     * @param analyzeMaxentries
     * @param maxentries
     * @param logfiles
     */
    @WebResult(name = "filename", targetNamespace = "")
    @RequestWrapper(localName = "CreateSnapshot", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.CreateSnapshot")
    @WebMethod(operationName = "CreateSnapshot")
    @ResponseWrapper(localName = "CreateSnapshotResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.CreateSnapshotResponse")
    public java.lang.String createSnapshot(
        @WebParam(name = "description", targetNamespace = "")
        java.lang.String description,
        @WebParam(name = "datcol-param", targetNamespace = "")
        java.lang.String datcolParam,
        @WebParam(name = "analyse-severity-level", targetNamespace = "")
        int analyseSeverityLevel,
        @WebParam(name = "analyse-starttime", targetNamespace = "")
        java.lang.String analyseStarttime,
        @WebParam(name = "analyse-endtime", targetNamespace = "")
        java.lang.String analyseEndtime,
        @WebParam(name = "analyze-maxentries", targetNamespace = "")
        int analyzeMaxentries,
        @WebParam(name = "maxentries", targetNamespace = "")
        int maxentries,
        @WebParam(name = "logfiles", targetNamespace = "")
        ArrayOfString logfiles
    );

    /**
     * @param filename
     */
    @WebResult(name = "snapshot", targetNamespace = "")
    @RequestWrapper(localName = "ReadSnapshot", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadSnapshot")
    @WebMethod(operationName = "ReadSnapshot")
    @ResponseWrapper(localName = "ReadSnapshotResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ReadSnapshotResponse")
    public byte[] readSnapshot(
        @WebParam(name = "filename", targetNamespace = "")
        java.lang.String filename
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfSnapshotInfo
     */
    @WebResult(name = "snapshots", targetNamespace = "")
    @RequestWrapper(localName = "ListSnapshots", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListSnapshots")
    @WebMethod(operationName = "ListSnapshots")
    @ResponseWrapper(localName = "ListSnapshotsResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ListSnapshotsResponse")
    public ArrayOfSnapshotInfo listSnapshots();

    /**
     * @param snapshots
     */
    @RequestWrapper(localName = "DeleteSnapshots", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.DeleteSnapshots")
    @WebMethod(operationName = "DeleteSnapshots")
    @ResponseWrapper(localName = "DeleteSnapshotsResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.DeleteSnapshotsResponse")
    public void deleteSnapshots(
        @WebParam(name = "snapshots", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfString snapshots
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfSyslogEntry
     */
    @WebResult(name = "log", targetNamespace = "")
    @RequestWrapper(localName = "ABAPReadSyslog", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPReadSyslog")
    @WebMethod(operationName = "ABAPReadSyslog")
    @ResponseWrapper(localName = "ABAPReadSyslogResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPReadSyslogResponse")
    public ArrayOfSyslogEntry abapReadSyslog();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfRawSyslogEntry
     */
    @WebResult(name = "log", targetNamespace = "")
    @RequestWrapper(localName = "ABAPReadRawSyslog", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPReadRawSyslog")
    @WebMethod(operationName = "ABAPReadRawSyslog")
    @ResponseWrapper(localName = "ABAPReadRawSyslogResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPReadRawSyslogResponse")
    public ArrayOfRawSyslogEntry abapReadRawSyslog();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfWorkProcess
     */
    @WebResult(name = "workprocess", targetNamespace = "")
    @RequestWrapper(localName = "ABAPGetWPTable", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPGetWPTable")
    @WebMethod(operationName = "ABAPGetWPTable")
    @ResponseWrapper(localName = "ABAPGetWPTableResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPGetWPTableResponse")
    public ArrayOfWorkProcess abapGetWPTable();

    /**
     * @param r3Client
     * @param r3User
     * @param r3Password
     * @param aid
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfInt
     */
    @WebResult(name = "alert", targetNamespace = "")
    @RequestWrapper(localName = "ABAPAcknowledgeAlerts", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPAcknowledgeAlerts")
    @WebMethod(operationName = "ABAPAcknowledgeAlerts")
    @ResponseWrapper(localName = "ABAPAcknowledgeAlertsResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ABAPAcknowledgeAlertsResponse")
    public ArrayOfInt abapAcknowledgeAlerts(
        @WebParam(name = "R3Client", targetNamespace = "")
        java.lang.String r3Client,
        @WebParam(name = "R3User", targetNamespace = "")
        java.lang.String r3User,
        @WebParam(name = "R3Password", targetNamespace = "")
        java.lang.String r3Password,
        @WebParam(name = "Aid", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfString aid
    );

    /**
     * @param host
     * @param nr
     * @param challenge
     */
    @RequestWrapper(localName = "RequestTicket", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RequestTicket")
    @WebMethod(operationName = "RequestTicket")
    @ResponseWrapper(localName = "RequestTicketResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RequestTicketResponse")
    public void requestTicket(
        @WebParam(name = "host", targetNamespace = "")
        java.lang.String host,
        @WebParam(name = "nr", targetNamespace = "")
        int nr,
        @WebParam(name = "challenge", targetNamespace = "")
        java.lang.String challenge
    );

    /**
     * @param proof
     * @param challenge
     */
    @RequestWrapper(localName = "SendTicket", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SendTicket")
    @WebMethod(operationName = "SendTicket")
    @ResponseWrapper(localName = "SendTicketResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.SendTicketResponse")
    public void sendTicket(
        @WebParam(name = "proof", targetNamespace = "")
        java.lang.String proof,
        @WebParam(name = "challenge", targetNamespace = "")
        java.lang.String challenge
    );

    /**
     * @param operation
     * @param logfiles
     */
    @RequestWrapper(localName = "ConfigureLogFileList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ConfigureLogFileList")
    @WebMethod(operationName = "ConfigureLogFileList")
    @ResponseWrapper(localName = "ConfigureLogFileListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ConfigureLogFileListResponse")
    public void configureLogFileList(
        @WebParam(name = "operation", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.LogFileConfigOperation operation,
        @WebParam(name = "logfiles", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfString logfiles
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfString
     */
    @WebResult(name = "logfiles", targetNamespace = "")
    @RequestWrapper(localName = "GetLogFileList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetLogFileList")
    @WebMethod(operationName = "GetLogFileList")
    @ResponseWrapper(localName = "GetLogFileListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.GetLogFileListResponse")
    public ArrayOfString getLogFileList();

    /**
     * @param user
     * @return returns java.lang.String
     */
    @WebResult(name = "filename", targetNamespace = "")
    @RequestWrapper(localName = "RequestLogonFile", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RequestLogonFile")
    @WebMethod(operationName = "RequestLogonFile")
    @ResponseWrapper(localName = "RequestLogonFileResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.RequestLogonFileResponse")
    public java.lang.String requestLogonFile(
        @WebParam(name = "user", targetNamespace = "")
        java.lang.String user
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEProcess
     */
    @WebResult(name = "process", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetProcessList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetProcessList")
    @WebMethod(operationName = "J2EEGetProcessList")
    @ResponseWrapper(localName = "J2EEGetProcessListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetProcessListResponse")
    public ArrayOfJ2EEProcess j2EEGetProcessList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEProcess2
     */
    @WebResult(name = "process", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetProcessList2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetProcessList2")
    @WebMethod(operationName = "J2EEGetProcessList2")
    @ResponseWrapper(localName = "J2EEGetProcessList2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetProcessList2Response")
    public ArrayOfJ2EEProcess2 j2EEGetProcessList2();

    /**
     * @param processname
     * @param function
     */
    @RequestWrapper(localName = "J2EEControlProcess", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlProcess")
    @WebMethod(operationName = "J2EEControlProcess")
    @ResponseWrapper(localName = "J2EEControlProcessResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlProcessResponse")
    public void j2EEControlProcess(
        @WebParam(name = "processname", targetNamespace = "")
        java.lang.String processname,
        @WebParam(name = "function", targetNamespace = "")
        java.lang.String function
    );

    /**
     * @param processname
     * @param function
     * @param host
     * @param nr
     */
    @RequestWrapper(localName = "J2EEControlCluster", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlCluster")
    @WebMethod(operationName = "J2EEControlCluster")
    @ResponseWrapper(localName = "J2EEControlClusterResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlClusterResponse")
    public void j2EEControlCluster(
        @WebParam(name = "processname", targetNamespace = "")
        java.lang.String processname,
        @WebParam(name = "function", targetNamespace = "")
        java.lang.String function,
        @WebParam(name = "host", targetNamespace = "")
        java.lang.String host,
        @WebParam(name = "nr", targetNamespace = "")
        int nr
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEThread
     */
    @WebResult(name = "thread", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetThreadList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadList")
    @WebMethod(operationName = "J2EEGetThreadList")
    @ResponseWrapper(localName = "J2EEGetThreadListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadListResponse")
    public ArrayOfJ2EEThread j2EEGetThreadList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEThread2
     */
    @WebResult(name = "thread", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetThreadList2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadList2")
    @WebMethod(operationName = "J2EEGetThreadList2")
    @ResponseWrapper(localName = "J2EEGetThreadList2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadList2Response")
    public ArrayOfJ2EEThread2 j2EEGetThreadList2();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EESession
     */
    @WebResult(name = "session", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetSessionList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetSessionList")
    @WebMethod(operationName = "J2EEGetSessionList")
    @ResponseWrapper(localName = "J2EEGetSessionListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetSessionListResponse")
    public ArrayOfJ2EESession j2EEGetSessionList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEWebSession
     */
    @WebResult(name = "session", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetWebSessionList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetWebSessionList")
    @WebMethod(operationName = "J2EEGetWebSessionList")
    @ResponseWrapper(localName = "J2EEGetWebSessionListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetWebSessionListResponse")
    public ArrayOfJ2EEWebSession j2EEGetWebSessionList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEWebSession2
     */
    @WebResult(name = "session", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetWebSessionList2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetWebSessionList2")
    @WebMethod(operationName = "J2EEGetWebSessionList2")
    @ResponseWrapper(localName = "J2EEGetWebSessionList2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetWebSessionList2Response")
    public ArrayOfJ2EEWebSession2 j2EEGetWebSessionList2();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EECache
     */
    @WebResult(name = "cache", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetCacheStatistic", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetCacheStatistic")
    @WebMethod(operationName = "J2EEGetCacheStatistic")
    @ResponseWrapper(localName = "J2EEGetCacheStatisticResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetCacheStatisticResponse")
    public ArrayOfJ2EECache j2EEGetCacheStatistic();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EECache2
     */
    @WebResult(name = "cache", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetCacheStatistic2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetCacheStatistic2")
    @WebMethod(operationName = "J2EEGetCacheStatistic2")
    @ResponseWrapper(localName = "J2EEGetCacheStatistic2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetCacheStatistic2Response")
    public ArrayOfJ2EECache2 j2EEGetCacheStatistic2();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEApplicationAlias
     */
    @WebResult(name = "alias", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetApplicationAliasList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetApplicationAliasList")
    @WebMethod(operationName = "J2EEGetApplicationAliasList")
    @ResponseWrapper(localName = "J2EEGetApplicationAliasListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetApplicationAliasListResponse")
    public ArrayOfJ2EEApplicationAlias j2EEGetApplicationAliasList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfGCInfo
     */
    @WebResult(name = "gc", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetVMGCHistory", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMGCHistory")
    @WebMethod(operationName = "J2EEGetVMGCHistory")
    @ResponseWrapper(localName = "J2EEGetVMGCHistoryResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMGCHistoryResponse")
    public ArrayOfGCInfo j2EEGetVMGCHistory();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfGCInfo2
     */
    @WebResult(name = "gc", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetVMGCHistory2", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMGCHistory2")
    @WebMethod(operationName = "J2EEGetVMGCHistory2")
    @ResponseWrapper(localName = "J2EEGetVMGCHistory2Response", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMGCHistory2Response")
    public ArrayOfGCInfo2 j2EEGetVMGCHistory2();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfHeapInfo
     */
    @WebResult(name = "heap", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetVMHeapInfo", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMHeapInfo")
    @WebMethod(operationName = "J2EEGetVMHeapInfo")
    @ResponseWrapper(localName = "J2EEGetVMHeapInfoResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetVMHeapInfoResponse")
    public ArrayOfHeapInfo j2EEGetVMHeapInfo();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEEJBSession
     */
    @WebResult(name = "ejbsession", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetEJBSessionList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetEJBSessionList")
    @WebMethod(operationName = "J2EEGetEJBSessionList")
    @ResponseWrapper(localName = "J2EEGetEJBSessionListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetEJBSessionListResponse")
    public ArrayOfJ2EEEJBSession j2EEGetEJBSessionList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EERemoteObject
     */
    @WebResult(name = "remoteobject", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetRemoteObjectList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetRemoteObjectList")
    @WebMethod(operationName = "J2EEGetRemoteObjectList")
    @ResponseWrapper(localName = "J2EEGetRemoteObjectListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetRemoteObjectListResponse")
    public ArrayOfJ2EERemoteObject j2EEGetRemoteObjectList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEClusterMsg
     */
    @WebResult(name = "msg", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetClusterMsgList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetClusterMsgList")
    @WebMethod(operationName = "J2EEGetClusterMsgList")
    @ResponseWrapper(localName = "J2EEGetClusterMsgListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetClusterMsgListResponse")
    public ArrayOfJ2EEClusterMsg j2EEGetClusterMsgList();

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EESharedTableInfo
     */
    @WebResult(name = "jsf", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetSharedTableInfo", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetSharedTableInfo")
    @WebMethod(operationName = "J2EEGetSharedTableInfo")
    @ResponseWrapper(localName = "J2EEGetSharedTableInfoResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetSharedTableInfoResponse")
    public ArrayOfJ2EESharedTableInfo j2EEGetSharedTableInfo();

    /**
     * @param processname
     * @param flags
     * @param client
     * @param key
     * @param port
     */
    @RequestWrapper(localName = "J2EEEnableDbgSession", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEEnableDbgSession")
    @WebMethod(operationName = "J2EEEnableDbgSession")
    @ResponseWrapper(localName = "J2EEEnableDbgSessionResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEEnableDbgSessionResponse")
    public void j2EEEnableDbgSession(
        @WebParam(name = "processname", targetNamespace = "")
        java.lang.String processname,
        @WebParam(name = "flags", targetNamespace = "")
        java.lang.String flags,
        @WebParam(name = "client", targetNamespace = "")
        java.lang.String client,
        @WebParam(name = "key", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> key,
        @WebParam(name = "port", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> port
    );

    /**
     * @param key
     */
    @RequestWrapper(localName = "J2EEDisableDbgSession", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEDisableDbgSession")
    @WebMethod(operationName = "J2EEDisableDbgSession")
    @ResponseWrapper(localName = "J2EEDisableDbgSessionResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEDisableDbgSessionResponse")
    public void j2EEDisableDbgSession(
        @WebParam(name = "key", targetNamespace = "")
        java.lang.String key
    );

    /**
     * @param index
     * @param name
     * @param lines
     */
    @RequestWrapper(localName = "J2EEGetThreadCallStack", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadCallStack")
    @WebMethod(operationName = "J2EEGetThreadCallStack")
    @ResponseWrapper(localName = "J2EEGetThreadCallStackResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadCallStackResponse")
    public void j2EEGetThreadCallStack(
        @WebParam(name = "index", targetNamespace = "")
        int index,
        @WebParam(name = "name", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> name,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * @param index
     * @param name
     * @param lines
     */
    @RequestWrapper(localName = "J2EEGetThreadTaskStack", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadTaskStack")
    @WebMethod(operationName = "J2EEGetThreadTaskStack")
    @ResponseWrapper(localName = "J2EEGetThreadTaskStackResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetThreadTaskStackResponse")
    public void j2EEGetThreadTaskStack(
        @WebParam(name = "index", targetNamespace = "")
        int index,
        @WebParam(name = "name", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.String> name,
        @WebParam(name = "lines", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<ArrayOfString> lines
    );

    /**
     * @return returns com.sap.hdb.sl.lib.sapcontrol.ArrayOfJ2EEComponentInfo
     */
    @WebResult(name = "component", targetNamespace = "")
    @RequestWrapper(localName = "J2EEGetComponentList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetComponentList")
    @WebMethod(operationName = "J2EEGetComponentList")
    @ResponseWrapper(localName = "J2EEGetComponentListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEGetComponentListResponse")
    public ArrayOfJ2EEComponentInfo j2EEGetComponentList();

    /**
     * @param processName
     * @param operation
     * @param componentType
     * @param componentNames
     */
    @RequestWrapper(localName = "J2EEControlComponents", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlComponents")
    @WebMethod(operationName = "J2EEControlComponents")
    @ResponseWrapper(localName = "J2EEControlComponentsResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.J2EEControlComponentsResponse")
    public void j2EEControlComponents(
        @WebParam(name = "processName", targetNamespace = "")
        java.lang.String processName,
        @WebParam(name = "operation", targetNamespace = "")
        java.lang.String operation,
        @WebParam(name = "componentType", targetNamespace = "")
        java.lang.String componentType,
        @WebParam(name = "componentNames", targetNamespace = "")
        java.lang.String componentNames
    );

    /**
     * Returns the information about ICM threads.
     */
    @WebResult(name = "thread", targetNamespace = "")
    @RequestWrapper(localName = "ICMGetThreadList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetThreadList")
    @WebMethod(operationName = "ICMGetThreadList")
    @ResponseWrapper(localName = "ICMGetThreadListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetThreadListResponse")
    public ArrayOfICMThread icmGetThreadList();

    /**
     * Returns the information about ICM connections.
     */
    @WebResult(name = "connection", targetNamespace = "")
    @RequestWrapper(localName = "ICMGetConnectionList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetConnectionList")
    @WebMethod(operationName = "ICMGetConnectionList")
    @ResponseWrapper(localName = "ICMGetConnectionListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetConnectionListResponse")
    public ArrayOfICMConnection icmGetConnectionList();

    /**
     * Returns the information about ICM cache.
     */
    @WebResult(name = "entry", targetNamespace = "")
    @RequestWrapper(localName = "ICMGetCacheEntries", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetCacheEntries")
    @WebMethod(operationName = "ICMGetCacheEntries")
    @ResponseWrapper(localName = "ICMGetCacheEntriesResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetCacheEntriesResponse")
    public ArrayOfICMCacheEntry icmGetCacheEntries();

    /**
     * Returns the information about ICM proxy connections.
     */
    @WebResult(name = "connection", targetNamespace = "")
    @RequestWrapper(localName = "ICMGetProxyConnectionList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetProxyConnectionList")
    @WebMethod(operationName = "ICMGetProxyConnectionList")
    @ResponseWrapper(localName = "ICMGetProxyConnectionListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.ICMGetProxyConnectionListResponse")
    public ArrayOfICMProxyConnection icmGetProxyConnectionList();

    /**
     * Returns the information about web dispatcher servers.
     */
    @WebResult(name = "server", targetNamespace = "")
    @RequestWrapper(localName = "WebDispGetServerList", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.WebDispGetServerList")
    @WebMethod(operationName = "WebDispGetServerList")
    @ResponseWrapper(localName = "WebDispGetServerListResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.WebDispGetServerListResponse")
    public ArrayOfWebDispServer webDispGetServerList();

    /**
     * Returns a list of all current lock entries.
     */
    @WebResult(name = "lock", targetNamespace = "")
    @RequestWrapper(localName = "EnqGetLockTable", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqGetLockTable")
    @WebMethod(operationName = "EnqGetLockTable")
    @ResponseWrapper(localName = "EnqGetLockTableResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqGetLockTableResponse")
    public ArrayOfEnqLock  enqGetLockTable();

    /**
     * Remove lock entries from enqueue service.
     */
    @RequestWrapper(localName = "EnqRemoveLocks", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqRemoveLocks")
    @WebMethod(operationName = "EnqRemoveLocks")
    @ResponseWrapper(localName = "EnqRemoveLocksResponse", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqRemoveLocksResponse")
    public void enqRemoveLocks(
        @WebParam(name = "lock", targetNamespace = "")
        com.sap.hdb.sl.lib.sapcontrol.ArrayOfEnqLock lock
    );

    /**
     * Returns statistics about the enqueue service.
     */
    @RequestWrapper(localName = "EnqGetStatistic", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqGetStatistic")
    @WebMethod(operationName = "EnqGetStatistic")
    @ResponseWrapper(localName = "EnqStatistic", targetNamespace = "urn:SAPControl", className = "com.sap.hdb.sl.lib.sapcontrol.EnqStatistic")
    public void enqGetStatistic(
        @WebParam(name = "owner-now", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> ownerNow,
        @WebParam(name = "owner-high", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> ownerHigh,
        @WebParam(name = "owner-max", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> ownerMax,
        @WebParam(name = "owner-state", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<com.sap.hdb.sl.lib.sapcontrol.STATECOLOR> ownerState,
        @WebParam(name = "arguments-now", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> argumentsNow,
        @WebParam(name = "arguments-high", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> argumentsHigh,
        @WebParam(name = "arguments-max", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> argumentsMax,
        @WebParam(name = "arguments-state", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<com.sap.hdb.sl.lib.sapcontrol.STATECOLOR> argumentsState,
        @WebParam(name = "locks-now", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> locksNow,
        @WebParam(name = "locks-high", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> locksHigh,
        @WebParam(name = "locks-max", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Integer> locksMax,
        @WebParam(name = "locks-state", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<com.sap.hdb.sl.lib.sapcontrol.STATECOLOR> locksState,
        @WebParam(name = "enqueue-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> enqueueRequests,
        @WebParam(name = "enqueue-rejects", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> enqueueRejects,
        @WebParam(name = "enqueue-errors", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> enqueueErrors,
        @WebParam(name = "dequeue-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> dequeueRequests,
        @WebParam(name = "dequeue-errors", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> dequeueErrors,
        @WebParam(name = "dequeue-all-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> dequeueAllRequests,
        @WebParam(name = "cleanup-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> cleanupRequests,
        @WebParam(name = "backup-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> backupRequests,
        @WebParam(name = "reporting-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> reportingRequests,
        @WebParam(name = "compress-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> compressRequests,
        @WebParam(name = "verify-requests", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Long> verifyRequests,
        @WebParam(name = "lock-time", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Double> lockTime,
        @WebParam(name = "lock-wait-time", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Double> lockWaitTime,
        @WebParam(name = "server-time", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<java.lang.Double> serverTime,
        @WebParam(name = "replication-state", targetNamespace = "", mode = WebParam.Mode.OUT)
        javax.xml.ws.Holder<com.sap.hdb.sl.lib.sapcontrol.STATECOLOR> replicationState
    );
}
