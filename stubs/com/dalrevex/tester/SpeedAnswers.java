/*
 * Part of the tester stand-in (see TesterStandIn): TODO.
 */
package com.dalrevex.tester;

public class SpeedAnswers {

    void answer(String tag, int cmd, String line, TesterStandIn.Link link) {
    }
}
