package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK (not served by any registry): the base of the kits handed to
 * {@link Fabric#with}. A kit here carries no behaviour of its own.
 */
public abstract class Kit {
}
