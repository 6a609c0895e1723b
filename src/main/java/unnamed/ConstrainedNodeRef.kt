/*
 * Holds the anchor references for one layout node, each built from the node's id plus an integer
 * index: horizontal guides use -2, 0, -1 and 1, and top guides use 0 and 1.
 */
package unnamed

class ConstrainedNodeRef(val id: Any) {
    val startAnchor: ConstraintAnchors.HorizontalGuide = ConstraintAnchors.HorizontalGuide(id, -2)
    val leftAnchor: ConstraintAnchors.HorizontalGuide = ConstraintAnchors.HorizontalGuide(id, 0)
    val topAnchor: ConstraintAnchors.TopGuide = ConstraintAnchors.TopGuide(id, 0)
    val rightAnchor: ConstraintAnchors.HorizontalGuide = ConstraintAnchors.HorizontalGuide(id, -1)
    val bottomAnchor: ConstraintAnchors.HorizontalGuide = ConstraintAnchors.HorizontalGuide(id, 1)
    val baselineAnchor: ConstraintAnchors.TopGuide = ConstraintAnchors.TopGuide(id, 1)
    val chainRef: ConstraintAnchors.ChainRef = ConstraintAnchors.ChainRef(id)
}
