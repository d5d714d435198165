/*
 * Checks three address validators against one table of strings: the SDK's combined check and the
 * app's separate IP and domain checks. It also checks the app's isEmpty.
 */
package com.brarero.fhp2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressCheckTest {

    @Test
    public void addressesAreSortedIntoIpAddressesDomainsAndNeither() {
        // address, SDK isIpAddressOrDomainName, app isIpAddress, app isNetworkDomain
        Object[][] cases = {
                {"127.0.0.1", true, true, false},
                {"255.255.255.255", true, true, false},
                {"www.example.com", true, false, true},
                {"a-1.example.cn", true, false, true},
                {" example.com ", true, false, false},
                {"256.1.1.1", false, false, false},
                {"1.2.3", false, false, false},
                {"1.2.3.4.5", false, false, false},
                {"01.2.3.4", false, false, false},
                {"example", false, false, false},
                {"-a.example.com", false, false, false},
                {"no host!", false, false, false},
                {"", false, false, false},
                {null, false, false, false},
        };
        // The address doubles as the assertion message, so a failure names its row. Note that the
        // SDK check accepts " example.com " with its spaces, while the app's domain check refuses
        // it.
        for (Object[] c : cases) {
            String address = (String) c[0];
            assertEquals(address, c[1], com.dalrevex.sdk.util.CommonUtil.isIpAddressOrDomainName(address));
            assertEquals(address, c[2], CommonUtil.isIpAddress(address));
            assertEquals(address, c[3], CommonUtil.isNetworkDomain(address));
        }
        // isEmpty is true only for empty and null; a single space counts as not empty.
        assertEquals(true, CommonUtil.isEmpty(""));
        assertEquals(true, CommonUtil.isEmpty(null));
        assertEquals(false, CommonUtil.isEmpty(" "));
    }
}
