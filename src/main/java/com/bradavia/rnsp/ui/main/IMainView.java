/*
 * Callbacks a view implements to receive cart, notice, message-count, version and sign-in results,
 * and to show or hide loading.
 */
package com.bradavia.rnsp.ui.main;

import com.bradavia.rnsp.bean.Notice;

import java.util.List;

public interface IMainView {

	void setCartCount();

	void showNotice(Notice notice);
	void setMsgCount(int count);
	
	void refreshUnified();

	void showLoding();
	void hideLoging();

	void setVersion(String version, String context, String url, int type);

	void showSignMessage(String strContent);

	void showNotificationNotice(List<Notice> msgList);

}
