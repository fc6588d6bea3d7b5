/*
 * Decides whether a walker could get from one location to another by an A* search over blocks,
 * without returning the path itself. canReach pops the cheapest node from a priority queue ordered
 * by cost so far plus getHeuristic, expands it through getNeighbors, and keeps only neighbours
 * that isPassable accepts and that lie within range of the start. PathNode ties a location to its
 * costs, and its equality by location lets the open and closed sets treat two nodes on the same
 * spot as one.
 */
package com.MT.triggersUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class AStarPathing {
    /**
     * Returns true once a polled node lies in the same block as target, and false when every
     * reachable in-range node has been expanded; the range bound and the closed set keep the
     * search finite. The start itself is never checked with isPassable.
     */
    public static boolean canReach(Location start, Location target, int range) {
        World world = start.getWorld();
        PriorityQueue<PathNode> openList = new PriorityQueue<>(Comparator.comparingDouble(PathNode::getFCost));
        Set<PathNode> closedList = new HashSet<>();

        PathNode startNode = new PathNode(start, null, 0, getHeuristic(start, target));
        openList.add(startNode);

        while (!openList.isEmpty()) {
            PathNode currentNode = openList.poll();

            closedList.add(currentNode);

            // Compared by block, so fractional coordinates inside the target block still count as
            // arrival; neighbour locations keep the start's fractional offset, since they are
            // built by adding whole numbers to it.
            if (currentNode.getLocation().getBlock().getLocation().equals(target.getBlock().getLocation())) {
                return true;
            }

            for (Location neighborLocation : getNeighbors(currentNode.getLocation(), world)) {
                // Every move, diagonal steps included, adds 1 to gCost.
                PathNode neighborNode = new PathNode(neighborLocation, currentNode, currentNode.getGCost() + 1, getHeuristic(neighborLocation, target));

                // A neighbour that is too far from the start, already expanded, or not standable
                // is dropped without being queued.
                if (TUMaths.getManhattanDistance(start, neighborLocation) > range || closedList.contains(neighborNode) || !isPassable(world, neighborLocation)) {
                    continue;
                }

                // contains and the replacement loop match by location through PathNode.equals, so
                // each spot is queued at most once; both walk the whole queue.
                if (!openList.contains(neighborNode)) {
                    openList.add(neighborNode);
                } else {
                    // Replace the queued node if this path reaches it more cheaply
                    for (PathNode node : openList) {
                        if (node.equals(neighborNode) && node.getGCost() > neighborNode.getGCost()) {
                            openList.remove(node);
                            openList.add(neighborNode);
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Straight-line distance; a step up or down counts 1 but is longer, so it can overestimate,
     * which changes only the order nodes are tried in, not whether the target is found.
     */
    private static double getHeuristic(Location from, Location to) {
        return from.distance(to);
    }

    /**
     * The six face-adjacent blocks, and the four sideways blocks one higher and one lower, so
     * ground a block up or down is a step; there are no other diagonal moves.
     */
    private static List<Location> getNeighbors(Location location, World world) {
        List<Location> neighbors = new ArrayList<>();
        int[][] directions = {
                {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1},
                {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1}, {1, -1, 0}, {-1, -1, 0}, {0, -1, 1}, {0, -1, -1}
        };

        for (int[] direction : directions) {
            Location neighborLocation = location.clone().add(direction[0], direction[1], direction[2]);
            neighbors.add(neighborLocation);
        }

        return neighbors;
    }

    // A location can be stood on when it is solid and has two air blocks above it
    private static boolean isPassable(World world, Location location) {
        Material material = world.getBlockAt(location).getType();
        if(material.isSolid()) {
            if(world.getBlockAt(location.clone().add(0, 1, 0)).getType().isAir()) {
                if(world.getBlockAt(location.clone().add(0, 2, 0)).getType().isAir()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Costs are fixed at construction, so a cheaper route is recorded by swapping in a new node
     * rather than updating one; parent links back toward the start.
     */
    private static class PathNode {
        private Location location;
        private PathNode parent;
        private double gCost;
        private double hCost;
        private double fCost;

        public PathNode(Location location, PathNode parent, double gCost, double hCost) {
            this.location = location;
            this.parent = parent;
            this.gCost = gCost;
            this.hCost = hCost;
            this.fCost = gCost + hCost;
        }

        public Location getLocation() {
            return location;
        }

        public PathNode getParent() {
            return parent;
        }

        public double getGCost() {
            return gCost;
        }

        public double getHCost() {
            return hCost;
        }

        public double getFCost() {
            return fCost;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            PathNode pathNode = (PathNode) obj;
            return location.equals(pathNode.location);
        }

        @Override
        public int hashCode() {
            return location.hashCode();
        }
    }
}
