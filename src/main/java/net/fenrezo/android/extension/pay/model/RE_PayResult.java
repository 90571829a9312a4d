package net.fenrezo.android.extension.pay.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * Response of the order-paid query. payStatus "1" means paid.
 */
public class RE_PayResult extends RE_Result {

    public String payStatus;
    public String productionName;
}
