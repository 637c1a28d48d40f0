// Stand-in for Account Kit's ButtonType: the label of a login screen's main button.
package com.facebook.accountkit.ui;

public enum ButtonType {
    BEGIN, CONFIRM, CONTINUE, NEXT, OK, SEND, START, SUBMIT
}
