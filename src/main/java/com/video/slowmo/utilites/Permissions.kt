/*
 * Pairs a permission name with the label shown when asking for it.
 */
package com.video.slowmo.utilites

class Permissions(var permission_name: String, var permission_action: String)
