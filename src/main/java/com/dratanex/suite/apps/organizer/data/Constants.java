/*
 * Shared string constants for the organizer data classes that implement this interface: a
 * character class used to clean app labels, and key names for stored item fields and item kinds.
 */
package com.dratanex.suite.apps.organizer.data;

public interface Constants {
	String myRegex = "[^a-zA-Z0-9- -+]";
	String KEY_ID = "Contact_Id";
	String KEY_NAME = "Name";
	String KEY_PACKAGE = "Package";
	String KEY_FOLDER = "Folder";
	String KEY_CUSTOM_PICTURE_URL = "Custom_Picture_Url";
	String KEY_INTENT = "Intent";
	String KEY_ORDER = "Order";
	String KEY_APP = "App";
	String KEY_CONTACT = "Contact";
	String KEY_CONTACTURI = "ContactUri";
	String KEY_WEBLINK = "WebLink";
	String KEY_BOOKMARK = "Bookmark";
	String KEY_ACTION = "Action";
	String KEY_MOSTUSED_ORDER = "Times_Opened";
	String KEY_LOCKED = "Locked";
	String KEY_NOTIFICATION = "Notification";
	String KEY_ALLOW_NOTIFICATIONS = "AllowNotification";
}
