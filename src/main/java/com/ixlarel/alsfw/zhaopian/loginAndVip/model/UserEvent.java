package com.ixlarel.alsfw.zhaopian.loginAndVip.model;

/**
 * Posted when the signed-in user changes.
 */
public class UserEvent {
}
