/*
 * Plain bean for one configured WAN link, holding its routing, addressing, VLAN, port binding and
 * account settings as strings and flags. NewGetWanConfigInfoReply receives a list of these from
 * DoSwitchModeOperation.parseToWanConfigInfo. Every field starts as null or false, and each setter
 * stores its value with no check, so any combination of values is accepted here.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * One WAN link of the ONU as it is configured (AddWanConfigInfoSignal sends it).
 */
public class WanConfigInfo {
    private String routeModel;
    private String ipMode;
    /**
     * A boolean flag, false until set, unlike the text mode fields around it.
     */
    private boolean nat;
    /**
     * Kept as text, so no range check applies; a value such as "100" passes through as written.
     */
    private String vlanId;
    /**
     * Independent of vlanId; setting it false does not clear vlanId.
     */
    private boolean vlanEnable;
    /**
     * Also text, stored without a range check.
     */
    private String vlan8021p;
    private String serviceType;
    /**
     * The four bindPortN flags are separate booleans, one for each port; when all four are false,
     * no port flag is set.
     */
    private boolean bindPort1;
    private boolean bindPort2;
    private boolean bindPort3;
    private boolean bindPort4;
    /**
     * userName and password are held for every route and IP mode alike; nothing here checks
     * whether the chosen mode uses them.
     */
    private String userName;
    private String password;
    /**
     * ipaddress, gate, mask, dns and backDns are stored as strings with no format check.
     */
    private String ipaddress;
    private String gate;
    private String mask;
    private String dns;
    private String wanIfName;
    /**
     * Free text as well; no value set is enforced here.
     */
    private String ipver;
    private String backDns;
    private String serverName;

    public String getRouteModel() { return routeModel; }
    public void setRouteModel(String routeModel) { this.routeModel = routeModel; }

    public String getIpMode() { return ipMode; }
    public void setIpMode(String ipMode) { this.ipMode = ipMode; }

    public boolean isNat() { return nat; }
    public void setNat(boolean nat) { this.nat = nat; }

    public String getVlanId() { return vlanId; }
    public void setVlanId(String vlanId) { this.vlanId = vlanId; }

    public boolean isVlanEnable() { return vlanEnable; }
    public void setVlanEnable(boolean vlanEnable) { this.vlanEnable = vlanEnable; }

    public String getVlan8021p() { return vlan8021p; }
    public void setVlan8021p(String vlan8021p) { this.vlan8021p = vlan8021p; }

    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }

    public boolean isBindPort1() { return bindPort1; }
    public void setBindPort1(boolean bindPort1) { this.bindPort1 = bindPort1; }

    public boolean isBindPort2() { return bindPort2; }
    public void setBindPort2(boolean bindPort2) { this.bindPort2 = bindPort2; }

    public boolean isBindPort3() { return bindPort3; }
    public void setBindPort3(boolean bindPort3) { this.bindPort3 = bindPort3; }

    public boolean isBindPort4() { return bindPort4; }
    public void setBindPort4(boolean bindPort4) { this.bindPort4 = bindPort4; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getIpaddress() { return ipaddress; }
    public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }

    public String getGate() { return gate; }
    public void setGate(String gate) { this.gate = gate; }

    public String getMask() { return mask; }
    public void setMask(String mask) { this.mask = mask; }

    public String getDns() { return dns; }
    public void setDns(String dns) { this.dns = dns; }

    public String getWanIfName() { return wanIfName; }
    public void setWanIfName(String wanIfName) { this.wanIfName = wanIfName; }

    public String getIpver() { return ipver; }
    public void setIpver(String ipver) { this.ipver = ipver; }

    public String getBackDns() { return backDns; }
    public void setBackDns(String backDns) { this.backDns = backDns; }

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
