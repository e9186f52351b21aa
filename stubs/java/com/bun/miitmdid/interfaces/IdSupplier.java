/*
 * Stand-in for the MSA OAID SDK: the identifier supplier handed to IIdentifierListener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
