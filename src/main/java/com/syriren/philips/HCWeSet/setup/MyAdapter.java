package com.syriren.philips.HCWeSet.setup;

/**
 * Only the type of an unused field of philips_WifiFragment; nothing constructs it.
 */
public class MyAdapter {
}
