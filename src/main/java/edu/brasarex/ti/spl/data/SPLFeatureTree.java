/*
 * Pairs a tree name with a root FMNode; only the name has a setter.
 */
package edu.brasarex.ti.spl.data;

public class SPLFeatureTree {
    String treeName;
    FMNode rootNode;

    public void setTreeName(String name){
        this.treeName = name;
    }

}
