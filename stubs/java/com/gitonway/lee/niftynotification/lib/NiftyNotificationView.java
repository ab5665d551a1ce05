// Stand-in for NiftyNotification (not served here): the app only declares a field of this type.
package com.gitonway.lee.niftynotification.lib;

public class NiftyNotificationView {
}
