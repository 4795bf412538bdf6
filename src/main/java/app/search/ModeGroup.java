package app.search;

import java.util.List;

import app.jobs.ServiceInfo;

/**
 * The line badges of one mode on the station sheet: the mode, its services and, when built from
 * networkGroupings.json, the cluster group they came from.
 */
public final class ModeGroup {
    public final String mode;
    public final List<ServiceInfo> services;
    public ClusterHeader clusterGroup;

    public ModeGroup(String mode, List<ServiceInfo> services) {
        this.mode = mode;
        this.services = services;
    }
}
