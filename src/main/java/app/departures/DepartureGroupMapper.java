/*
 * Returns the name field of the ServiceInfo it is given, cast from Object.
 */
package app.departures;

import app.jobs.ServiceInfo;

import java.util.function.Function;

public final class DepartureGroupMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((ServiceInfo)obj).name;
    }
}
