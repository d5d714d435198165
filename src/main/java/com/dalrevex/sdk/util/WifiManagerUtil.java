/*
 * Wraps the platform WifiManager in one lazily created instance, which must be given the
 * Application through init before use. It reads nearby networks, optionally sorted strongest
 * first, and the current connection with its DHCP data. It turns addresses and connection details
 * into text, with <br /> separators in the summary. connectWifi quotes the SSID and builds a
 * configuration for the given security type, removing any saved network of that name along the
 * way. It then adds and enables the new entry, or enables a saved entry by name when the add
 * fails.
 */
package com.dalrevex.sdk.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiManagerUtil {

    /**
     * Created on the first getInstance call and returned by each later one.
     */
    private static WifiManagerUtil wifiManagerUtil;
    /**
     * Both stay null until init runs; getScanResults and getWifiInfo check for that, while the
     * other public methods call the manager directly.
     */
    private Application application;
    private WifiManager wifiManager;

    /**
     * Overwritten by each getInfo call and read only within it.
     */
    private DhcpInfo dhcpInfo;
    private WifiInfo wifiInfo;

    /**
     * createWifiConfiguration compares its type with equals, and only NONE, WEP and WPA select a
     * branch there; any other value, PSK and EAP included, yields a configuration carrying just
     * the SSID.
     */
    public static String SECURITY_NONE = "NONE";
    public static String SECURITY_WEP = "WEP";
    public static String SECURITY_PSK = "PSK";
    public static String SECURITY_EAP = "EAP";
    public static String SECURITY_WPA = "WPA";

    private WifiManagerUtil() {
    }

    private synchronized static void initSync() {
        wifiManagerUtil = new WifiManagerUtil();
    }

    /**
     * Creates the instance without initialising it, so callers must still call init once with the
     * Application before the WiFi methods return data.
     */
    public static WifiManagerUtil getInstance() {
        if (wifiManagerUtil == null) {
            wifiManagerUtil = new WifiManagerUtil();
        }
        return wifiManagerUtil;
    }

    @SuppressLint("WrongConstant")
    public void init(Application application) {
        this.application = application;
        // Taken from the application context rather than from whatever context the caller holds.
        this.wifiManager = (WifiManager)application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResults = new ArrayList<>();
        // Before init there is no manager, and an empty list is returned rather than null.
        if (this.wifiManager == null) {
            return scanResults;
        }
        // startScan only asks for a new scan; getScanResults returns the results held at that
        // moment, so the scan started here may not be reflected yet.
        this.wifiManager.startScan();
        return this.wifiManager.getScanResults();
    }

    public List<ScanResult> getSortByLevelScanResults() {
        List<ScanResult> scanResults = this.getScanResults();
        // A null from the platform is passed back unchanged; otherwise the list is sorted in place
        // and the same object returned.
        if (scanResults == null) {
            return scanResults;
        }
        scanResults = this.sortByLevel(scanResults);

        return scanResults;
    }

    public WifiInfo getWifiInfo() {
        if (this.wifiManager == null) {
            return null;
        }

        return this.wifiManager.getConnectionInfo();
    }

    /**
     * Sorts strongest first by level in dBm: for -70 and -40 the comparator returns -40 - (-70) =
     * 30, so -70 sorts after -40.
     */
    private List<ScanResult> sortByLevel(List<ScanResult> list) {
        Collections.sort(list,
                new Comparator<ScanResult>() {
                    public int compare(ScanResult object1, ScanResult object2) {
                        return object2.level - object1.level;// 指定由高到低排序
                    }
                });
        return list;
    }



    /**
     * Returns an empty string when there is no usable SSID. Otherwise it gives the SSID, a signal
     * line for each matching scan result and the BSSID, plus IP, gateway, netmask and both DNS
     * addresses only when an IP is assigned.
     */
    public String getInfo() {
        dhcpInfo = this.wifiManager.getDhcpInfo();
        wifiInfo = this.wifiManager.getConnectionInfo();
        List<ScanResult> wifiScanResults= this.wifiManager.getScanResults();

        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(this.wifiInfo.getSSID()) || this.wifiInfo.getSSID().equals("<unknown ssid>")) {
            return "";
        }
        sb.append("已连接：" + this.wifiInfo.getSSID());
        for (ScanResult res : wifiScanResults) {
            // getSSID wraps a UTF-8 name in double quotes while ScanResult.SSID is bare, so the
            // quotes are stripped before comparing; several access points sharing the name each
            // add a signal line.
            String ssid = this.wifiInfo.getSSID().replace("\"", "");
            if (res.SSID.equals(ssid)) {
                sb.append("<br /><strong>信号强度：" + res.level + " dBm</strong>");
            }
        }
        sb.append("<br />\nMac地址：" + this.wifiInfo.getBSSID());

        // A zero address means none is assigned yet, so the DHCP fields are left out.
        if (this.wifiInfo.getIpAddress() == 0) {
            return sb.toString();
        }

        sb.append("<br />\nIP地址：" + intToIp(this.wifiInfo.getIpAddress()));
        sb.append("<br />\n网关：" + intToIp(dhcpInfo.gateway));
        sb.append("<br />\n子网掩码：" + intToIp(dhcpInfo.netmask));
        sb.append("<br />\nDNS1：" + intToIp(dhcpInfo.dns1));
        sb.append("<br />\nDNS2：" + intToIp(dhcpInfo.dns2));

        return sb.toString();
    }

    /**
     * 获取本机的ip地址
     */
    public String getIPAddress() {
        // Reads a fresh WifiInfo each call instead of the field cached by getInfo; the manager
        // must already be set by init.
        return this.intToIp(this.wifiManager.getConnectionInfo().getIpAddress());//获取32位整型IP地址
    }

    /**
     * 获取网关
     */
    public String getGateWay() {
        return this.intToIp(this.wifiManager.getDhcpInfo().gateway);//获取32位整型IP地址
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private String intToIp(int ip) {
        // Takes the octets from the lowest byte up, the order these Android ints hold them in:
        // 0x0101A8C0 gives 192.168.1.1. The & 0xFF after each shift drops sign bits, so octets
        // above 127 print as 128 to 255.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public void scanWifi() {

    }

    /**
     * 连接指定wifi
     * @param ssid
     * @param password
     * @param type
     */
    public void connectWifi(String ssid, String password, String type) {
        // WifiConfiguration.SSID expects the name in double quotes, and this quoted form is also
        // what IsExsits and enableWifi compare against.
        ssid = "\""+ssid+"\"";
        // Building the configuration also removes any saved network with this quoted SSID before
        // the new one is added.
        WifiConfiguration wc = this.createWifiConfiguration(ssid, password, type);
        int tempNetId = wifiManager.addNetwork(wc);
        this.wifiManager.enableNetwork(tempNetId,true);
        // addNetwork returns -1 when it cannot add the network; a saved entry with the same SSID
        // is then enabled instead, and no reconnect is requested.
        if ( tempNetId == -1) {
            this.enableWifi( ssid );
            return;
        }
        // enableNetwork with true also disables the other saved networks so this one is picked;
        // its boolean result is only logged.
        LogcatUtil.d("WiFi连接是否成功：" + this.wifiManager.enableNetwork(tempNetId,true));
        this.wifiManager.reconnect();
        wifiManager.setWifiEnabled(true);
    }

    private void enableWifi(String ssid) {
        // Only the first saved entry whose quoted SSID matches is enabled; a null list enables
        // nothing.
        List<WifiConfiguration> netConfigs = wifiManager.getConfiguredNetworks();
        if (netConfigs == null) {
            return;
        }
        for (WifiConfiguration netConfig : netConfigs) {
            if (netConfig.SSID.equals(ssid)) {
                LogcatUtil.d("WiFi连接是否成功：" + this.wifiManager.enableNetwork(netConfig.networkId,true));
                break;
            }
        }
    }

    /**
     * 配置Wifi
     */
    public WifiConfiguration createWifiConfiguration(String ssid, String password, String type) {
        // Starts from empty algorithm, cipher, key-management and protocol sets so only the chosen
        // type's flags end up set. type must not be null since equals is called on it, and ssid
        // must already be quoted to match saved entries.
        WifiConfiguration netConfig = new WifiConfiguration();

        netConfig.allowedAuthAlgorithms.clear();
        netConfig.allowedGroupCiphers.clear();
        netConfig.allowedKeyManagement.clear();
        netConfig.allowedPairwiseCiphers.clear();
        netConfig.allowedProtocols.clear();

        netConfig.SSID = ssid;
        WifiConfiguration tempConfig = this.IsExsits(ssid);
        if (tempConfig != null) {
           wifiManager.removeNetwork(tempConfig.networkId);
        } else {
            LogcatUtil.d("IsExsits is null.");
        }

        if (type.equals(SECURITY_NONE)) {
            LogcatUtil.d("Type =1.");
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        if (type.equals(SECURITY_WEP)) {
            LogcatUtil.d("Type =2.");
            netConfig.hiddenSSID = true;
            // A key in double quotes is read as an ASCII string rather than as hex digits;
            // wepTxKeyIndex 0 selects this slot for sending.
            netConfig.wepKeys[0]= "\"" + password + "\"";
            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            netConfig.wepTxKeyIndex = 0;
        }

        if (type.equals(SECURITY_WPA)) {
            LogcatUtil.d("Type =3.");
            // The quotes mark the pre-shared key as an ASCII passphrase; both TKIP and CCMP are
            // allowed as group and pairwise ciphers.
            netConfig.preSharedKey = "\""+password+"\"";
            netConfig.hiddenSSID = true;
            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return netConfig;
    }


    /**
     * The argument is already wrapped in double quotes, as WifiConfiguration.SSID keeps it. Returns
     * null when nothing is saved or nothing matches.
     */
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = this.wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals(SSID)) {
                return existingConfig;
            }
        }
        return null;
    }
}
