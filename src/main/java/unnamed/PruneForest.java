/*
 * Tracks true and false marks on paths in an immutable PathTree of Booleans, and every change
 * returns a new PruneForest. markTrue rejects a path that already has a false mark at or above it.
 * markFalse skips a path already under a false mark but may place false beneath a true mark. child
 * narrows to a subtree while carrying the parent's mark down. fold visits every node except those
 * marked true, and isTrue and isFalse read the deepest mark along a path.
 */
package unnamed;

/**
 * PruneForest maintains an immutable rooted tree (forest), in which nodes can be removed by specifying paths.
 */
public class PruneForest {

  /**
   * Both predicates unbox their argument, so a null value throws NullPointerException.
   */
  public static final ValuePredicate notTruePredicate =
      new ValuePredicate() {

        @Override
        public boolean test(Object value) {
          return test(((Boolean)value));
        }

        public boolean test(Boolean value) {
          return !value.booleanValue();
        }
      };
  public static final ValuePredicate truePredicate =
      new ValuePredicate() {

        @Override
        public boolean test(Object value) {
          return test(((Boolean)value));
        }

        public boolean test(Boolean value) {
          return value.booleanValue();
        }
      };
  public static final PathTree trueTree = new PathTree(Boolean.TRUE);
  public static final PathTree falseTree = new PathTree(Boolean.FALSE);

  public final PathTree tree;

    public PruneForest(PathTree tree) {
        this.tree = tree;
    }

    public PruneForest() {
        tree = PathTree.empty();
    }

    /**
     * A missing child, or a child without its own value, inherits this root's value. Example: a
     * tree holding true only at the root gives child(a) a single-node tree holding true.
     */
    public PruneForest child(ChildKey key) {
        PathTree temp = tree.getChild(key);
        if(temp == null) {
            temp = new PathTree(tree.getValue());
        }
        else if(temp.getValue() == null && tree.getValue() != null) {
            temp = temp.set(TreePath.root(), tree.getValue());
        }

        return new PruneForest(temp);
    }

    public Object fold(
            final Object state,
            final PathTree.TreeVisitor callback) {
        // Nodes marked true are skipped along with the callback. Every other node is reported to
        // callback with a null value, and the accumulated state is threaded through.
        return tree.fold(state, new PathTree.TreeVisitor() {
            @Override
            public Object onNode(TreePath path, Object value, Object accumulated) {
                return this.apply(path, ((Boolean)value), accumulated);
            }

            public Object apply(
                    TreePath path,
                    Boolean value,
                    Object state) {
                if(value.booleanValue()) {
                    return state;
                }
                return callback.onNode(path, null, state);
            }
        });
    }

    public PruneForest markFalse(TreePath atPath) {
        // If any node from the root down to atPath is already false, the forest is returned
        // unchanged. A true ancestor does not block this: with true at /a, markFalse(/a/b) grafts
        // false at /a/b.
        if(tree.findRootMostMatch(atPath, PruneForest.notTruePredicate) != null) {
            return this;
        }

        // setTree replaces whatever subtree sat at atPath, so any deeper marks there are dropped.
        PathTree temp = tree.setTree(atPath, PruneForest.falseTree);
        return new PruneForest(temp);
    }

    public PruneForest markTrue(TreePath atPath) throws IllegalArgumentException {
        // A false mark at or above the path throws, so a true mark can never sit beneath a false
        // one. An existing true mark above makes the call a no-op.
        if(tree.findRootMostMatch(atPath, PruneForest.notTruePredicate) != null) {
            throw new IllegalArgumentException("Can\'t prune path that was kept previously!");
        }

        if(tree.findRootMostMatch(atPath, PruneForest.truePredicate) != null) {
            return this;
        }

        PathTree temp = tree.setTree(atPath, PruneForest.trueTree);
        return new PruneForest(temp);
    }

    public boolean anyTrue() {
        return tree.containsMatching(PruneForest.truePredicate);
    }

    @Override
    public boolean equals(Object other) {
        if(this==other) {
            return true;
        }
        if(!(other instanceof PruneForest)) {
            return false;
        }

        PruneForest that = (PruneForest)other;
        return tree.equals(that.tree);
    }

    public boolean isFalse(TreePath pathToCheck) {
        // leafMostValue returns the deepest mark on the path. Example: with true at /a and false
        // at /a/b, isFalse(/a/b/c) is true and isTrue(/a/x) is true.
        Boolean result = (Boolean)tree.leafMostValue(pathToCheck);
        return result != null && !result.booleanValue();
    }

    public boolean isTrue(TreePath pathToCheck) {
        Boolean result = (Boolean)tree.leafMostValue(pathToCheck);
        return result != null && result.booleanValue();
    }

    @Override
    public int hashCode() {
        return tree.hashCode();
    }

    @Override
    public String toString() {
        return "{PruneForest:" + tree.toString() + "}";
    }
}
