/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.allador.main;

public final class Placeholder {
}
