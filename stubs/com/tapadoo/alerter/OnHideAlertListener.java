// Stands in for Alerter's com.tapadoo.alerter.OnHideAlertListener: called once when an alert is hidden.
package com.tapadoo.alerter;

public interface OnHideAlertListener {
    void onHide();
}
