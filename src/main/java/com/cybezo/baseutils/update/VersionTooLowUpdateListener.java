/*
 * Listener attached by the version-too-low button. It removes itself after one result and, when
 * the check found an update, sends it to UpdateManager's handler as message 2.
 */
package com.cybezo.baseutils.update;

import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.AppDebug;

class VersionTooLowUpdateListener implements CybezoUpdateListener
{
	final ShowVersionTooLowClickListener clickHandler;
	VersionTooLowUpdateListener(ShowVersionTooLowClickListener showVersionTooLowClickListener){
		super();
		clickHandler = showVersionTooLowClickListener;
	}

	@Override
	public void onUpdateResult(int statusCode, UpdateResponse response){
		clickHandler.manager.removeListener(this);

		// Status 1 means no update was offered, and that case is only logged.
		if (statusCode == 1) {
			AppDebug.debug("UpdateManager", " =================================>>>>>> 程序异常，最新版本API不支持");
		}else {
			clickHandler.manager.handler.sendMessage(clickHandler.manager.handler.obtainMessage(2, response));
		}
	}
}
