package app.collect;

public abstract class GrowableList {
    public abstract void setCapacity(int maxLength);

    public abstract int size();

    public abstract Object getBuffer();

    // bit 0 of mask set: the capacity argument was omitted and defaults to size() + 1
    public static void ensureCapacity(GrowableList list, int minCapacity, int mask, Object marker) {
        // A non-null marker always throws.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        list.setCapacity((mask & 1) != 0 ? list.size() + 1 : minCapacity);
    }
}
