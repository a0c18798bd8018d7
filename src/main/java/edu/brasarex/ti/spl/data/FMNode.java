/*
 * Holds one node of an index-linked tree: the node's own index, its parent's index and a list of
 * child indices, plus a name, an ID and a type code, all package-visible.
 */
package edu.brasarex.ti.spl.data;

import java.util.List;

public class FMNode {
    String nodeName;
    String nodeId;
    short nodeType;
    int nodeIndex;
    int fatherIndex;
    List<Integer> subNodes;

    public FMNode(){
        this.nodeName = "";
        this.nodeId = "";
        // Both constructors give this same starting type code, and neither sets nodeIndex, which
        // stays 0.
        this.nodeType = 255;
        this.fatherIndex = -1;
        // Starts as null rather than an empty list, so any reader must check it before iterating.
        this.subNodes = null;
    }

    public FMNode(String nodeName, String nodeId){
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.nodeType = 255;
        this.fatherIndex = -1;
        this.subNodes = null;
    }

    public void setNodeName(String nodeName){
        this.nodeName = nodeName;
    }

    public void setNodeId(String nodeId){
        this.nodeId = nodeId;
    }

}
