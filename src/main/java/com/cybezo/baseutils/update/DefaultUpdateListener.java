/*
 * Fallback listener used when checkUpdateWithListener gets null. It removes itself after one
 * result and forwards a status-0 response to UpdateManager's handler as message 1, with no ignore
 * or visibility checks.
 */
package com.cybezo.baseutils.update;

import com.cybezo.model.UpdateResponse;

class DefaultUpdateListener implements CybezoUpdateListener
{
	final UpdateManager manager;
	
	DefaultUpdateListener(UpdateManager updateManager){
		super();
		manager = updateManager;
	}

	@Override
	public void onUpdateResult(int statusCode,
					   UpdateResponse response) {
		manager.removeListener(this);
		if (statusCode == 0) {
			manager.handler.sendMessage(manager.handler.obtainMessage(1, response));
		}
	}
	
}
