package com.cybezo.dialog;

/**
 * Message box showing a tip laid out by the Creater's content_id.
 */
public abstract class BaseMessageTips extends BaseMessageBox {
}
