// Stand-in for Account Kit's AccountKitCallback: the answer of an asynchronous request.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
