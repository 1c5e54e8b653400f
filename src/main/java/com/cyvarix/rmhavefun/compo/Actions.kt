/*
 * Commands sent as intent actions to NotificationService, matched there by name.
 */
package com.cyvarix.rmhavefun.compo

enum class Actions {
    START,
    STOP
}
