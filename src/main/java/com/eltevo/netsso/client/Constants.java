/*
 * String keys shared by the client: one package prefix, two keys built from it, and a plain ticket
 * key.
 */
package com.eltevo.netsso.client;

public class Constants
{
    public static final String PACKAGE = "com.eltevo.netsso.client";
    public static final String USER_KEY = PACKAGE + ".userUid";
    public static final String RECEIPT_KEY = PACKAGE + ".receipt";
    public static final String TICKET_KEY = "Ticket";
}
