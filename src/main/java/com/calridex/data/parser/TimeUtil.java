/*
 * Declares TimeUtil as an empty public class with no fields or methods.
 */
package com.calridex.data.parser;

public class TimeUtil {
}
