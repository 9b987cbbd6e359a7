package com.solretix.shared.cs.utils;

/**
 * EMVCo message type names.
 */
public class MessageConstants {

    /**
     * The mixed case is part of the value; "CREQ" would be a different string to any equals check.
     */
    public static final String CREQ_MESSAGE_TYPE = "CReq";
}
