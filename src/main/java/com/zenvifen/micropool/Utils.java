/*
 * Empty class with no members.
 */
package com.zenvifen.micropool;

public class Utils {
}
