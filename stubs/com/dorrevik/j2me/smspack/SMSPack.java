/*
 * STAND-IN for the SMS billing service of the pay kit. The real service sends the order by SMS
 * and calls back when the operator has charged it; it cannot be had here. This stand-in never
 * charges anything and always answers unpaid.
 */
package com.dorrevik.j2me.smspack;

import com.dorrevik.j2me.smspack.views.PayedCallback;

public class SMSPack {
    /** The service that takes the orders. */
    public static SMSPack service = new SMSPack();

    /** Hands an order over; the answer comes through the callback. */
    public void order(String orderArgs, PayedCallback callback) {
        callback.onPayed(false);
    }
}
