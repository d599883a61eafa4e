package com.amap.location.device.provider;

/**
 * Registered first at start for the device providers. In this build the providers are made by
 * the registered component provider (AmapLocationProvider), so the registry takes no role from it.
 */
public class ProviderFactory {
}
