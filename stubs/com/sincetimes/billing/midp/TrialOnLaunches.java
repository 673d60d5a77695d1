/*
 * Stand-in for the billing SDK's launch check, which no registry serves. It always answers unpaid;
 * only a test's own call to setPaid changes that.
 */
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public final class TrialOnLaunches {

    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        return paid;
    }
}
