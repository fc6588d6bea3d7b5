// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.function.operation;

public class RunContext {

}
