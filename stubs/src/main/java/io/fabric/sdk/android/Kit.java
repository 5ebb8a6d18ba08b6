/*
 * Stand-in for Fabric (io.fabric.sdk.android): a kit that Fabric.with starts. Kits do nothing here.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
