/*
 * Declares to JAXB the child elements that appear wrapped in JAXBElement, tying each element name
 * to a value type and to the class it belongs to. Each private QName constant names one element,
 * and the matching create method, annotated with @XmlElementDecl, builds a JAXBElement from that
 * same QName, a value class and a scope class. JAXB reads these annotations when it builds a
 * context covering the package, and then matches each element by its local name within the
 * enclosing class. The create methods serve code that fills such a field by hand, such as a caller
 * of InstanceVersionInfo.setVersionInfo. The QName constants are the only state, and none of them
 * change after class loading.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the package (named by @XmlSeeAlso on SAPControlPortType). JAXB needs one element
 * declaration here for every JAXBElement field bound with @XmlElementRef in this package,
 * otherwise the context for the port cannot be built; each is scoped to the class holding the
 * field. The elements are unqualified (empty namespace), like the operation parameters.
 * A JAXBElement built here with a null value is sent as nil; a null field is left out.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The Alert names keep their schema capitals (Object, Attribute, Description, Time, Tid, Aid),
     * while most other names are lower case. A local part must match the XML exactly; a case
     * difference leaves the element unmatched, so it is skipped and the field stays null.
     */
    private final static QName _AlertObject_QNAME = new QName("", "Object");
    private final static QName _AlertAttribute_QNAME = new QName("", "Attribute");
    private final static QName _AlertDescription_QNAME = new QName("", "Description");
    private final static QName _AlertTime_QNAME = new QName("", "Time");
    private final static QName _AlertTid_QNAME = new QName("", "Tid");
    private final static QName _AlertAid_QNAME = new QName("", "Aid");
    /**
     * The lower-case "host" element, declared below with Bootstrap as its scope.
     */
    private final static QName _BootstrapHost_QNAME = new QName("", "host");
    private final static QName _ConfigureLogFileListLogfiles_QNAME = new QName("", "logfiles");
    /**
     * Several constants hold an equal QName ("filename" appears five times). Each declaration
     * still has its own constant, because JAXB separates them by scope rather than by name: a
     * filename element inside DirEntry resolves to the DirEntry declaration, and one inside
     * LogFile resolves to the LogFile one.
     */
    private final static QName _CreateSnapshotResponseFilename_QNAME = new QName("", "filename");
    private final static QName _DeleteSnapshotsSnapshots_QNAME = new QName("", "snapshots");
    private final static QName _DirEntryFilename_QNAME = new QName("", "filename");
    private final static QName _DirEntryModtime_QNAME = new QName("", "modtime");
    /**
     * This element carries an array type rather than a string. The whole ArrayOfEnqLock is the
     * element's value.
     */
    private final static QName _EnqGetLockTableResponseLock_QNAME = new QName("", "lock");
    private final static QName _GCInfoProcessname_QNAME = new QName("", "processname");
    private final static QName _GCInfoType_QNAME = new QName("", "type");
    private final static QName _GCInfoReason_QNAME = new QName("", "reason");
    private final static QName _GCInfoStartTime_QNAME = new QName("", "startTime");
    /**
     * RootTid starts with a capital letter, unlike the other request parameters, so it must be
     * written exactly this way.
     */
    private final static QName _GetAlertsRootTid_QNAME = new QName("", "RootTid");
    private final static QName _GetEnvironmentResponseEnv_QNAME = new QName("", "env");
    private final static QName _GetLogFileListResponseLogfiles_QNAME = new QName("", "logfiles");
    /**
     * "key" appears in two response scopes (GetNetworkIdResponse and
     * J2EEEnableDbgSessionResponse), each with its own constant and declaration.
     */
    private final static QName _GetNetworkIdResponseKey_QNAME = new QName("", "key");
    private final static QName _GetProcessParameterProcesstype_QNAME = new QName("", "processtype");
    private final static QName _GetStartProfileResponseName_QNAME = new QName("", "name");
    private final static QName _GetTraceFileResponseName_QNAME = new QName("", "name");
    /**
     * The ICMThread names, including id and status, are all declared with String values further
     * down.
     */
    private final static QName _ICMThreadName_QNAME = new QName("", "name");
    private final static QName _ICMThreadId_QNAME = new QName("", "id");
    private final static QName _ICMThreadStatus_QNAME = new QName("", "status");
    private final static QName _ICMThreadRequesttype_QNAME = new QName("", "requesttype");
    /**
     * "runlevel" is used by four scopes: InstanceStart, RestartInstance, Start and StartSystem.
     */
    private final static QName _InstanceStartRunlevel_QNAME = new QName("", "runlevel");
    private final static QName _InstanceVersionInfoVersionInfo_QNAME = new QName("", "VersionInfo");
    private final static QName _J2EECacheCachename_QNAME = new QName("", "cachename");
    private final static QName _J2EECacheProcessname_QNAME = new QName("", "processname");
    private final static QName _J2EECacheType_QNAME = new QName("", "type");
    private final static QName _J2EECacheUpdateTime_QNAME = new QName("", "updateTime");
    /**
     * processName is written in camel case here, while GCInfo, J2EECache and the other scopes use
     * the all-lower "processname". The two spellings are different elements.
     */
    private final static QName _J2EEControlComponentsProcessName_QNAME = new QName("", "processName");
    private final static QName _J2EEControlComponentsOperation_QNAME = new QName("", "operation");
    private final static QName _J2EEControlComponentsComponentType_QNAME = new QName("", "componentType");
    private final static QName _J2EEControlComponentsComponentNames_QNAME = new QName("", "componentNames");
    private final static QName _J2EEEnableDbgSessionProcessname_QNAME = new QName("", "processname");
    private final static QName _J2EEEnableDbgSessionFlags_QNAME = new QName("", "flags");
    private final static QName _J2EEEnableDbgSessionResponseKey_QNAME = new QName("", "key");
    /**
     * The list element of J2EEGetProcessListResponse, whose value is an ArrayOfJ2EEProcess.
     */
    private final static QName _J2EEGetProcessListResponseProcess_QNAME = new QName("", "process");
    private final static QName _J2EEWebSession2Processname_QNAME = new QName("", "processname");
    private final static QName _J2EEWebSession2StartTime_QNAME = new QName("", "startTime");
    private final static QName _J2EEWebSession2UpdateTime_QNAME = new QName("", "updateTime");
    private final static QName _J2EEWebSession2State_QNAME = new QName("", "state");
    private final static QName _J2EEWebSession2BackingStore_QNAME = new QName("", "backingStore");
    private final static QName _J2EEWebSession2User_QNAME = new QName("", "user");
    /**
     * AppName starts with a capital letter, unlike the six other J2EEWebSession2 names beside it.
     */
    private final static QName _J2EEWebSession2AppName_QNAME = new QName("", "AppName");
    private final static QName _ListSnapshotsResponseSnapshots_QNAME = new QName("", "snapshots");
    private final static QName _LogFileFilename_QNAME = new QName("", "filename");
    private final static QName _LogFileModtime_QNAME = new QName("", "modtime");
    private final static QName _LogFileFormat_QNAME = new QName("", "format");
    /**
     * The only element of OSExecute that is declared here.
     */
    private final static QName _OSExecuteProtocolfile_QNAME = new QName("", "protocolfile");
    private final static QName _ReadDeveloperTraceResponseName_QNAME = new QName("", "name");
    /**
     * filter, language and statecookie are the three optional ReadLogFile parameters declared in
     * this registry.
     */
    private final static QName _ReadLogFileFilter_QNAME = new QName("", "filter");
    private final static QName _ReadLogFileLanguage_QNAME = new QName("", "language");
    private final static QName _ReadLogFileStatecookie_QNAME = new QName("", "statecookie");
    private final static QName _ReadSnapshotFilename_QNAME = new QName("", "filename");
    /**
     * The only declaration with a binary value; its create method takes a byte array.
     */
    private final static QName _ReadSnapshotResponseSnapshot_QNAME = new QName("", "snapshot");
    private final static QName _RequestLogonFileResponseFilename_QNAME = new QName("", "filename");
    private final static QName _RestartInstanceRunlevel_QNAME = new QName("", "runlevel");
    private final static QName _SetProcessParameter2Processtype_QNAME = new QName("", "processtype");
    private final static QName _SetProfileParameterName_QNAME = new QName("", "name");
    /**
     * "value" and "values" are separate elements of SetProfileParameter: a single string and an
     * ArrayOfString.
     */
    private final static QName _SetProfileParameterValue_QNAME = new QName("", "value");
    private final static QName _SetProfileParameterValues_QNAME = new QName("", "values");
    private final static QName _SnapshotInfoFilename_QNAME = new QName("", "filename");
    private final static QName _SnapshotInfoModtime_QNAME = new QName("", "modtime");
    private final static QName _SnapshotInfoDescription_QNAME = new QName("", "description");
    private final static QName _StartRunlevel_QNAME = new QName("", "runlevel");
    /**
     * prioritylevel is declared only for StartSystem, next to its runlevel.
     */
    private final static QName _StartSystemPrioritylevel_QNAME = new QName("", "prioritylevel");
    private final static QName _StartSystemRunlevel_QNAME = new QName("", "runlevel");
    private final static QName _SubProfileParameterName_QNAME = new QName("", "name");
    private final static QName _SubProfileParameterDescription_QNAME = new QName("", "description");
    private final static QName _SubProfileParameterUnit_QNAME = new QName("", "unit");
    /**
     * The last constant. It names the server list of WebDispGetServerListResponse, whose value is
     * an ArrayOfWebDispServer.
     */
    private final static QName _WebDispGetServerListResponseServer_QNAME = new QName("", "server");

    /**
     * JAXB instantiates the registry through this public no-argument constructor, so it must keep
     * taking no parameters.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method passes the QName, the value class, the scope class and the value, in that
     * order. For example, createAlertObject("x") gives an element that marshals as
     * <Object>x</Object>, with no namespace, when it is held by an Alert. The value class must
     * agree with the method's parameter type.
     */
    @XmlElementDecl(namespace = "", name = "Object", scope = Alert.class)
    public JAXBElement<String> createAlertObject(String value) {
        return new JAXBElement<String>(_AlertObject_QNAME, String.class, Alert.class, value);
    }

    /**
     * Same pattern as createAlertObject. Only the QName constant differs.
     */
    @XmlElementDecl(namespace = "", name = "Attribute", scope = Alert.class)
    public JAXBElement<String> createAlertAttribute(String value) {
        return new JAXBElement<String>(_AlertAttribute_QNAME, String.class, Alert.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Description", scope = Alert.class)
    public JAXBElement<String> createAlertDescription(String value) {
        return new JAXBElement<String>(_AlertDescription_QNAME, String.class, Alert.class, value);
    }

    /**
     * Time is a String element, so its text passes through as sent and no date conversion takes
     * place.
     */
    @XmlElementDecl(namespace = "", name = "Time", scope = Alert.class)
    public JAXBElement<String> createAlertTime(String value) {
        return new JAXBElement<String>(_AlertTime_QNAME, String.class, Alert.class, value);
    }

    /**
     * Tid and Aid are also plain String values. Their text is not parsed as a number.
     */
    @XmlElementDecl(namespace = "", name = "Tid", scope = Alert.class)
    public JAXBElement<String> createAlertTid(String value) {
        return new JAXBElement<String>(_AlertTid_QNAME, String.class, Alert.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Aid", scope = Alert.class)
    public JAXBElement<String> createAlertAid(String value) {
        return new JAXBElement<String>(_AlertAid_QNAME, String.class, Alert.class, value);
    }

    /**
     * Builds the host element in Bootstrap scope. A null argument yields an element whose isNil()
     * is true.
     */
    @XmlElementDecl(namespace = "", name = "host", scope = Bootstrap.class)
    public JAXBElement<String> createBootstrapHost(String value) {
        return new JAXBElement<String>(_BootstrapHost_QNAME, String.class, Bootstrap.class, value);
    }

    /**
     * The value is an ArrayOfString. An empty ArrayOfString marshals as an empty logfiles element
     * with no item children, while a null value gives a nil element, so the two cases differ on
     * the wire.
     */
    @XmlElementDecl(namespace = "", name = "logfiles", scope = ConfigureLogFileList.class)
    public JAXBElement<ArrayOfString> createConfigureLogFileListLogfiles(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_ConfigureLogFileListLogfiles_QNAME, ArrayOfString.class, ConfigureLogFileList.class, value);
    }

    /**
     * A response-side declaration. When reading, JAXB builds the JAXBElement from the declaration
     * itself, so this method matters mostly to code that builds responses, such as tests.
     */
    @XmlElementDecl(namespace = "", name = "filename", scope = CreateSnapshotResponse.class)
    public JAXBElement<String> createCreateSnapshotResponseFilename(String value) {
        return new JAXBElement<String>(_CreateSnapshotResponseFilename_QNAME, String.class, CreateSnapshotResponse.class, value);
    }

    @XmlElementDecl(namespace = "", name = "snapshots", scope = DeleteSnapshots.class)
    public JAXBElement<ArrayOfString> createDeleteSnapshotsSnapshots(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_DeleteSnapshotsSnapshots_QNAME, ArrayOfString.class, DeleteSnapshots.class, value);
    }

    /**
     * DirEntry pairs filename with modtime (next method). Both are Strings, and neither is parsed.
     */
    @XmlElementDecl(namespace = "", name = "filename", scope = DirEntry.class)
    public JAXBElement<String> createDirEntryFilename(String value) {
        return new JAXBElement<String>(_DirEntryFilename_QNAME, String.class, DirEntry.class, value);
    }

    @XmlElementDecl(namespace = "", name = "modtime", scope = DirEntry.class)
    public JAXBElement<String> createDirEntryModtime(String value) {
        return new JAXBElement<String>(_DirEntryModtime_QNAME, String.class, DirEntry.class, value);
    }

    /**
     * Wraps a whole ArrayOfEnqLock as the element value, in the same way that logfiles wraps an
     * ArrayOfString.
     */
    @XmlElementDecl(namespace = "", name = "lock", scope = EnqGetLockTableResponse.class)
    public JAXBElement<ArrayOfEnqLock> createEnqGetLockTableResponseLock(ArrayOfEnqLock value) {
        return new JAXBElement<ArrayOfEnqLock>(_EnqGetLockTableResponseLock_QNAME, ArrayOfEnqLock.class, EnqGetLockTableResponse.class, value);
    }

    /**
     * The first of the four GCInfo declarations (processname, type, reason, startTime). All of
     * them take String values.
     */
    @XmlElementDecl(namespace = "", name = "processname", scope = GCInfo.class)
    public JAXBElement<String> createGCInfoProcessname(String value) {
        return new JAXBElement<String>(_GCInfoProcessname_QNAME, String.class, GCInfo.class, value);
    }

    @XmlElementDecl(namespace = "", name = "type", scope = GCInfo.class)
    public JAXBElement<String> createGCInfoType(String value) {
        return new JAXBElement<String>(_GCInfoType_QNAME, String.class, GCInfo.class, value);
    }

    @XmlElementDecl(namespace = "", name = "reason", scope = GCInfo.class)
    public JAXBElement<String> createGCInfoReason(String value) {
        return new JAXBElement<String>(_GCInfoReason_QNAME, String.class, GCInfo.class, value);
    }

    /**
     * startTime stays text here; no time type is bound.
     */
    @XmlElementDecl(namespace = "", name = "startTime", scope = GCInfo.class)
    public JAXBElement<String> createGCInfoStartTime(String value) {
        return new JAXBElement<String>(_GCInfoStartTime_QNAME, String.class, GCInfo.class, value);
    }

    /**
     * Used when filling a GetAlerts request. The capitalised RootTid name comes from its QName
     * constant, not from the method name.
     */
    @XmlElementDecl(namespace = "", name = "RootTid", scope = GetAlerts.class)
    public JAXBElement<String> createGetAlertsRootTid(String value) {
        return new JAXBElement<String>(_GetAlertsRootTid_QNAME, String.class, GetAlerts.class, value);
    }

    /**
     * The env list of GetEnvironmentResponse is an ArrayOfString. Its item entries may be nil, as
     * ArrayOfString allows.
     */
    @XmlElementDecl(namespace = "", name = "env", scope = GetEnvironmentResponse.class)
    public JAXBElement<ArrayOfString> createGetEnvironmentResponseEnv(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_GetEnvironmentResponseEnv_QNAME, ArrayOfString.class, GetEnvironmentResponse.class, value);
    }

    @XmlElementDecl(namespace = "", name = "logfiles", scope = GetLogFileListResponse.class)
    public JAXBElement<ArrayOfString> createGetLogFileListResponseLogfiles(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_GetLogFileListResponseLogfiles_QNAME, ArrayOfString.class, GetLogFileListResponse.class, value);
    }

    /**
     * Shares the local name "key" with J2EEEnableDbgSessionResponse but has its own scope, so each
     * response reads its own element.
     */
    @XmlElementDecl(namespace = "", name = "key", scope = GetNetworkIdResponse.class)
    public JAXBElement<String> createGetNetworkIdResponseKey(String value) {
        return new JAXBElement<String>(_GetNetworkIdResponseKey_QNAME, String.class, GetNetworkIdResponse.class, value);
    }

    /**
     * The processtype declared here belongs to GetProcessParameter. SetProcessParameter2 has a
     * separate declaration further down.
     */
    @XmlElementDecl(namespace = "", name = "processtype", scope = GetProcessParameter.class)
    public JAXBElement<String> createGetProcessParameterProcesstype(String value) {
        return new JAXBElement<String>(_GetProcessParameterProcesstype_QNAME, String.class, GetProcessParameter.class, value);
    }

    /**
     * The "name" element is declared for the GetStartProfileResponse and GetTraceFileResponse
     * scopes. Each scope keeps its own constant.
     */
    @XmlElementDecl(namespace = "", name = "name", scope = GetStartProfileResponse.class)
    public JAXBElement<String> createGetStartProfileResponseName(String value) {
        return new JAXBElement<String>(_GetStartProfileResponseName_QNAME, String.class, GetStartProfileResponse.class, value);
    }

    @XmlElementDecl(namespace = "", name = "name", scope = GetTraceFileResponse.class)
    public JAXBElement<String> createGetTraceFileResponseName(String value) {
        return new JAXBElement<String>(_GetTraceFileResponseName_QNAME, String.class, GetTraceFileResponse.class, value);
    }

    @XmlElementDecl(namespace = "", name = "name", scope = ICMThread.class)
    public JAXBElement<String> createICMThreadName(String value) {
        return new JAXBElement<String>(_ICMThreadName_QNAME, String.class, ICMThread.class, value);
    }

    /**
     * The ICMThread id is a String element, so a numeric-looking id is kept as text.
     */
    @XmlElementDecl(namespace = "", name = "id", scope = ICMThread.class)
    public JAXBElement<String> createICMThreadId(String value) {
        return new JAXBElement<String>(_ICMThreadId_QNAME, String.class, ICMThread.class, value);
    }

    @XmlElementDecl(namespace = "", name = "status", scope = ICMThread.class)
    public JAXBElement<String> createICMThreadStatus(String value) {
        return new JAXBElement<String>(_ICMThreadStatus_QNAME, String.class, ICMThread.class, value);
    }

    @XmlElementDecl(namespace = "", name = "requesttype", scope = ICMThread.class)
    public JAXBElement<String> createICMThreadRequesttype(String value) {
        return new JAXBElement<String>(_ICMThreadRequesttype_QNAME, String.class, ICMThread.class, value);
    }

    /**
     * runlevel is sent as text. This method does not check its range or format.
     */
    @XmlElementDecl(namespace = "", name = "runlevel", scope = InstanceStart.class)
    public JAXBElement<String> createInstanceStartRunlevel(String value) {
        return new JAXBElement<String>(_InstanceStartRunlevel_QNAME, String.class, InstanceStart.class, value);
    }

    /**
     * Build the VersionInfo element for InstanceVersionInfo.setVersionInfo with this method. With
     * a null argument, the element's getValue() returns null and isNil() returns true, so it is
     * sent as nil rather than left out.
     */
    @XmlElementDecl(namespace = "", name = "VersionInfo", scope = InstanceVersionInfo.class)
    public JAXBElement<String> createInstanceVersionInfoVersionInfo(String value) {
        return new JAXBElement<String>(_InstanceVersionInfoVersionInfo_QNAME, String.class, InstanceVersionInfo.class, value);
    }

    /**
     * The first of four J2EECache declarations. Its processname and type use the same local names
     * as GCInfo's but a different scope.
     */
    @XmlElementDecl(namespace = "", name = "cachename", scope = J2EECache.class)
    public JAXBElement<String> createJ2EECacheCachename(String value) {
        return new JAXBElement<String>(_J2EECacheCachename_QNAME, String.class, J2EECache.class, value);
    }

    @XmlElementDecl(namespace = "", name = "processname", scope = J2EECache.class)
    public JAXBElement<String> createJ2EECacheProcessname(String value) {
        return new JAXBElement<String>(_J2EECacheProcessname_QNAME, String.class, J2EECache.class, value);
    }

    @XmlElementDecl(namespace = "", name = "type", scope = J2EECache.class)
    public JAXBElement<String> createJ2EECacheType(String value) {
        return new JAXBElement<String>(_J2EECacheType_QNAME, String.class, J2EECache.class, value);
    }

    @XmlElementDecl(namespace = "", name = "updateTime", scope = J2EECache.class)
    public JAXBElement<String> createJ2EECacheUpdateTime(String value) {
        return new JAXBElement<String>(_J2EECacheUpdateTime_QNAME, String.class, J2EECache.class, value);
    }

    /**
     * One of the four J2EEControlComponents parameters, each a single String element.
     */
    @XmlElementDecl(namespace = "", name = "processName", scope = J2EEControlComponents.class)
    public JAXBElement<String> createJ2EEControlComponentsProcessName(String value) {
        return new JAXBElement<String>(_J2EEControlComponentsProcessName_QNAME, String.class, J2EEControlComponents.class, value);
    }

    @XmlElementDecl(namespace = "", name = "operation", scope = J2EEControlComponents.class)
    public JAXBElement<String> createJ2EEControlComponentsOperation(String value) {
        return new JAXBElement<String>(_J2EEControlComponentsOperation_QNAME, String.class, J2EEControlComponents.class, value);
    }

    @XmlElementDecl(namespace = "", name = "componentType", scope = J2EEControlComponents.class)
    public JAXBElement<String> createJ2EEControlComponentsComponentType(String value) {
        return new JAXBElement<String>(_J2EEControlComponentsComponentType_QNAME, String.class, J2EEControlComponents.class, value);
    }

    /**
     * componentNames is one String rather than an array, so several names go into a single text
     * value. This code does not define how they are separated.
     */
    @XmlElementDecl(namespace = "", name = "componentNames", scope = J2EEControlComponents.class)
    public JAXBElement<String> createJ2EEControlComponentsComponentNames(String value) {
        return new JAXBElement<String>(_J2EEControlComponentsComponentNames_QNAME, String.class, J2EEControlComponents.class, value);
    }

    @XmlElementDecl(namespace = "", name = "processname", scope = J2EEEnableDbgSession.class)
    public JAXBElement<String> createJ2EEEnableDbgSessionProcessname(String value) {
        return new JAXBElement<String>(_J2EEEnableDbgSessionProcessname_QNAME, String.class, J2EEEnableDbgSession.class, value);
    }

    @XmlElementDecl(namespace = "", name = "flags", scope = J2EEEnableDbgSession.class)
    public JAXBElement<String> createJ2EEEnableDbgSessionFlags(String value) {
        return new JAXBElement<String>(_J2EEEnableDbgSessionFlags_QNAME, String.class, J2EEEnableDbgSession.class, value);
    }

    /**
     * The response-side "key" of J2EEEnableDbgSessionResponse, separate from the
     * GetNetworkIdResponse key through its scope.
     */
    @XmlElementDecl(namespace = "", name = "key", scope = J2EEEnableDbgSessionResponse.class)
    public JAXBElement<String> createJ2EEEnableDbgSessionResponseKey(String value) {
        return new JAXBElement<String>(_J2EEEnableDbgSessionResponseKey_QNAME, String.class, J2EEEnableDbgSessionResponse.class, value);
    }

    /**
     * The value type is ArrayOfJ2EEProcess. J2EEProcess itself binds no child elements, so any
     * content sent inside an entry is skipped.
     */
    @XmlElementDecl(namespace = "", name = "process", scope = J2EEGetProcessListResponse.class)
    public JAXBElement<ArrayOfJ2EEProcess> createJ2EEGetProcessListResponseProcess(ArrayOfJ2EEProcess value) {
        return new JAXBElement<ArrayOfJ2EEProcess>(_J2EEGetProcessListResponseProcess_QNAME, ArrayOfJ2EEProcess.class, J2EEGetProcessListResponse.class, value);
    }

    /**
     * The first of the seven J2EEWebSession2 declarations, all of them with String values.
     */
    @XmlElementDecl(namespace = "", name = "processname", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2Processname(String value) {
        return new JAXBElement<String>(_J2EEWebSession2Processname_QNAME, String.class, J2EEWebSession2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "startTime", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2StartTime(String value) {
        return new JAXBElement<String>(_J2EEWebSession2StartTime_QNAME, String.class, J2EEWebSession2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "updateTime", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2UpdateTime(String value) {
        return new JAXBElement<String>(_J2EEWebSession2UpdateTime_QNAME, String.class, J2EEWebSession2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "state", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2State(String value) {
        return new JAXBElement<String>(_J2EEWebSession2State_QNAME, String.class, J2EEWebSession2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "backingStore", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2BackingStore(String value) {
        return new JAXBElement<String>(_J2EEWebSession2BackingStore_QNAME, String.class, J2EEWebSession2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "user", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2User(String value) {
        return new JAXBElement<String>(_J2EEWebSession2User_QNAME, String.class, J2EEWebSession2.class, value);
    }

    /**
     * Uses the capitalised AppName constant. A lower-case appname element from a server would not
     * match it.
     */
    @XmlElementDecl(namespace = "", name = "AppName", scope = J2EEWebSession2.class)
    public JAXBElement<String> createJ2EEWebSession2AppName(String value) {
        return new JAXBElement<String>(_J2EEWebSession2AppName_QNAME, String.class, J2EEWebSession2.class, value);
    }

    /**
     * The snapshot list of ListSnapshotsResponse. The SnapshotInfo entries have their own
     * filename, modtime and description declarations below.
     */
    @XmlElementDecl(namespace = "", name = "snapshots", scope = ListSnapshotsResponse.class)
    public JAXBElement<ArrayOfSnapshotInfo> createListSnapshotsResponseSnapshots(ArrayOfSnapshotInfo value) {
        return new JAXBElement<ArrayOfSnapshotInfo>(_ListSnapshotsResponseSnapshots_QNAME, ArrayOfSnapshotInfo.class, ListSnapshotsResponse.class, value);
    }

    /**
     * LogFile has three declarations: filename, modtime and format.
     */
    @XmlElementDecl(namespace = "", name = "filename", scope = LogFile.class)
    public JAXBElement<String> createLogFileFilename(String value) {
        return new JAXBElement<String>(_LogFileFilename_QNAME, String.class, LogFile.class, value);
    }

    @XmlElementDecl(namespace = "", name = "modtime", scope = LogFile.class)
    public JAXBElement<String> createLogFileModtime(String value) {
        return new JAXBElement<String>(_LogFileModtime_QNAME, String.class, LogFile.class, value);
    }

    @XmlElementDecl(namespace = "", name = "format", scope = LogFile.class)
    public JAXBElement<String> createLogFileFormat(String value) {
        return new JAXBElement<String>(_LogFileFormat_QNAME, String.class, LogFile.class, value);
    }

    /**
     * Wraps the protocolfile name for OSExecute.
     */
    @XmlElementDecl(namespace = "", name = "protocolfile", scope = OSExecute.class)
    public JAXBElement<String> createOSExecuteProtocolfile(String value) {
        return new JAXBElement<String>(_OSExecuteProtocolfile_QNAME, String.class, OSExecute.class, value);
    }

    @XmlElementDecl(namespace = "", name = "name", scope = ReadDeveloperTraceResponse.class)
    public JAXBElement<String> createReadDeveloperTraceResponseName(String value) {
        return new JAXBElement<String>(_ReadDeveloperTraceResponseName_QNAME, String.class, ReadDeveloperTraceResponse.class, value);
    }

    /**
     * The filter, language and statecookie elements of ReadLogFile each get their own method; any
     * of them may be left as a null field so that it is omitted.
     */
    @XmlElementDecl(namespace = "", name = "filter", scope = ReadLogFile.class)
    public JAXBElement<String> createReadLogFileFilter(String value) {
        return new JAXBElement<String>(_ReadLogFileFilter_QNAME, String.class, ReadLogFile.class, value);
    }

    @XmlElementDecl(namespace = "", name = "language", scope = ReadLogFile.class)
    public JAXBElement<String> createReadLogFileLanguage(String value) {
        return new JAXBElement<String>(_ReadLogFileLanguage_QNAME, String.class, ReadLogFile.class, value);
    }

    @XmlElementDecl(namespace = "", name = "statecookie", scope = ReadLogFile.class)
    public JAXBElement<String> createReadLogFileStatecookie(String value) {
        return new JAXBElement<String>(_ReadLogFileStatecookie_QNAME, String.class, ReadLogFile.class, value);
    }

    @XmlElementDecl(namespace = "", name = "filename", scope = ReadSnapshot.class)
    public JAXBElement<String> createReadSnapshotFilename(String value) {
        return new JAXBElement<String>(_ReadSnapshotFilename_QNAME, String.class, ReadSnapshot.class, value);
    }

    /**
     * JAXB maps byte[] to base64Binary. The bytes are encoded as base64 text when marshalling and
     * decoded when reading.
     */
    @XmlElementDecl(namespace = "", name = "snapshot", scope = ReadSnapshotResponse.class)
    public JAXBElement<byte[]> createReadSnapshotResponseSnapshot(byte[] value) {
        return new JAXBElement<byte[]>(_ReadSnapshotResponseSnapshot_QNAME, byte[].class, ReadSnapshotResponse.class, value);
    }

    /**
     * The filename returned in RequestLogonFileResponse.
     */
    @XmlElementDecl(namespace = "", name = "filename", scope = RequestLogonFileResponse.class)
    public JAXBElement<String> createRequestLogonFileResponseFilename(String value) {
        return new JAXBElement<String>(_RequestLogonFileResponseFilename_QNAME, String.class, RequestLogonFileResponse.class, value);
    }

    @XmlElementDecl(namespace = "", name = "runlevel", scope = RestartInstance.class)
    public JAXBElement<String> createRestartInstanceRunlevel(String value) {
        return new JAXBElement<String>(_RestartInstanceRunlevel_QNAME, String.class, RestartInstance.class, value);
    }

    /**
     * The processtype of SetProcessParameter2, which has a different scope from
     * GetProcessParameter's.
     */
    @XmlElementDecl(namespace = "", name = "processtype", scope = SetProcessParameter2.class)
    public JAXBElement<String> createSetProcessParameter2Processtype(String value) {
        return new JAXBElement<String>(_SetProcessParameter2Processtype_QNAME, String.class, SetProcessParameter2.class, value);
    }

    @XmlElementDecl(namespace = "", name = "name", scope = SetProfileParameter.class)
    public JAXBElement<String> createSetProfileParameterName(String value) {
        return new JAXBElement<String>(_SetProfileParameterName_QNAME, String.class, SetProfileParameter.class, value);
    }

    @XmlElementDecl(namespace = "", name = "value", scope = SetProfileParameter.class)
    public JAXBElement<String> createSetProfileParameterValue(String value) {
        return new JAXBElement<String>(_SetProfileParameterValue_QNAME, String.class, SetProfileParameter.class, value);
    }

    /**
     * values is the array form of SetProfileParameter, next to the single-string value form
     * declared just above.
     */
    @XmlElementDecl(namespace = "", name = "values", scope = SetProfileParameter.class)
    public JAXBElement<ArrayOfString> createSetProfileParameterValues(ArrayOfString value) {
        return new JAXBElement<ArrayOfString>(_SetProfileParameterValues_QNAME, ArrayOfString.class, SetProfileParameter.class, value);
    }

    /**
     * SnapshotInfo is the entry type of the snapshot list, with filename, modtime and description
     * declarations.
     */
    @XmlElementDecl(namespace = "", name = "filename", scope = SnapshotInfo.class)
    public JAXBElement<String> createSnapshotInfoFilename(String value) {
        return new JAXBElement<String>(_SnapshotInfoFilename_QNAME, String.class, SnapshotInfo.class, value);
    }

    @XmlElementDecl(namespace = "", name = "modtime", scope = SnapshotInfo.class)
    public JAXBElement<String> createSnapshotInfoModtime(String value) {
        return new JAXBElement<String>(_SnapshotInfoModtime_QNAME, String.class, SnapshotInfo.class, value);
    }

    @XmlElementDecl(namespace = "", name = "description", scope = SnapshotInfo.class)
    public JAXBElement<String> createSnapshotInfoDescription(String value) {
        return new JAXBElement<String>(_SnapshotInfoDescription_QNAME, String.class, SnapshotInfo.class, value);
    }

    /**
     * Start's runlevel shares its name with those of InstanceStart and RestartInstance; the scope
     * Start.class keeps them separate.
     */
    @XmlElementDecl(namespace = "", name = "runlevel", scope = Start.class)
    public JAXBElement<String> createStartRunlevel(String value) {
        return new JAXBElement<String>(_StartRunlevel_QNAME, String.class, Start.class, value);
    }

    /**
     * StartSystem takes two String parameters, prioritylevel and runlevel, declared here and in
     * the next method.
     */
    @XmlElementDecl(namespace = "", name = "prioritylevel", scope = StartSystem.class)
    public JAXBElement<String> createStartSystemPrioritylevel(String value) {
        return new JAXBElement<String>(_StartSystemPrioritylevel_QNAME, String.class, StartSystem.class, value);
    }

    @XmlElementDecl(namespace = "", name = "runlevel", scope = StartSystem.class)
    public JAXBElement<String> createStartSystemRunlevel(String value) {
        return new JAXBElement<String>(_StartSystemRunlevel_QNAME, String.class, StartSystem.class, value);
    }

    /**
     * SubProfileParameter has three declarations: name, description and unit.
     */
    @XmlElementDecl(namespace = "", name = "name", scope = SubProfileParameter.class)
    public JAXBElement<String> createSubProfileParameterName(String value) {
        return new JAXBElement<String>(_SubProfileParameterName_QNAME, String.class, SubProfileParameter.class, value);
    }

    @XmlElementDecl(namespace = "", name = "description", scope = SubProfileParameter.class)
    public JAXBElement<String> createSubProfileParameterDescription(String value) {
        return new JAXBElement<String>(_SubProfileParameterDescription_QNAME, String.class, SubProfileParameter.class, value);
    }

    @XmlElementDecl(namespace = "", name = "unit", scope = SubProfileParameter.class)
    public JAXBElement<String> createSubProfileParameterUnit(String value) {
        return new JAXBElement<String>(_SubProfileParameterUnit_QNAME, String.class, SubProfileParameter.class, value);
    }

    /**
     * The last declaration. Its value is an ArrayOfWebDispServer, scoped to
     * WebDispGetServerListResponse.
     */
    @XmlElementDecl(namespace = "", name = "server", scope = WebDispGetServerListResponse.class)
    public JAXBElement<ArrayOfWebDispServer> createWebDispGetServerListResponseServer(ArrayOfWebDispServer value) {
        return new JAXBElement<ArrayOfWebDispServer>(_WebDispGetServerListResponseServer_QNAME, ArrayOfWebDispServer.class, WebDispGetServerListResponse.class, value);
    }

}
