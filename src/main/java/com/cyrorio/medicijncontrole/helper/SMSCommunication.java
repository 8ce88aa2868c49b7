package com.cyrorio.medicijncontrole.helper;

import android.telephony.SmsManager;

public class SMSCommunication {

    public final static int MESSAGE_MAX_SIZE = 140;
    public final static int MESSAGE_MIN_SIZE = 0;

    /**
     * A non-static inner class, so creating one needs an enclosing SMSCommunication instance.
     */
    public class SMSSizeException extends Exception {
        SMSSizeException(String message) {
            super(message);
        }
    }

    public void sendSMS(String destination, String message) throws SMSSizeException {

        if (message.length() < MESSAGE_MIN_SIZE) {
            throw new SMSSizeException("Message is too short");
        } else if (message.length() > MESSAGE_MAX_SIZE) {
            throw new SMSSizeException("Message is too long");
        }
        // A send that fails at once, such as a missing SEND_SMS permission or an invalid number,
        // throws to the caller. No sent or delivery intents are passed, so later failures are not
        // reported.
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(destination, null, message,null, null);
    }
}
