/*
 * Stand-in for Umeng's UpdateResponse: the new version an update check found. The stand-in update
 * service never finds one.
 */
package com.umeng.update;

/**
 * Has no fields, unlike Umeng's, which carries the new version and its change log.
 */
public class UpdateResponse {
}
