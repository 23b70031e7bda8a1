/*
 * Base for transfer tasks, holding the Context that subclasses pass to queue managers and
 * services.
 */
package com.renvanix.task;

import android.content.Context;

import com.cybezo.taskpoll.BaseProcessable;

public abstract class BaseTransportTask extends BaseProcessable {
	
	protected Context context;

	public BaseTransportTask(Context context) {
		this.context = context;
	}
}
