/*
 * Holds the custom push-message permission name used by sender and receiver.
 */
package com.brirovel.client.kkia;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.brirovel.client.kkia.permission.C2D_MESSAGE";
    }
}
