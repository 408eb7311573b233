package com.brirovel.client.kkia;

/**
 * Result holder of the HTTP tasks; the tasks keep one but fill nothing in it.
 */
public class RiyadhResult {
}
