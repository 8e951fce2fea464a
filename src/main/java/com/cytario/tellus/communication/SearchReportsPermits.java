/*
 * Declares an empty public class with no fields or methods.
 */
package com.cytario.tellus.communication;

public class SearchReportsPermits {
}
