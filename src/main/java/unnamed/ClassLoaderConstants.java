package unnamed;

public abstract class ClassLoaderConstants {

    /**
     * Always 0; assigned in the static block.
     */
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        // The class loader is only looked up; the result is not used.
        ClassLoaderConstants.class.getClassLoader();
    }
}
