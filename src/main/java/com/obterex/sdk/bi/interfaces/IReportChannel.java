package com.obterex.sdk.bi.interfaces;

import android.content.Context;

import com.obterex.sdk.bi.bean.ReportEvent;

/** A channel that BI events are reported through. */
public interface IReportChannel {
    void init(Context context);

    void report(ReportEvent event);

    String getReportChannel();
}
