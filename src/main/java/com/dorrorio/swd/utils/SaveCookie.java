/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrorio.swd.utils;

public class SaveCookie {
}
