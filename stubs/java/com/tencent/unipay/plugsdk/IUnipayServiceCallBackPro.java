/*
 * Stand-in for Tencent's Midas pay plugin (a billing service), which is not part of this project
 * and cannot be had here. See UnipayPlugAPI for what it does.
 */
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBackPro {
	void UnipayCallBack(UnipayResponse response) throws RemoteException;

	void UnipayNeedLogin() throws RemoteException;

	/** The callback that the plugin calls back. */
	abstract class Stub implements IUnipayServiceCallBackPro {
	}
}
