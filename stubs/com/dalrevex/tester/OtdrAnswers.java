/*
 * Part of the tester stand-in (see TesterStandIn): TODO.
 */
package com.dalrevex.tester;

public class OtdrAnswers {

    void answer(int op, TesterStandIn.Link link) {
    }
}
