// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): one step of a
// route: where it starts and ends, what to do, its length (m) and time (s).
package com.baidu.mapapi.search.core;

public class RouteStep {

    private final RouteNode entrance;
    private final RouteNode exit;
    private final String instructions;
    private final int distance;
    private final int duration;

    public RouteStep(RouteNode entrance, RouteNode exit, String instructions, int distance, int duration) {
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
