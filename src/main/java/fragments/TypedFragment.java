package fragments;

/**
 * A screen that tells its host which type it is (4 share, 5 calculator, 8 document, 9 feed,
 * 22 add user, 24 register).
 */
public interface TypedFragment {
    /**
     * Each number stands for one kind of screen as listed above. UserFragment returns 22 or 24,
     * taken from its arguments.
     */
    int getFragmentType();
}
