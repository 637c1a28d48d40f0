// Stand-in for Account Kit's TextPosition: where custom text sits on a login screen.
package com.facebook.accountkit.ui;

public enum TextPosition {
    ABOVE_BODY, BELOW_BODY
}
