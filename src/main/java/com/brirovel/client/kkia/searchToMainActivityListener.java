/*
 * Declares an interface with no methods.
 */
package com.brirovel.client.kkia;

public interface searchToMainActivityListener {
}
