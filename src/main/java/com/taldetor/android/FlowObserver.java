package com.taldetor.android;

/**
 * Callback for a flow with two ways on, such as the two buttons of a dialog.
 */
public interface FlowObserver {
    void onContinue(Object data);

    void onContinue2(Object data);
}
