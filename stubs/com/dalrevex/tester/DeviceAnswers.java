/*
 * Part of the tester stand-in (see TesterStandIn): TODO.
 */
package com.dalrevex.tester;

public class DeviceAnswers {

    void answer(String line, TesterStandIn.Link link) {
    }
}
