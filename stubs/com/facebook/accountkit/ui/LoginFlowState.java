// Stand-in for Account Kit's LoginFlowState: the steps of a login.
package com.facebook.accountkit.ui;

public enum LoginFlowState {
    NONE, PHONE_NUMBER_INPUT, EMAIL_INPUT, CODE_INPUT, ACCOUNT_VERIFIED
}
