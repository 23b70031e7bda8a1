/*
 * Update listener used by checkUpdate. It unregisters itself after one result and sends message 0
 * to UpdateManager's handler only when the result is usable.
 */
package com.cybezo.baseutils.update;

import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;

class CheckUpdateListener implements CybezoUpdateListener
{
	final UpdateManager manager;
	CheckUpdateListener(UpdateManager updateManager){
		super();
		manager = updateManager;
	}
		@Override
	public void onUpdateResult(int statusCode, UpdateResponse response) {
		AppDebug.debug("UpdateManager", " ===========================>>>>>>>>>>>>>>>>>> statusCode " + statusCode);

		manager.removeListener(this);
		// The ignored-version lookup runs only when statusCode is 0, so a null response on status
		// 1 is never touched. An ignored version or an already visible message box both suppress
		// the prompt.
		if (statusCode == 0 && (!SettingProvider.isVersionIgnored(manager.context, response.new_version))&& (manager.messageBox == null || !manager.messageBox.isVisible()))
			manager.handler.sendMessage(manager.handler.obtainMessage(0, response));
	}

}
