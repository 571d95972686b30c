/*
 * Answers whether the app may post notifications.
 */
package unnamed

interface NotificationsPermissionProvider {
    fun hasNotificationsPermission(): Boolean
}
