/*
 * Stand-in for the MSA OAID SDK: the listener MdidSdkHelper.InitSdk reports to (older form, one
 * method).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
