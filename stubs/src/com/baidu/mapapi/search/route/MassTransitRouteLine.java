// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): a route across
// cities, as legs each made of one or more alternative steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteLine extends RouteLine<MassTransitRouteLine.TransitStep> {

    private final List<List<TransitStep>> newSteps;

    public MassTransitRouteLine(RouteNode starting, RouteNode terminal, List<List<TransitStep>> newSteps) {
        super(starting, terminal, flatten(newSteps));
        this.newSteps = newSteps == null ? new ArrayList<List<TransitStep>>() : newSteps;
    }

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
    }

    private static List<TransitStep> flatten(List<List<TransitStep>> legs) {
        List<TransitStep> all = new ArrayList<>();
        if (legs != null) {
            for (List<TransitStep> leg : legs) {
                all.addAll(leg);
            }
        }
        return all;
    }

    public static class TransitStep {
        private final LatLng startLocation;
        private final LatLng endLocation;
        private final String instructions;

        public TransitStep(LatLng startLocation, LatLng endLocation, String instructions) {
            this.startLocation = startLocation;
            this.endLocation = endLocation;
            this.instructions = instructions;
        }

        public LatLng getStartLocation() {
            return startLocation;
        }

        public LatLng getEndLocation() {
            return endLocation;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
