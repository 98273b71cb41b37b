// Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener: the callback of a sign-in,
// user-info or share request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
