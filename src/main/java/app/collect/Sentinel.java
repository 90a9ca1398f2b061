package app.collect;

/**
 * Holds a single shared placeholder object.
 */
public abstract class Sentinel {

  /**
   * Being a private new Object, it equals no other value under ==, null included.
   */
  private static final Object sentinel = new Object();

    public static final Object getSentinel() {
        return sentinel;
    }
}
