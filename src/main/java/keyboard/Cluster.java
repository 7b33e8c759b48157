package keyboard;

// Which cluster a key belongs to.
public enum Cluster {
    /**
     * Key equality and hashing include the cluster, so otherwise identical keys in different
     * clusters differ.
     */
    MAIN, LEFT, CENTER, RIGHT
}
