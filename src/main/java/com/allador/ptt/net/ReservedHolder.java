/*
 * Declares an empty public class with no fields or methods.
 */
package com.allador.ptt.net;

public class ReservedHolder {
}
