package com.dalrevex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiAndStringsTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

    private static ScanResult scanResult(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    private static int ip(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    @Test
    public void wifiManagerUtilReadsAndJoinsNetworks() throws Exception {
        WifiManagerUtil util = WifiManagerUtil.getInstance();
        util.init(application);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult("lab", -70),
                scanResult("tester", -40), scanResult("lab", -55)));
        List<ScanResult> sorted = util.getSortByLevelScanResults();
        assertEquals(Arrays.asList(-40, -55, -70), Arrays.asList(sorted.get(0).level,
                sorted.get(1).level, sorted.get(2).level));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lab");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.9"));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(192, 168, 1, 1);
        dhcp.netmask = ip(255, 255, 255, 0);
        dhcp.dns1 = ip(8, 8, 8, 8);
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        String text = util.getInfo();
        for (String part : new String[]{"已连接：\"lab\"", "信号强度：-55 dBm", "信号强度：-70 dBm",
                "Mac地址：00:11:22:33:44:55", "IP地址：192.168.1.9", "网关：192.168.1.1",
                "子网掩码：255.255.255.0", "DNS1：8.8.8.8"}) {
            assertTrue(part, text.contains(part));
        }
        assertFalse(text.contains("-40"));
        assertEquals("192.168.1.9", util.getIPAddress());
        assertEquals("192.168.1.1", util.getGateWay());

        util.connectWifi("open", "", WifiManagerUtil.SECURITY_NONE);
        util.connectWifi("wep", "12345", WifiManagerUtil.SECURITY_WEP);
        util.connectWifi("wpa", "secret88", WifiManagerUtil.SECURITY_WPA);
        util.connectWifi("wpa", "secret99", WifiManagerUtil.SECURITY_WPA);
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        assertEquals(3, saved.size());
        WifiConfiguration wpa = saved.stream().filter(c -> c.SSID.equals("\"wpa\"")).findFirst().get();
        assertEquals("\"secret99\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void receiverTellsItsListenerWhenWifiConnects() {
        boolean[] connected = {false};
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver(() -> connected[0] = true);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        application.registerReceiver(receiver, filter);
        application.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connected[0]);
        application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
    }

    @Test
    public void stringUtilsParseTheTestersText() {
        String iwconfig = "wlan0     IEEE 802.11bgn  ESSID:\"lab\"  Nickname:\"\"\n Mode:Managed  "
                + "Frequency:2.437 GHz  Access Point: 00:11:22:33:44:55\n Bit Rate:72.2 Mb/s  "
                + "Sensitivity:0/0\n Link Quality=100/100  Signal level=-40 dBm  Noise level=0 dBm";
        assertEquals("<strong>ESSID:\"lab\"</strong><br>协议:IEEE 802.11bgn<br>频率：2.437 GHz<br>"
                + "速率：72.2 Mb/s<br>信号强度：-40 dBm<br>MAC地址：00:11:22:33:44:55<br>",
                StringUtils.iwconfigParse(iwconfig));
        assertEquals("95.3Mbps", StringUtils.getValue("CMD:66,INFO:0,AVERAGESPEED:95.3Mbps", "AVERAGESPEED"));
        assertEquals("", StringUtils.getValue("CMD:66,INFO:0", "SPEED"));
        assertEquals("12.5 Mbps", StringUtils.getSpeedValue("SPEED:12.5 Mbps"));
        assertEquals("0 Mbps", StringUtils.getSpeedValue(""));
        assertEquals("错误: 密码", StringUtils.converUTF8ToString("\\xe9\\x94\\x99\\xe8\\xaf\\xaf: \\xe5\\xaf\\x86\\xe7\\xa0\\x81"));
        assertEquals("A oké", StringUtils.converUTF8ToString("\\x41 ok\\xc3\\xa9"));
        assertEquals("0aff", StringUtils.bytesToHexString(new byte[]{0x0a, (byte) 0xff}));
        assertNull(StringUtils.bytesToHexString(new byte[0]));
        assertFalse(StringUtils.isHexData("CMD:1,INFO:0\r\n".getBytes()));
        assertTrue(StringUtils.isHexData(new byte[]{0x30, 0x01}));
    }
}
