package unnamed

/** Whether the app may show notifications, as the repository reports it. */
typealias ReaderNotificationSettings = NotificationsPermissionProvider
