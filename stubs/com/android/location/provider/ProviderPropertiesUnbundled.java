/*
 * Stand-in for the platform's unbundled location provider library (see LocationProviderBase):
 * the properties a provider declares to the system.
 */
package com.android.location.provider;

public final class ProviderPropertiesUnbundled {
    private final boolean[] flags;
    private final int powerRequirement;
    private final int accuracy;

    private ProviderPropertiesUnbundled(boolean[] flags, int powerRequirement, int accuracy) {
        this.flags = flags;
        this.powerRequirement = powerRequirement;
        this.accuracy = accuracy;
    }

    /**
     * Flags in platform order: requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
     * supportsAltitude, supportsSpeed, supportsBearing.
     */
    public static ProviderPropertiesUnbundled create(boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
        return new ProviderPropertiesUnbundled(new boolean[]{requiresNetwork, requiresSatellite, requiresCell,
                hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing}, powerRequirement, accuracy);
    }

    @Override
    public String toString() {
        return "ProviderProperties[network=" + flags[0] + ", satellite=" + flags[1] + ", cell=" + flags[2]
                + ", power=" + powerRequirement + ", accuracy=" + accuracy + "]";
    }
}
