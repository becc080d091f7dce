/*
 * Callbacks for popup events; BackgroundPopup.dismiss calls onClose.
 */
package com.cynonix.ramadanassistant.helper;

public interface BackgroundPopupListener {
    void onOpen();
    void onClose();
    void notificationContent(String content, String type);
}
