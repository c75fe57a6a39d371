// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): a route as a list
// of steps; its length and time are the sums of its steps'.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T> {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;

    public RouteLine(RouteNode starting, RouteNode terminal, List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps == null ? new ArrayList<T>() : new ArrayList<>(steps);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        int sum = 0;
        for (T step : steps) {
            if (step instanceof RouteStep) {
                sum += ((RouteStep) step).getDistance();
            }
        }
        return sum;
    }

    public int getDuration() {
        int sum = 0;
        for (T step : steps) {
            if (step instanceof RouteStep) {
                sum += ((RouteStep) step).getDuration();
            }
        }
        return sum;
    }
}
